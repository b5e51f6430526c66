// Stand-in for the platform's string helpers; hands the work on to commons-lang3.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || org.apache.commons.lang3.StringUtils.isBlank(value.toString());
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(a, b);
    }

    public static String removeEnd(String value, String remove) {
        return org.apache.commons.lang3.StringUtils.removeEnd(value, remove);
    }

    public static String[] split(String value, String separators) {
        return org.apache.commons.lang3.StringUtils.split(value, separators);
    }

    public static String join(Object[] values, char separator) {
        return org.apache.commons.lang3.StringUtils.join(values, separator);
    }
}
