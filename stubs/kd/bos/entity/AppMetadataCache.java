// Stand-in for the platform's app metadata cache: the apps and menus the host registers from a
// scenario, both keyed by app number (AppInfo.getAppId).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new LinkedHashMap<>();
    private static final Map<String, List<AppMenuInfo>> MENUS = new LinkedHashMap<>();

    public static Map<String, AppInfo> getAllAppInfo() {
        return APPS;
    }

    /** The app of that number; an app the metadata does not hold is refused. */
    public static AppInfo getAppInfo(String appNumber) {
        AppInfo appInfo = APPS.get(appNumber);
        if (appInfo == null) {
            throw new IllegalArgumentException("no app " + appNumber);
        }
        return appInfo;
    }

    public static Map<String, List<AppMenuInfo>> getAllAppMenus() {
        return MENUS;
    }

    public static void register(AppInfo appInfo) {
        APPS.put(appInfo.getAppId(), appInfo);
    }

    public static void register(AppMenuInfo menuInfo) {
        MENUS.computeIfAbsent(menuInfo.getAppId(), k -> new ArrayList<>()).add(menuInfo);
    }
}
