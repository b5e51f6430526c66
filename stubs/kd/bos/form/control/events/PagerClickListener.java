// Stand-in for the platform's pager click listener of a grid.
package kd.bos.form.control.events;

public interface PagerClickListener {

    void pagerClick(PagerClickEvent e);
}
