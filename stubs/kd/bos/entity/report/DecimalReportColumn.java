// Stand-in for the platform's decimal report column: a number column shown with its scale, summed when asked.
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.NumberFormatProvider;

public class DecimalReportColumn extends ReportColumn {

    private static final long serialVersionUID = 1L;

    private int scale = 2;
    private int summary;

    @SimplePropertyAttribute(name = "Scale")
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** 1: the column's total is shown in the total row; 0: none. */
    @SimplePropertyAttribute(name = "Summary")
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    /** The value with the column's scale. */
    @Override
    public Object getValue(DynamicObject row, NumberFormatProvider numberFormatProvider) {
        Object value = super.getValue(row, numberFormatProvider);
        if (value == null) {
            return null;
        }
        BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
        return number.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
