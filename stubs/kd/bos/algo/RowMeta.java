// Stand-in for the platform's data set row meta: the fields of a data set's rows.
package kd.bos.algo;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return fields;
    }
}
