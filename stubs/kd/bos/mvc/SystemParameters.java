// Stand-in for the platform's system parameters: the values a scenario's "parameters" section sets.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.sysparam.SystemParamService;

public class SystemParameters implements SystemParamService {

    private static final Map<String, Object> VALUES = new HashMap<>();

    public static Map<String, Object> getValues() {
        return VALUES;
    }

    @Override
    public Object loadPublicParameterFromCache(String name) {
        return VALUES.get(name);
    }
}
