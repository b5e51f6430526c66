// Stand-in for the platform's transaction handle: commits on close unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {

    private final Connection connection;
    private final boolean owner;
    private boolean rollback;

    TXHandle(Connection connection, boolean owner) {
        this.connection = connection;
        this.owner = owner;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        try {
            if (owner) {
                if (rollback) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            } else if (rollback) {
                connection.rollback();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
