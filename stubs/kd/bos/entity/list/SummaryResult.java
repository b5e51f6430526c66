// Stand-in for the platform's list summary result: the summary type and the summed value of one field.
package kd.bos.entity.list;

import java.io.Serializable;
import java.math.BigDecimal;

public class SummaryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private int summary = SummaryType.SUM.getValue();
    private BigDecimal value;
    private NumberPrecision numberPrecision = new NumberPrecision();

    public SummaryResult() {
    }

    public SummaryResult(String fieldName, BigDecimal value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The summary type (SummaryType value). */
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public NumberPrecision getNumberPrecision() {
        return numberPrecision;
    }

    public void setNumberPrecision(NumberPrecision numberPrecision) {
        this.numberPrecision = numberPrecision;
    }

    /** The sum as shown with its precision. */
    @Override
    public String toString() {
        return numberPrecision == null ? String.valueOf(value) : numberPrecision.format(value);
    }
}
