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
}
