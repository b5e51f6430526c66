// Stand-in for the platform's pager click event of a grid: the page asked for and the rows per page.
package kd.bos.form.control.events;

import java.util.EventObject;

public class PagerClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int pageIndex;
    private final int pageRows;

    public PagerClickEvent(Object source, int pageIndex, int pageRows) {
        super(source);
        this.pageIndex = pageIndex;
        this.pageRows = pageRows;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageRows() {
        return pageRows;
    }
}
