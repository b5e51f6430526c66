// Stand-in for the platform's flex dimension: one dimension (a field of the flex entity) of a flex type.
package kd.bos.entity.flex;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class FlexProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String number;
    private final LocaleString name;
    private final String valueType;

    public FlexProperty(String number, LocaleString name, String valueType) {
        this.number = number;
        this.name = name;
        this.valueType = valueType;
    }

    /** The dimension's number (the flex entity field's key). */
    public String getNumber() {
        return number;
    }

    /** The name the dimension's values are shown under ("number:value"). */
    public String getGLName() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }

    /** "1": base data, "3": a value of its own. */
    public String getValueType() {
        return valueType;
    }
}
