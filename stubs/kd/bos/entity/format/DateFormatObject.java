// Stand-in for the platform's user date format setting: the date pattern.
package kd.bos.entity.format;

import java.io.Serializable;

public class DateFormatObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String dateFormat;

    public DateFormatObject(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }
}
