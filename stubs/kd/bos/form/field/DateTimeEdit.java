// Stand-in for the platform's date-time field editor: its display format and mask.
package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DateTimeEdit extends FieldEdit {

    private String displayFormatString;
    private String mask;

    @SimplePropertyAttribute(name = "DisplayFormatString")
    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    @SimplePropertyAttribute(name = "Mask")
    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
}
