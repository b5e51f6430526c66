// Stand-in for the platform's before-item-click event of a toolbar: the item and operation clicked; a plug-in may cancel it.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeItemClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String itemKey;
    private final String operationKey;
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.itemKey = itemKey;
        this.operationKey = operationKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
