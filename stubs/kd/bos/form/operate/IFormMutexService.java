// Stand-in for the platform's lock service of a page.
package kd.bos.form.operate;

public interface IFormMutexService {

    MutexResult require(String entityKey, String objId, String operationKey, boolean isStrict);

    MutexResult releaseMutex();

    MutexResult requireIntent(String entityKey, Object pkId);

    MutexResult releaseIntent(String intentKey);
}
