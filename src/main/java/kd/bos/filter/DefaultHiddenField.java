/*
 * Holds one field name, saved as a simple property.
 */
package kd.bos.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 高级过滤面板中用户初始显示的字段。
 */
public class DefaultHiddenField {

    private String fieldName;

    @SimplePropertyAttribute
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
