// Stand-in for the platform's description of a held lock.
package kd.bos.form.operate;

/**
 * Holds a lock's holder (user, session, client) and its data object and operation, with unchecked
 * accessors.
 */
public class MutexInfo {

    private Long userId;
    private String sessionId;
    private String client;
    private String dataObjId;
    private String operationKey;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public void setDataObjId(String dataObjId) {
        this.dataObjId = dataObjId;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
