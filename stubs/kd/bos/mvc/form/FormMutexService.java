// Stand-in for the platform's lock service of a page: takes data locks and intent locks for the page's
// session through the stand-in data mutex and remembers them in the page cache.
package kd.bos.mvc.form;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.operate.IFormMutexService;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.operate.MutexInfo;
import kd.bos.form.operate.MutexResult;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;

/**
 * Takes a data lock through the data mutex only when the entity's operation belongs to a lock
 * group. It records the entity, object id and operation in the page cache so releaseMutex frees
 * that same lock, and reports the holder's user, session and client when the lock is taken. Intent
 * locks get a nanosecond-time key, which is also cached per pk.
 */
public class FormMutexService implements IFormMutexService {

    private final IFormView view;

    public FormMutexService(IFormView view) {
        this.view = view;
    }

    /** Operations outside every lock group need no lock. */
    @Override
    public MutexResult require(String entityKey, String objId, String operationKey, boolean isStrict) {
        String group = MutexHelper.getMutexGroupId(entityKey, operationKey);
        if (StringUtils.isBlank(group)) {
            return new MutexResult(true, null, null);
        }
        DataMutex dataMutex = DataMutex.create();
        if (dataMutex.require(new MutexLockInfo(objId, group, RequestContext.get().getClient(), entityKey, operationKey, isStrict, "default"))) {
            IPageCache pageCache = view.getPageCache();
            pageCache.put(MutexHelper.ENTITY_KEY, entityKey);
            pageCache.put(MutexHelper.OBJ_PKID, objId);
            pageCache.put(MutexHelper.OPERATION_KEY, operationKey);
            MutexHelper.register(view, objId, entityKey, operationKey);
            return new MutexResult(true, null, null);
        }
        MutexInfo info = new MutexInfo();
        info.setUserId(Long.valueOf(dataMutex.getLockInfo().get("userid")));
        info.setSessionId(dataMutex.getLockInfo().get("GLOBALSESSION"));
        info.setClient(dataMutex.getLockInfo().get("client"));
        info.setDataObjId(objId);
        info.setOperationKey(operationKey);
        return new MutexResult(false, info, null);
    }

    /** Releases the lock this page holds. */
    @Override
    public MutexResult releaseMutex() {
        IPageCache pageCache = view.getPageCache();
        boolean released = MutexHelper.release(pageCache.get(MutexHelper.ENTITY_KEY), pageCache.get(MutexHelper.OPERATION_KEY),
                pageCache.get(MutexHelper.OBJ_PKID));
        pageCache.remove(MutexHelper.ENTITY_KEY);
        pageCache.remove(MutexHelper.OPERATION_KEY);
        pageCache.remove(MutexHelper.OBJ_PKID);
        return new MutexResult(released, null, null);
    }

    @Override
    public MutexResult requireIntent(String entityKey, Object pkId) {
        String intentKey = MutexHelper.getIntentKey(entityKey, String.valueOf(System.nanoTime()));
        DataMutex.create().requireIntent(entityKey, String.valueOf(pkId), intentKey);
        IPageCache pageCache = view.getPageCache();
        pageCache.put(MutexHelper.HENTITY_ID, entityKey);
        pageCache.put(MutexHelper.HOBJ_PKID, String.valueOf(pkId));
        pageCache.put(MutexHelper.INTENT_KEY + pkId, intentKey);
        return new MutexResult(true, null, intentKey);
    }

    /** Releases the given intent lock, or the page's own when none is given. */
    @Override
    public MutexResult releaseIntent(String intentKey) {
        IPageCache pageCache = view.getPageCache();
        String pkId = pageCache.get(MutexHelper.HOBJ_PKID);
        String key = intentKey != null ? intentKey : pageCache.get(MutexHelper.INTENT_KEY + pkId);
        boolean released = key != null && DataMutex.create().releaseIntent(pageCache.get(MutexHelper.HENTITY_ID), pkId, key);
        pageCache.remove(MutexHelper.INTENT_KEY + pkId);
        return new MutexResult(released, null, null);
    }
}
