// Stand-in for the platform's event asking plug-ins which base data filter fields depend on which others.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.filter.DependField;

public class BaseDataColumnDependFieldSetEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** Field name -> the fields it depends on. */
    private final transient Map<String, List<DependField>> dependField = new HashMap<>();

    public BaseDataColumnDependFieldSetEvent(Object source) {
        super(source);
    }

    /** The dependencies set so far, by the dependent field's name; plug-ins may change it. */
    public Map<String, List<DependField>> getDependField() {
        return dependField;
    }

    /** Makes fieldName depend on dependFieldName, joined through joinPropertyName. */
    public void addDependField(String fieldName, String dependFieldName, String joinPropertyName) {
        dependField.computeIfAbsent(fieldName, k -> new ArrayList<>())
                .add(new DependField(fieldName, dependFieldName, joinPropertyName));
    }
}
