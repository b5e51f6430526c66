// Stand-in for the platform's parameter helper: system parameters of the scenario ("parameters")
// with the platform defaults, and the per-user list options.
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.mvc.SystemParameters;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

public class ParameterHelper {

    /** The system parameter that turns on the chat (YunZhiJia) client from list rows. */
    public static final String NEED_OPEN_YZJ_CLIENT = "isNeedOpenYzjClient";

    private ParameterHelper() {
    }

    /** Whether clicking a user in a list row opens the chat client; off unless the scenario sets it. */
    public static boolean isNeedOpenYzjClient() {
        Object value = SystemParameters.getValues().get(NEED_OPEN_YZJ_CLIENT);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * The list options of a user for an entity: the form's defaults with the options the user saved
     * (user setting "<entityId>.listUserOption", a JSON object) over them. The app id does not
     * change them here: the stand-in keeps options per entity.
     */
    public static Map<String, Object> getListOptions(long userId, String entityId, Map<String, Object> defaultOptions,
            String appId) {
        Map<String, Object> options = new HashMap<>();
        if (defaultOptions != null) {
            options.putAll(defaultOptions);
        }
        IUserService userService = ServiceFactory.getService(IUserService.class);
        String saved = userService == null ? null : userService.getSetting(userId, entityId + ".listUserOption");
        if (saved != null && !saved.trim().isEmpty()) {
            options.putAll(JSON.parseObject(saved));
        }
        return options;
    }
}
