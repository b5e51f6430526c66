// Stand-in for the platform's database type converter: a value as the java type of a column's
// java.sql.Types code.
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

public class DbTypeConverter {

    private DbTypeConverter() {
    }

    /**
     * The value as the java type of the column type (Long for BIGINT, Integer for INTEGER/SMALLINT,
     * BigDecimal for DECIMAL/NUMERIC, String for character types); null stays null, and a value
     * that does not convert (e.g. "x" for BIGINT) is returned as it is.
     */
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        try {
            switch (dbType) {
                case Types.BIGINT:
                    return value instanceof Long ? value : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return value instanceof Integer ? value : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return value instanceof BigDecimal ? value : new BigDecimal(text);
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.NVARCHAR:
                case Types.NCHAR:
                case Types.LONGVARCHAR:
                    return value instanceof String ? value : value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
