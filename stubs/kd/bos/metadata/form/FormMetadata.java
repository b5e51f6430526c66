// Stand-in for the platform's design-time form metadata: a form, its entity and, once the entity metadata is bound, a field control for each entity field.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.FieldAp;

public class FormMetadata {

    private final String key;
    private final String entityId;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(String key, String entityId) {
        this.key = key;
        this.entityId = entityId;
    }

    public String getKey() {
        return key;
    }

    /** The entity the form edits, blank for a form without one. */
    public String getEntityId() {
        return entityId;
    }

    /** Binds the entity: each of its fields gets a field control of the same key. */
    public void bindEntityMetadata(EntityMetadata entityMetadata) {
        items.clear();
        if (entityMetadata == null) {
            return;
        }
        for (Field<?> field : entityMetadata.getFields()) {
            FieldAp fieldAp = new FieldAp();
            fieldAp.setKey(field.getKey());
            fieldAp.setField(field);
            items.add(fieldAp);
        }
    }

    /** The form's controls (the field controls of the bound entity). */
    public List<ControlAp<?>> getItems() {
        return items;
    }
}
