// Stand-in for the platform's radio button field editor: one option of a radio group.
package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class RadioEdit extends FieldEdit {

    private String group;

    /** The radio group the button belongs to. */
    @SimplePropertyAttribute(name = "Group")
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
