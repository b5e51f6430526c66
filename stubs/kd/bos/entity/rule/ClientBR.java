// Stand-in for the platform's client business rule: a style the client gives the rows (or one field's cells) where the condition holds.
package kd.bos.entity.rule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.rule.ClientRuleExecuteContext;

public class ClientBR extends BR {

    private String groupName;
    private String fieldKey;
    private Map<String, Object> style = new HashMap<>();

    /** The kind of action: "rowStyleRules" (whole rows) or "cellStyleRules" (the field's cells). */
    @SimplePropertyAttribute(name = "GroupName")
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** The field whose cells a cell style applies to. */
    @SimplePropertyAttribute(name = "FieldKey")
    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /** The style, e.g. {"fc": "#ff0000", "bc": "#ffff00"}. */
    @SimplePropertyAttribute(name = "Style")
    public Map<String, Object> getStyle() {
        return style;
    }

    public void setStyle(Map<String, Object> style) {
        this.style = style == null ? new HashMap<>() : style;
    }

    /** Adds one action: its type (the group name), field key, the condition and the style. */
    @Override
    public void execute(ClientRuleExecuteContext context) {
        Map<String, Object> action = new HashMap<>();
        action.put("type", groupName);
        action.put("fieldKey", fieldKey);
        action.put("cond", context.getPreCondition());
        action.put("style", style);
        context.getClientRules().add(action);
    }
}
