// Stand-in for the platform's simple dynamic property: one stored value (text, number, date ...).
package kd.bos.dataentity.metadata.dynamicobject;

import java.sql.Types;

import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * A single-value property with its column's SQL type code (VARCHAR unless set), primary key and
 * encryption flags, and a privacy type that defaults to 0.
 */
public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    private int dbType = Types.VARCHAR;
    private boolean primaryKey;
    private boolean encrypt;
    private long privacyType;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    @Override
    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    @Override
    public long getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(long privacyType) {
        this.privacyType = privacyType;
    }
}
