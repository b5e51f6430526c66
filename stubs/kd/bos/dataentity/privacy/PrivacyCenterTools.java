// Stand-in for the platform's privacy center tools: which field of a filter path is shown masked.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.FilterField;

public class PrivacyCenterTools {

    private PrivacyCenterTools() {
    }

    /**
     * The property of the path that is shown masked in that operation ("LIST" ...): the field
     * itself when it has a masking strategy and is not stored encrypted; null when nothing is
     * masked.
     */
    public static IDataEntityProperty isDesensitized(FilterField filterField, String operateType) {
        if (filterField == null || !filterField.isDesensitizeField()) {
            return null;
        }
        return filterField.getFieldProp();
    }
}
