// Stand-in for the platform's permission filter helpers: conditions a base data's own rules put on its use.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class PermissionFilterUtil {

    private PermissionFilterUtil() {
    }

    /**
     * The condition for data that may be referenced: audited ("status" = 'C') when the entity has
     * a status field, and enabled ("enable" = '1') when it has an enable field; null when it has
     * neither.
     */
    public static QFilter getApprovedFilter(MainEntityType mainEntityType) {
        if (mainEntityType == null) {
            return null;
        }
        QFilter filter = null;
        if (mainEntityType.getProperty("status") != null) {
            filter = new QFilter("status", "=", "C");
        }
        if (mainEntityType.getProperty("enable") != null) {
            QFilter enable = new QFilter("enable", "=", "1");
            filter = filter == null ? enable : filter.and(enable);
        }
        return filter;
    }

    /** The special data permission of the entity in that app; none is configured here. */
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityId, String permItem) {
        return null;
    }
}
