// Stand-in for the platform's automatic lock release: the locks a session registered are released
// when the session ends.
package kd.bos.mutex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;

public class AutoReleaseLock {

    private static final Map<String, List<String[]>> REGISTERED = new HashMap<>();

    public static AutoReleaseLock create() {
        return new AutoReleaseLock();
    }

    public void register(String objId, String entityKey, String operationKey) {
        synchronized (REGISTERED) {
            REGISTERED.computeIfAbsent(RequestContext.get().getGlobalSessionId(), k -> new ArrayList<>())
                    .add(new String[] {objId, entityKey, operationKey});
        }
    }

    public static List<String[]> getRegistered(String session) {
        synchronized (REGISTERED) {
            List<String[]> locks = REGISTERED.remove(session);
            return locks != null ? locks : new ArrayList<>();
        }
    }
}
