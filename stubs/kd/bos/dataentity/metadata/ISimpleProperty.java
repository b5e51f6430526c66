// Stand-in for the platform's simple (single value) property.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

    /** The column's java.sql.Types code. */
    int getDbType();

    boolean isPrimaryKey();

    boolean isEncrypt();

    /** The privacy (masking) type of the field, 0 when it has none. */
    long getPrivacyType();
}
