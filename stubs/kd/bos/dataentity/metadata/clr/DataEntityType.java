// Stand-in for the platform's data entity type: name, table, display name, properties and primary key.
package kd.bos.dataentity.metadata.clr;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Holds a type's name, table, display name, parent type, ordered properties and primary key for
 * subclasses to fill, and keeps each object's primary key snapshot in a synchronized weak map, so
 * an entry lasts only while its object is otherwise reachable.
 */
public abstract class DataEntityType implements IDataEntityType {

    protected String name;
    protected String alias;
    protected LocaleString displayName;
    protected IDataEntityType parent;
    protected DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    protected ISimpleProperty primaryKey;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ISimpleProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    private final transient Map<Object, PkSnapshotSet> pkSnapshots = Collections.synchronizedMap(new WeakHashMap<>());

    /** Records the keys the object was read with (a save then updates its row). */
    public void setPkSnapshot(Object dataEntity, PkSnapshotSet pkSnapshotSet) {
        pkSnapshots.put(dataEntity, pkSnapshotSet);
    }

    /** The keys recorded for the object, or null. */
    public PkSnapshotSet getPkSnapshot(Object dataEntity) {
        return pkSnapshots.get(dataEntity);
    }

    @Override
    public String toString() {
        return name;
    }
}
