// Stand-in for the platform's listener of a filter panel's search click (before the search runs).
package kd.bos.form.control.events;

public interface SearchClickListener {

    void click(SearchClickEvent event);
}
