// Stand-in for the platform's base data property editor: shows a property of the record picked in
// another base data field of the page.
package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class BasedataPropEdit extends FieldEdit {

    private String refBasedataProp;
    private String refDisplayProp;

    /** The key of the base data field whose record is shown. */
    @SimplePropertyAttribute(name = "RefBasedataProp")
    public String getRefBasedataProp() {
        return refBasedataProp;
    }

    public void setRefBasedataProp(String refBasedataProp) {
        this.refBasedataProp = refBasedataProp;
    }

    /** The property path of that record that is shown ("org.name"). */
    @SimplePropertyAttribute(name = "RefDisplayProp")
    public String getRefDisplayProp() {
        return refDisplayProp;
    }

    public void setRefDisplayProp(String refDisplayProp) {
        this.refDisplayProp = refDisplayProp;
    }
}
