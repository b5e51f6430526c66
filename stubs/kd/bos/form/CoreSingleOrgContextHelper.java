// Stand-in for the platform's single-org helper of the core: which org fields a single-org mode hides.
package kd.bos.form;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.OrgProp;

public class CoreSingleOrgContextHelper {

    private CoreSingleOrgContextHelper() {
    }

    /** Whether the field is an org field (its source field an org reference), hidden in single-org mode. */
    public static boolean isNeedHideOrg(FilterField filterField) {
        return filterField != null && filterField.getSrcFieldProp() instanceof OrgProp;
    }
}
