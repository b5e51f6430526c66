// Stand-in for the platform's database access: every route runs its SQL on one H2 database
// (system property bos.db.url, an in-memory database by default, in SQL Server mode for the
// platform's "select top n", text compared ignoring case as there). Parameters bind in order, a
// SqlParameter by its value.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;

public class DB {

    private static Connection connection;

    public static synchronized Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(System.getProperty("bos.db.url",
                        "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;IGNORECASE=TRUE"), "sa", "");
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        List<kd.bos.algo.Field> fields = new ArrayList<>();
        List<Map<String, Object>> rows = query(route, sql, params, rs -> {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                fields.add(new kd.bos.algo.Field(rs.getMetaData().getColumnLabel(i).toUpperCase()));
            }
            return readRows(rs);
        });
        return new RowDataSet(rows, fields.toArray(new kd.bos.algo.Field[0]));
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        int[] counts = new int[paramsList.size()];
        for (int i = 0; i < counts.length; i++) {
            try (PreparedStatement ps = prepare(sql, paramsList.get(i))) {
                counts[i] = ps.executeUpdate();
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return counts;
    }

    /** The rows of a result set, each a map from upper-case column label to value. */
    public static List<Map<String, Object>> readRows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = getConnection().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
            if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
                value = new Timestamp(((Date) value).getTime());
            }
            ps.setObject(i + 1, value);
        }
        return ps;
    }

    private static class RowDataSet implements DataSet {
        private final Iterator<Map<String, Object>> rows;
        private final kd.bos.algo.RowMeta rowMeta;

        RowDataSet(List<Map<String, Object>> rows, kd.bos.algo.Field[] fields) {
            this.rows = rows.iterator();
            this.rowMeta = new kd.bos.algo.RowMeta(fields);
        }

        @Override
        public kd.bos.algo.RowMeta getRowMeta() {
            return rowMeta;
        }

        @Override
        public boolean hasNext() {
            return rows.hasNext();
        }

        @Override
        public Row next() {
            Map<String, Object> values = rows.next();
            List<Object> list = new ArrayList<>(values.values());
            return new Row() {
                public Object get(int index) {
                    return list.get(index);
                }

                public Object get(String field) {
                    return values.get(field.toUpperCase());
                }

                public String getString(String field) {
                    Object value = get(field);
                    return value == null ? null : value.toString();
                }

                public Long getLong(String field) {
                    Object value = get(field);
                    return value == null ? null : ((Number) value).longValue();
                }
            };
        }

        @Override
        public void close() {
        }
    }
}
