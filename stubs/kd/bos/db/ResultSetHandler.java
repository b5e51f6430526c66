// Stand-in for the platform's JDBC result handler.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
