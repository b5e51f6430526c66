// Stand-in for the platform's primary key snapshot: the keys an object had when it was read, telling a save to update.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class PkSnapshot implements Serializable {

    private static final long serialVersionUID = 1L;

    public String TableName;
    public Object[] Oids;

    public PkSnapshot(String tableName, Object[] oids) {
        this.TableName = tableName;
        this.Oids = oids;
    }
}
