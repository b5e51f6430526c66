// Stand-in for the platform's date helpers.
package kd.bos.service;

import java.util.Calendar;
import java.util.Date;

public class KDDateUtils {

    /** The current date and time. */
    public static Date now() {
        return new Date();
    }

    /**
     * The date of a text in one of the forms "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
     * "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" or "yyyyMMdd".
     */
    public static Date parseDate(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no date");
        }
        String trimmed = text.trim();
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd", "yyyyMMdd"}) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern);
            format.setLenient(false);
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            Date date = format.parse(trimmed, position);
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    public static Date addHours(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
