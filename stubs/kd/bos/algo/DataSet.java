// Stand-in for the platform's data set: rows read one after another, closed when done.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {

    @Override
    default Iterator<Row> iterator() {
        return this;
    }

    @Override
    void close();

    /** The fields of the rows. */
    RowMeta getRowMeta();
}
