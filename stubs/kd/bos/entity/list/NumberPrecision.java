// Stand-in for the platform's number precision of a list value: scale, trailing zeros and format.
package kd.bos.entity.list;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.entity.format.FormatObject;

public class NumberPrecision implements Serializable {

    private static final long serialVersionUID = 1L;

    private int precision = -1;
    private boolean stripTrailingZeros;
    private transient FormatObject formatObject;

    /** The number of decimals shown; -1 keeps the value's own scale. */
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public boolean isStripTrailingZeros() {
        return stripTrailingZeros;
    }

    public void setStripTrailingZeros(boolean stripTrailingZeros) {
        this.stripTrailingZeros = stripTrailingZeros;
    }

    /** The user's formats, set when shown; not kept with the value. */
    @JSONField(serialize = false, deserialize = false)
    public FormatObject getFormatObject() {
        return formatObject;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setFormatObject(FormatObject formatObject) {
        this.formatObject = formatObject;
    }

    /** The value as shown: rounded half-up to the precision, trailing zeros stripped if set. */
    public String format(BigDecimal value) {
        if (value == null) {
            return "";
        }
        BigDecimal shown = precision >= 0 ? value.setScale(precision, RoundingMode.HALF_UP) : value;
        if (stripTrailingZeros) {
            shown = shown.stripTrailingZeros();
        }
        return shown.toPlainString();
    }
}
