// Stand-in for the platform's parameter reader: the scenario's "parameters" (kd.bos.mvc.SystemParameters).
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mvc.SystemParameters;

public class ParameterReader {

    /** The scenario key holding the bill parameters: {"bill": {"entity number": {"name": value}}}. */
    public static final String BILL_PARAMETERS = "bill";

    /** The platform's defaults of the public parameters: org manage mode 2. */
    private static final Map<String, Object> PUBLIC_DEFAULTS = new HashMap<>();

    static {
        PUBLIC_DEFAULTS.put("orgmanagemode", 2);
    }

    private ParameterReader() {
    }

    /**
     * The public (system) parameters, as a new map: the platform's defaults, overridden by the
     * scenario's top-level parameters (its "bill" section holds bill parameters, not public ones).
     */
    public static Map<String, Object> loadPublicParameterFromCache() {
        Map<String, Object> values = new HashMap<>(PUBLIC_DEFAULTS);
        for (Map.Entry<String, Object> entry : SystemParameters.getValues().entrySet()) {
            if (!BILL_PARAMETERS.equals(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        return values;
    }

    /**
     * The bill parameters set for that entity, as a new map; empty when the scenario sets none,
     * so every caller applies the platform's default for a missing name.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
        Map<String, Object> values = new HashMap<>();
        Object bills = SystemParameters.getValues().get(BILL_PARAMETERS);
        if (bills instanceof Map && entityNumber != null) {
            Object bill = ((Map<String, Object>) bills).get(entityNumber);
            if (bill instanceof Map) {
                values.putAll((Map<String, Object>) bill);
            }
        }
        return values;
    }

    /** The user's option of that kind for the entity's control; no user options are kept here. */
    public static kd.bos.dataentity.entity.DynamicObject getUserOptionParameter(long userId, String entityId, String templateId,
            String paraType, String key) {
        return null;
    }
}
