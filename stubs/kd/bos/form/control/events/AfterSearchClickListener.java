// Stand-in for the platform's listener told after a filter panel's search conditions are built.
package kd.bos.form.control.events;

public interface AfterSearchClickListener {

    void click(SearchClickEvent event);
}
