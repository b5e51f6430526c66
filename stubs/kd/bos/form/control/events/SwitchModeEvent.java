// Stand-in for the platform's event of a filter panel switching or re-running its filter mode, with the search it ran.
package kd.bos.form.control.events;

import java.util.EventObject;

public class SwitchModeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient SearchClickEvent searchClickEvent;

    public SwitchModeEvent(Object source) {
        super(source);
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    public void setSearchClickEvent(SearchClickEvent searchClickEvent) {
        this.searchClickEvent = searchClickEvent;
    }
}
