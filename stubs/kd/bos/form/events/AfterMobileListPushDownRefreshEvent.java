// Stand-in for the platform's event after a mobile list was refreshed by pulling it down.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterMobileListPushDownRefreshEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public AfterMobileListPushDownRefreshEvent(Object source) {
        super(source);
    }
}
