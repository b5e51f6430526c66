// Stand-in for the platform's split container: panes whose flexible state is sent to the client.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class SplitContainer extends Container {

    public void changeFlexStatus(SplitDirection direction, boolean flex) {
        getClientProxy().invokeControlMethod(key, "changeFlexStatus", direction.name(), flex);
    }
}
