// Stand-in for the platform's form metadata cache: the form definitions the host registers from a
// scenario (see README.md).
package kd.bos.form;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

public class FormMetadataCache {

    private static final Map<String, JSONObject> FORMS = new LinkedHashMap<>();

    public static void register(JSONObject definition) {
        FORMS.put(definition.getString("id"), definition);
    }

    public static Map<String, JSONObject> getForms() {
        return FORMS;
    }

    public static JSONObject getDefinition(String formId) {
        return FORMS.get(formId);
    }

    /** A form that is not defined gets a configuration of its id alone. */
    public static FormConfig getFormConfig(String formId) {
        JSONObject definition = FORMS.get(formId);
        if (definition == null) {
            definition = new JSONObject();
            definition.put("id", formId);
        }
        return new FormConfig(definition);
    }

    /** The list metadata of a form: its "list" control definition under the control's type name. */
    public static Map<String, Object> getListMeta(String formId) {
        JSONObject definition = FORMS.get(formId);
        if (definition == null || !definition.containsKey("list")) {
            return null;
        }
        JSONObject list = definition.getJSONObject("list");
        Map<String, Object> meta = new HashMap<>();
        meta.put(list.getString("_Type_"), list.toJSONString());
        return meta;
    }

    public static FormConfig getListFormConfig(String billFormId) {
        return getFormConfig(getFormConfig(billFormId).getListFormId());
    }
}
