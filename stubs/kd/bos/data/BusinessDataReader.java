// Stand-in for the platform's business data reader: loads entities (with entries and references) by pk.
package kd.bos.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDException;
import kd.bos.orm.impl.EntitySql;

public class BusinessDataReader {

    private BusinessDataReader() {
    }

    /**
     * The objects of those pks (those that exist, in the given order) with their entries; with
     * loadReferenceData, each basedata field holds the referenced object (its own fields only).
     */
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type, boolean loadReferenceData) {
        List<DynamicObject> rows = loadRows((EntityType) type, null, Arrays.asList(pkArray), loadReferenceData, null);
        Map<String, DynamicObject> byPk = new HashMap<>();
        for (DynamicObject row : rows) {
            byPk.put(String.valueOf(row.getPkValue()), row);
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pkArray) {
            DynamicObject row = byPk.get(String.valueOf(pk));
            if (row != null && !result.contains(row)) {
                result.add(row);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** The object of that pk with its entries and references, or null. */
    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        DynamicObject[] rows = load(new Object[] {pk}, type, true);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, EntityMetadataCache.getDataEntityType(entityName));
    }

    /** The objects of those pks, keyed by the pks as given. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, DynamicObjectType type) {
        // Unlike the platform's loadFromCache, which serves objects through its data cache, this
        // stub reads the database through load on every call.
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        DynamicObject[] rows = load(pkArray, type, true);
        for (Object pk : pkArray) {
            for (DynamicObject row : rows) {
                if (String.valueOf(pk).equals(String.valueOf(row.getPkValue()))) {
                    result.put(pk, row);
                }
            }
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, String entityName) {
        return loadFromCache(pkArray, EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Replaces the pks that the objects' base data properties hold by the referenced objects. */
    public static void loadRefence(DynamicObject[] objects, DynamicObjectType type) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof kd.bos.entity.property.BasedataProp)) {
                continue;
            }
            DynamicObjectType refType = (DynamicObjectType) ((kd.bos.entity.property.BasedataProp) property).getComplexType();
            List<Object> pks = new ArrayList<>();
            for (DynamicObject object : objects) {
                Object value = object.get(property);
                if (value != null && !(value instanceof DynamicObject)) {
                    pks.add(value);
                }
            }
            if (pks.isEmpty()) {
                continue;
            }
            Map<Object, DynamicObject> loaded = loadFromCache(pks.toArray(), refType);
            for (DynamicObject object : objects) {
                Object value = object.get(property);
                if (value != null && !(value instanceof DynamicObject)) {
                    object.set(property, loaded.get(value));
                }
            }
        }
    }

    /** The objects of the entity that meet the filters, by primary key. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, kd.bos.orm.query.QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        String pk = EntityMetadataCache.getDataEntityType(entityName).getPrimaryKey().getName();
        for (DynamicObject row : kd.bos.orm.ORM.create().query(entityName, pk, filters)) {
            pks.add(row.get(pk));
        }
        return loadFromCache(pks.toArray(), entityName);
    }

    /**
     * The rows of the type's table whose key column (the pk when null) is one of keys, with their
     * entries; each row's key column value goes to keyValues when given.
     */
    private static List<DynamicObject> loadRows(EntityType type, String keyColumn, List<Object> keys, boolean loadReferenceData,
            List<Object> keyValues) {
        List<DynamicObject> objects = new ArrayList<>();
        if (keys.isEmpty()) {
            return objects;
        }
        ISimpleProperty pk = type.getPrimaryKey();
        List<IDataEntityProperty> stored = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select ").append(pk.getAlias()).append(" as c0");
        for (IDataEntityProperty property : type.getProperties()) {
            if (property != pk && property.getAlias() != null && !property.getAlias().isEmpty()) {
                stored.add(property);
                sql.append(", ").append(property.getAlias()).append(" as c").append(stored.size());
            }
        }
        String key = keyColumn == null ? pk.getAlias() : keyColumn;
        sql.append(", ").append(key).append(" as ckey from ").append(type.getAlias()).append(" where ").append(key).append(" in (");
        for (int i = 0; i < keys.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") order by ").append(key);
        if (type.getProperty("seq") != null && type.getProperty("seq").getAlias() != null) {
            sql.append(", ").append(type.getProperty("seq").getAlias());
        }
        sql.append(", ").append(pk.getAlias());
        List<Map<String, Object>> rows = DB.query(DBRoute.of(type.getName()), sql.toString(), keys.toArray(), DB::readRows);
        Map<String, List<Object>> references = new HashMap<>();
        for (Map<String, Object> row : rows) {
            DynamicObject object = new DynamicObject((DynamicObjectType) type);
            object.set(pk, EntitySql.fromDb(pk, row.get("C0")));
            for (int i = 0; i < stored.size(); i++) {
                object.set(stored.get(i), EntitySql.fromDb(stored.get(i), row.get("C" + (i + 1))));
            }
            if (keyValues != null) {
                keyValues.add(row.get("CKEY"));
            }
            objects.add(object);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                loadEntries(objects, (EntryProp) property, loadReferenceData);
            } else if (property instanceof BasedataProp) {
                loadReferences(objects, (BasedataProp) property, loadReferenceData);
            }
        }
        return objects;
    }

    private static void loadEntries(List<DynamicObject> parents, EntryProp property, boolean loadReferenceData) {
        EntryType entryType = (EntryType) property.getItemType();
        Map<String, DynamicObject> byPk = new LinkedHashMap<>();
        for (DynamicObject parent : parents) {
            byPk.put(String.valueOf(parent.getPkValue()), parent);
        }
        List<Object> parentPks = new ArrayList<>();
        List<DynamicObject> rows = loadRows(entryType, entryType.getParentColumn(), pksOf(parents), loadReferenceData, parentPks);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject parent = byPk.get(String.valueOf(parentPks.get(i)));
            if (parent != null) {
                parent.getDynamicObjectCollection(property).add(rows.get(i));
            }
        }
    }

    private static List<Object> pksOf(List<DynamicObject> objects) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject object : objects) {
            pks.add(object.getPkValue());
        }
        return pks;
    }

    /** Replaces each reference's stored pk by the referenced object (a pk-only one when not loaded). */
    private static void loadReferences(List<DynamicObject> objects, BasedataProp property, boolean loadReferenceData) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject object : objects) {
            Object pk = object.get(property);
            if (!isEmptyPk(pk) && !pks.contains(pk)) {
                pks.add(pk);
            }
        }
        Map<String, DynamicObject> referenced = new HashMap<>();
        MainEntityType refType = referencedType(property);
        if (loadReferenceData && refType != null && !pks.isEmpty()) {
            for (DynamicObject row : loadRows(refType, null, pks, false, null)) {
                referenced.put(String.valueOf(row.getPkValue()), row);
            }
        }
        for (DynamicObject object : objects) {
            Object pk = object.get(property);
            if (isEmptyPk(pk)) {
                object.set(property, null);
                continue;
            }
            DynamicObject reference = referenced.get(String.valueOf(pk));
            if (reference == null) {
                reference = new DynamicObject(refType != null ? refType : pkOnlyType(property.getBaseEntityId()));
                reference.set(reference.getDataEntityType().getPrimaryKey(), pk);
            }
            object.set(property, reference);
        }
    }

    /** Null, blank and 0 stand for no reference. */
    private static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk.toString().trim()) || "0".equals(pk.toString());
    }

    private static MainEntityType referencedType(BasedataProp property) {
        try {
            return (MainEntityType) property.getComplexType();
        } catch (KDException notDefined) {
            return null;
        }
    }

    private static DynamicObjectType pkOnlyType(String entityName) {
        MainEntityType type = new MainEntityType(entityName);
        LongProp pk = new LongProp();
        pk.setName("id");
        pk.setPrimaryKey(true);
        type.registerProperty(pk);
        return type;
    }
}
