// Stand-in for the platform's combo item of a control: a caption and its value.
package kd.bos.form.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ComboItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocaleString caption;
    private String value;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    @SimplePropertyAttribute(name = "Caption")
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @SimplePropertyAttribute(name = "Value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
