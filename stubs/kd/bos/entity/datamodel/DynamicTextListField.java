// Stand-in for the platform's dynamic text list field: one text made of other list fields' values by a template.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class DynamicTextListField extends ListField {

    private final List<ListField> listFields;
    private final String template;

    public DynamicTextListField(String key, List<ListField> listFields, String template) {
        super(key);
        this.listFields = listFields == null ? new ArrayList<>() : listFields;
        this.template = template == null ? "" : template;
    }

    /** The fields the text is made of. */
    public List<ListField> getListFields() {
        return listFields;
    }

    /** The template, each field written as {key}; blank joins the values with spaces. */
    public String getTemplate() {
        return template;
    }
}
