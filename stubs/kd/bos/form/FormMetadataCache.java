// Stand-in for the platform's form metadata cache: the form definitions the host registers from a
// scenario (see README.md).
package kd.bos.form;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;

public class FormMetadataCache {

    private static final Map<String, JSONObject> FORMS = new LinkedHashMap<>();

    public static void register(JSONObject definition) {
        FORMS.put(definition.getString("id"), definition);
    }

    public static Map<String, JSONObject> getForms() {
        return FORMS;
    }

    /** A form of the scenario, else one that ships with the platform (the list and report column-settings forms). */
    public static JSONObject getDefinition(String formId) {
        if (!FORMS.containsKey(formId) && "ide_listfieldscontrol".equals(formId)) {
            return JSONObject.parseObject("{\"id\": \"ide_listfieldscontrol\", \"caption\": \"列表字段设置\","
                    + " \"plugins\": [\"kd.bos.mvc.list.ListFieldsControlPlugin\"]}");
        }
        if (!FORMS.containsKey(formId) && "ide_gridconfig".equals(formId)) {
            return JSONObject.parseObject("{\"id\": \"ide_gridconfig\", \"caption\": \"表格设置\"}");
        }
        return FORMS.get(formId);
    }

    /** A form that is not defined gets a configuration of its id alone. */
    public static FormConfig getFormConfig(String formId) {
        JSONObject definition = getDefinition(formId);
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

    /** The filter metadata of a form: its "filter" control definition (a FilterContainer) under the control's type name. */
    public static Map<String, Object> getFilterMeta(String formId) {
        JSONObject definition = FORMS.get(formId);
        if (definition == null || !definition.containsKey("filter")) {
            return null;
        }
        JSONObject filter = definition.getJSONObject("filter");
        Map<String, Object> meta = new HashMap<>();
        meta.put(filter.getString("_Type_"), filter.toJSONString());
        return meta;
    }

    /**
     * The form's controls, built from its "controls" under a new root (the metadata, with no
     * view); an empty root for a form that is not defined.
     */
    public static Control getRootControl(String formId) {
        FormRoot root = new FormRoot();
        JSONObject definition = FORMS.get(formId);
        JSONArray controls = definition == null ? null : definition.getJSONArray("controls");
        for (int i = 0; controls != null && i < controls.size(); i++) {
            root.getItems().add(ControlTypes.read(controls.getJSONObject(i), Control.class));
        }
        return root;
    }

    /**
     * The operation of that key of the form's entity (the form id names the entity, as a bill
     * form does), or null when it defines no such operation.
     */
    public static FormOperate getFormOperation(String formId, String operationKey) {
        String type = EntityMetadataCache.getDataEntityOperations(formId).getType(operationKey);
        if ("delete".equals(type)) {
            return new kd.bos.entity.operate.Delete(operationKey);
        } else if ("disable".equals(type) || "enable".equals(type)) {
            return new kd.bos.entity.operate.StatusConvert(operationKey, type);
        }
        return type == null ? null : new FormOperate(operationKey, type);
    }

    public static FormConfig getListFormConfig(String billFormId) {
        return getFormConfig(getFormConfig(billFormId).getListFormId());
    }

    /** The mobile list metadata of a form: its "mobileList" control definition under the control's type name. */
    public static Map<String, Object> getMobListMeta(String formId) {
        JSONObject definition = FORMS.get(formId);
        if (definition == null || !definition.containsKey("mobileList")) {
            return null;
        }
        JSONObject list = definition.getJSONObject("mobileList");
        Map<String, Object> meta = new HashMap<>();
        meta.put(list.getString("_Type_"), list.toJSONString());
        return meta;
    }

    public static FormConfig getMobListFormConfig(String billFormId) {
        return getFormConfig(getFormConfig(billFormId).getMobListFormId());
    }
}
