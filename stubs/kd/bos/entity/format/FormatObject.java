// Stand-in for the platform's user format settings (number, date, currency, time formats).
package kd.bos.entity.format;

import java.io.Serializable;

public class FormatObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;

    public FormatObject() {
    }

    public FormatObject(long userId) {
        this.userId = userId;
    }

    /** The user whose settings these are (0 when not a user's). */
    public long getUserId() {
        return userId;
    }

    private NumberFormatObject numberFormat;
    private TimeFormatObject timeFormat;
    private CurrencyFormatObject currencyFormat;
    private DateFormatObject dateFormat;

    public void setNumberFormat(NumberFormatObject numberFormat) {
        this.numberFormat = numberFormat;
    }

    public void setTimeFormat(TimeFormatObject timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
        this.currencyFormat = currencyFormat;
    }

    public void setDateFormat(DateFormatObject dateFormat) {
        this.dateFormat = dateFormat;
    }
}
