// Stand-in for the platform's data mutex service: real locks kept in this process, one per entity,
// lock group and object, held by a user's session for one or more operations; and intent locks.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.mutex.impl.MutexLockInfo;

public class DataMutex implements Closeable {

    private static final Map<String, Lock> LOCKS = new HashMap<>();
    private static final Set<String> INTENTS = new LinkedHashSet<>();

    private Map<String, String> lastLockInfo;

    private static class Lock {
        String entityKey;
        String objId;
        long userId;
        String session;
        String client;
        boolean strict;
        Set<String> opKeys = new LinkedHashSet<>();

        Map<String, String> info() {
            Map<String, String> info = new HashMap<>();
            info.put("userid", String.valueOf(userId));
            info.put("GLOBALSESSION", session);
            info.put("client", client);
            info.put("opkey", String.join(",", opKeys));
            info.put("entitykey", entityKey);
            info.put("objid", objId);
            return info;
        }
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    /** All locks, for the host to show. */
    public static synchronized Map<String, Map<String, String>> getLocks() {
        Map<String, Map<String, String>> locks = new HashMap<>();
        LOCKS.forEach((key, lock) -> locks.put(key, lock.info()));
        return locks;
    }

    private static String key(String entityKey, String groupId, String objId) {
        return entityKey + "|" + groupId + "|" + objId;
    }

    /**
     * Takes the lock, or joins it when this session already holds it (or this user does, for a
     * lock that is not strict). When another holds it, false, and getLockInfo() tells who.
     */
    public boolean require(MutexLockInfo lockInfo) {
        synchronized (DataMutex.class) {
            RequestContext context = RequestContext.get();
            String key = key(lockInfo.getEntityNumber(), lockInfo.getGroupId(), lockInfo.getDataObjId());
            Lock lock = LOCKS.get(key);
            if (lock != null && !lock.session.equals(context.getGlobalSessionId())
                    && (lock.strict || lockInfo.isStrict() || lock.userId != context.getCurrUserId())) {
                lastLockInfo = lock.info();
                return false;
            }
            if (lock == null) {
                lock = new Lock();
                lock.entityKey = lockInfo.getEntityNumber();
                lock.objId = lockInfo.getDataObjId();
                lock.userId = context.getCurrUserId();
                lock.session = context.getGlobalSessionId();
                lock.client = lockInfo.getClient() != null ? lockInfo.getClient() : context.getClient();
                lock.strict = lockInfo.isStrict();
                LOCKS.put(key, lock);
            }
            lock.opKeys.add(lockInfo.getOperationKey());
            lastLockInfo = null;
            return true;
        }
    }

    public Map<String, String> getLockInfo() {
        return lastLockInfo;
    }

    public Map<String, String> getLockInfo(String objId, String groupId, String entityKey) {
        synchronized (DataMutex.class) {
            Lock lock = LOCKS.get(key(entityKey, groupId, objId));
            return lock == null ? null : lock.info();
        }
    }

    /** Drops the operation from the locks of this object that this user holds; false when there was none. */
    public boolean release(String objId, String entityKey, String operKey) {
        synchronized (DataMutex.class) {
            boolean released = false;
            for (java.util.Iterator<Lock> it = LOCKS.values().iterator(); it.hasNext();) {
                Lock lock = it.next();
                if (lock.entityKey.equals(entityKey) && lock.objId.equals(objId)
                        && lock.userId == RequestContext.get().getCurrUserId() && lock.opKeys.remove(operKey)) {
                    released = true;
                    if (lock.opKeys.isEmpty()) {
                        it.remove();
                    }
                }
            }
            return released;
        }
    }

    /** Drops every lock: a new run of the host starts with none. */
    public static void clear() {
        synchronized (DataMutex.class) {
            LOCKS.clear();
            INTENTS.clear();
        }
    }

    /** Drops every lock of a session. */
    public static void releaseSession(String session) {
        synchronized (DataMutex.class) {
            LOCKS.values().removeIf(lock -> lock.session.equals(session));
        }
    }

    public void requireIntent(String entityKey, String objId, String intentKey) {
        synchronized (DataMutex.class) {
            INTENTS.add(key(entityKey, intentKey, objId));
        }
    }

    public boolean releaseIntent(String entityKey, String objId, String intentKey) {
        synchronized (DataMutex.class) {
            return INTENTS.remove(key(entityKey, intentKey, objId));
        }
    }

    public boolean checkIntentExist(String entityKey, String objId, String intentKey) {
        synchronized (DataMutex.class) {
            return INTENTS.contains(key(entityKey, intentKey, objId));
        }
    }

    @Override
    public void close() throws IOException {
    }
}
