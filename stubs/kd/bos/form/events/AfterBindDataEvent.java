// Stand-in for the platform's after-bind-data event: a control has bound its data.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public AfterBindDataEvent(Object source) {
        super(source);
    }
}
