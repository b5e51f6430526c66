// Stand-in for the platform's number format provider of a list query: the number, currency and
// unit formats of the decimal columns, by column, as the client applies them.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class NumberFormatProvider {

    private Map<String, Object> colfmt = new HashMap<>();
    private Map<String, Object> currencyfmt = new HashMap<>();
    private Map<String, Object> unitfmt = new HashMap<>();
    private Map<String, Map<String, Object>> decimalFieldMap = new HashMap<>();

    /** Per column key, the column's number format (precision, zero display). */
    public Map<String, Object> getColfmt() {
        return colfmt;
    }

    /** Per currency id, the currency's format (sign, precision). */
    public Map<String, Object> getCurrencyfmt() {
        return currencyfmt;
    }

    /** Per unit id, the unit's precision. */
    public Map<String, Object> getUnitfmt() {
        return unitfmt;
    }

    /** Per list field key of a decimal column, its format type (the currency or unit field it follows). */
    public Map<String, Map<String, Object>> getDecimalFieldMap() {
        return decimalFieldMap;
    }
}
