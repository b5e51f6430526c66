// Stand-in for the platform's operation result: success, the keys it handled and its message.
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OperationResult implements Serializable, kd.bos.entity.operate.IOperationResult {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private List<Object> successPkIds = new ArrayList<>();
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The primary keys of the objects the operation handled. */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
