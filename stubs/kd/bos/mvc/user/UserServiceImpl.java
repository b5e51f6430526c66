// Stand-in for the platform's user service: per-user settings kept in memory for the run.
package kd.bos.mvc.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.service.IUserService;

public class UserServiceImpl implements IUserService {

    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    /** A new run starts with no settings. */
    public static void clear() {
        SETTINGS.clear();
    }

    @Override
    public String getSetting(long userId, String key) {
        return SETTINGS.get(userId + "|" + key);
    }

    @Override
    public void setSetting(long userId, String key, String value) {
        if (value == null) {
            SETTINGS.remove(userId + "|" + key);
        } else {
            SETTINGS.put(userId + "|" + key, value);
        }
    }
}
