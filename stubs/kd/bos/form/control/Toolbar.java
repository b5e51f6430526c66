// Stand-in for the platform's toolbar: an item click is told to the before-item-click listeners and, unless one cancels it, runs the item's operation on the page.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;

public class Toolbar extends Container {

    private final List<Consumer<BeforeItemClickEvent>> beforeItemClickListeners = new ArrayList<>();

    public void addBeforeItemClickListener(Consumer<BeforeItemClickEvent> listener) {
        beforeItemClickListeners.add(listener);
    }

    /** A click on the item, as the client reports it; operationKey (may be null) is the item's operation. */
    public void itemClick(String itemKey, String operationKey) {
        BeforeItemClickEvent event = new BeforeItemClickEvent(this, itemKey, operationKey);
        for (Consumer<BeforeItemClickEvent> listener : beforeItemClickListeners) {
            listener.accept(event);
        }
        if (!event.isCancel() && operationKey != null) {
            getView().invokeOperation(operationKey);
        }
    }
}
