// Stand-in for the platform's data set row.
package kd.bos.algo;

public interface Row {

    Object get(int index);

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    default String getString(int index) {
        Object value = get(index);
        return value == null ? null : value.toString();
    }
}
