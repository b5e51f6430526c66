// Stand-in for the platform's transactions, on the stand-in database's one connection (an inner one joins the outer).
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {

    private TX() {
    }

    /**
     * Unlike the platform, which opens a separate transaction here, this joins any open one, so
     * its rollback also undoes the outer work.
     */
    public static TXHandle requiresNew(String name) {
        return required(name);
    }

    public static TXHandle required(String name) {
        Connection connection = DB.getConnection();
        try {
            boolean owner = connection.getAutoCommit();
            if (owner) {
                connection.setAutoCommit(false);
            }
            return new TXHandle(connection, owner);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
