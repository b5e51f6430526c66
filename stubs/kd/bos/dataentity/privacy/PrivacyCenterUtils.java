// Stand-in for the platform's privacy center: how a masked field is shown.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.property.FieldProp;

public class PrivacyCenterUtils {

    /** The strategy under which a masked value may be revealed by a click. */
    public static final String CLICKVIEW = "CLICKVIEW";

    private PrivacyCenterUtils() {
    }

    /**
     * The display strategy of a masked field in that operation: CLICKVIEW (the user may reveal
     * the value) for a field with a masking type, null for a field that is not masked.
     */
    public static String getDesensitizeStrategy(IDataEntityProperty property, String operateType, DynamicObject dataEntity) {
        if (property instanceof ISimpleProperty && ((ISimpleProperty) property).getPrivacyType() != 0L) {
            return CLICKVIEW;
        }
        return null;
    }

    /**
     * Checks that the user may see the field's plain value in that operation and terminal; no
     * decrypt rules are configured here, so every user may. A refusal is a KDException with
     * PrivacyDataConstant.ERRORCODE.
     */
    public static void checkDecryptPermission(IDataEntityProperty property, String operateType, String operateTerminal,
            DynamicObject dataEntity) {
    }

    /**
     * The value as a list shows a field with a masking strategy: "mobile" keeps the first 3 and last
     * 4 characters, any other strategy the first; the rest become "*". Other values stay as they are.
     */
    public static Object desensitize(IDataEntityProperty property, Object value) {
        String strategy = property instanceof FieldProp ? ((FieldProp) property).getPrivacyStrategy() : null;
        if (strategy == null || !(value instanceof String)) {
            return value;
        }
        String text = (String) value;
        int head = "mobile".equals(strategy) ? 3 : 1;
        int tail = "mobile".equals(strategy) ? 4 : 0;
        StringBuilder masked = new StringBuilder(text);
        for (int i = head; i < text.length() - tail; i++) {
            masked.setCharAt(i, '*');
        }
        return masked.toString();
    }

    /** Whether the field is stored encrypted (false for null). */
    public static boolean isEncryptField(IDataEntityProperty property) {
        return property instanceof ISimpleProperty && ((ISimpleProperty) property).isEncrypt();
    }

    /** Whether the field is masked in that operation: it has a masking type. */
    public static boolean isDesensitizeField(IDataEntityProperty property, String lang, String operateType) {
        return getDesensitizeStrategy(property, operateType, null) != null;
    }

    public static boolean isDesensitizeField(IDataEntityProperty property, String lang, String operateType, DynamicObject dataEntity) {
        return getDesensitizeStrategy(property, operateType, dataEntity) != null;
    }

    /** The value masked by the field's strategy (desensitize), else its first and last characters with "*" between; a short value all "*". */
    public static Object getDesensitizeValue(IDataEntityProperty property, String lang, String operateType, DynamicObject dataEntity,
            Object value) {
        if (value == null || property instanceof FieldProp && ((FieldProp) property).getPrivacyStrategy() != null) {
            return desensitize(property, value);
        }
        String text = value.toString();
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            masked.append(text.length() > 2 && (i == 0 || i == text.length() - 1) ? text.charAt(i) : '*');
        }
        return masked.toString();
    }
}
