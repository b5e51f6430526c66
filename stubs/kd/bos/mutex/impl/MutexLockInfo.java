// Stand-in for the platform's data lock request: which object of which entity, for which operation.
package kd.bos.mutex.impl;

public class MutexLockInfo {

    private String dataObjId;
    private String groupId;
    private String client;
    private String entityNumber;
    private String operationKey;
    private boolean strict;
    private String callSource;

    public MutexLockInfo(String dataObjId, String groupId, String client, String entityNumber, String operationKey,
            boolean strict, String callSource) {
        this.dataObjId = dataObjId;
        this.groupId = groupId;
        this.client = client;
        this.entityNumber = entityNumber;
        this.operationKey = operationKey;
        this.strict = strict;
        this.callSource = callSource;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getClient() {
        return client;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public String getCallSource() {
        return callSource;
    }
}
