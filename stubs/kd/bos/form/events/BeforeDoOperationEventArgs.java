// Stand-in for the platform's before-operation event: the operation (its source) and the list rows it will run on, which a plug-in may change or cancel.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private ListSelectedRowCollection listSelectedData;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object operate, ListSelectedRowCollection listSelectedData) {
        super(operate);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
