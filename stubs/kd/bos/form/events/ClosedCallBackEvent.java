// Stand-in for the platform's closed callback event: the parent view, the action id and what the closed form returned.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String actionId;
    private final Object returnData;
    private final transient IFormView view;

    public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
        super(view);
        this.view = view;
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public IFormView getView() {
        return view;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
