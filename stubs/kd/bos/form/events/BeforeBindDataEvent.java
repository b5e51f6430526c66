// Stand-in for the platform's before-bind-data event: a control is about to bind its data.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public BeforeBindDataEvent(Object source) {
        super(source);
    }
}
