// Stand-in for the platform's data set field: a column of a data set's rows.
package kd.bos.algo;

public class Field {

    private final String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
