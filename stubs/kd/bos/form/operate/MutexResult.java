// Stand-in for the platform's result of a lock request of a page.
package kd.bos.form.operate;

public class MutexResult {

    private final boolean success;
    private final MutexInfo lockInfo;
    private final String intentKey;

    public MutexResult(boolean success, MutexInfo lockInfo, String intentKey) {
        this.success = success;
        this.lockInfo = lockInfo;
        this.intentKey = intentKey;
    }

    public boolean isSuccess() {
        return success;
    }

    public MutexInfo getLockInfo() {
        return lockInfo;
    }

    public String getIntentKey() {
        return intentKey;
    }
}
