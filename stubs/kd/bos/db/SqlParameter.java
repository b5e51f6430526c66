// Stand-in for the platform's named, typed SQL parameter (the database package's name for it).
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {

    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }
}
