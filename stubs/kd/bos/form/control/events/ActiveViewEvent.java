// Stand-in for the platform's active-view event: a control switched to another of its views.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ActiveViewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String viewKey;

    public ActiveViewEvent(Object source, String viewKey) {
        super(source);
        this.viewKey = viewKey;
    }

    public String getView() {
        return viewKey;
    }
}
