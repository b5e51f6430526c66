// Stand-in for the platform's form configuration: what the stand-in form metadata says of a form.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {

    private final JSONObject definition;

    public FormConfig(JSONObject definition) {
        this.definition = definition;
    }

    public String getFormId() {
        return definition.getString("id");
    }

    public LocaleString getCaption() {
        return new LocaleString(definition.getString("caption"));
    }

    /** The entity of the form's data: "entity", else the form id. */
    public String getEntityTypeId() {
        String entity = definition.getString("entity");
        return entity != null ? entity : getFormId();
    }

    public String getF7ListFormId() {
        String f7 = definition.getString("f7ListFormId");
        return f7 != null ? f7 : getListFormId();
    }

    public String getListFormId() {
        String list = definition.getString("listFormId");
        return list != null ? list : "bos_list";
    }

    public List<String> getPlugins() {
        return definition.containsKey("plugins") ? definition.getJSONArray("plugins").toJavaList(String.class) : new ArrayList<>();
    }

    /** The mobile list form showing the form's entities: "mobListFormId", else the platform's "bos_moblist". */
    public String getMobListFormId() {
        String list = definition.getString("mobListFormId");
        return list != null ? list : "bos_moblist";
    }

    /** The list options of the form ("listUserOption", e.g. {"mergerow": false}); empty when none. */
    public java.util.Map<String, Object> getListUserOption() {
        java.util.Map<String, Object> options = new java.util.HashMap<>();
        if (definition.containsKey("listUserOption")) {
            options.putAll(definition.getJSONObject("listUserOption"));
        }
        return options;
    }
}
