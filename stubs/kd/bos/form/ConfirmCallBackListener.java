// Stand-in for the platform's confirm callback: the callback id and the plug-in told of the answer.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final Object plugin;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public String getCallBackId() {
        return callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }
}
