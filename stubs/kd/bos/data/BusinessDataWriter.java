// Stand-in for the platform's business data writer: saves entities (insert or update by pk) with their entries.
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.ClassDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.sequence.SequenceReader;

public class BusinessDataWriter {

    private BusinessDataWriter() {
    }

    /**
     * Saves each object: a row whose pk is empty gets a new pk and is inserted, else its row is
     * updated (inserted when missing); its entry rows are replaced by the ones it holds.
     */
    public static void save(IDataEntityType type, Object[] dataEntities) {
        if (type instanceof ClassDataEntityType) {
            saveBeans((ClassDataEntityType) type, dataEntities);
            return;
        }
        for (Object dataEntity : dataEntities) {
            saveRow((EntityType) type, (DynamicObject) dataEntity, null, null);
        }
    }

    /** Deletes the rows of those pks and their entry rows. */
    public static void delete(IDataEntityType type, Object[] pks) {
        if (type instanceof ClassDataEntityType) {
            delete(EntityMetadataCache.getDataEntityType(type.getName()), pks);
            return;
        }
        EntityType entityType = (EntityType) type;
        List<Object> keys = new ArrayList<>();
        for (Object pk : pks) {
            keys.add(pk);
        }
        deleteEntries(entityType, keys);
        deleteWhere(entityType, entityType.getPrimaryKey().getAlias(), keys);
    }

    /**
     * Saves objects of a data class as rows of the entity its type names: each field of the entity
     * takes the bean property of the same name (any case); a new pk is written back to the bean.
     */
    private static void saveBeans(ClassDataEntityType beanType, Object[] beans) {
        EntityType entityType = EntityMetadataCache.getDataEntityType(beanType.getName());
        for (Object bean : beans) {
            DynamicObject row = new DynamicObject(entityType);
            for (IDataEntityProperty property : entityType.getProperties()) {
                IDataEntityProperty beanProperty = beanType.getProperties().get(property.getName());
                if (beanProperty != null && !(property instanceof EntryProp)) {
                    row.set(property, beanProperty.getValue(bean));
                }
            }
            saveRow(entityType, row, null, null);
            IDataEntityProperty beanPk = beanType.getProperties().get(entityType.getPrimaryKey().getName());
            if (beanPk != null) {
                beanPk.setValue(bean, row.getPkValue());
            }
        }
    }

    private static void saveRow(EntityType type, DynamicObject object, String parentColumn, Object parentPk) {
        ISimpleProperty pk = type.getPrimaryKey();
        Object pkValue = object.getPkValue();
        if (pkValue == null || "".equals(pkValue.toString().trim()) || "0".equals(pkValue.toString())) {
            pkValue = newPk(type);
            object.set(pk, pkValue);
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (property != pk && property.getAlias() != null && !property.getAlias().isEmpty()) {
                columns.add(property.getAlias());
                values.add(EntitySql.toDb(property, object.get(property)));
            }
        }
        if (parentColumn != null) {
            columns.add(parentColumn);
            values.add(parentPk);
        }
        DBRoute route = DBRoute.of(type.getName());
        String table = type.getAlias();
        List<Map<String, Object>> found = DB.query(route, "select count(*) as c from " + table + " where " + pk.getAlias() + " = ?",
                new Object[] {pkValue}, DB::readRows);
        StringBuilder sql = new StringBuilder();
        if (((Number) found.get(0).get("C")).intValue() == 0) {
            columns.add(0, pk.getAlias());
            values.add(0, pkValue);
            sql.append("insert into ").append(table).append(" (").append(String.join(", ", columns)).append(") values (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            DB.execute(route, sql.append(')').toString(), values.toArray());
        } else if (!columns.isEmpty()) {
            sql.append("update ").append(table).append(" set ");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(columns.get(i)).append(" = ?");
            }
            sql.append(" where ").append(pk.getAlias()).append(" = ?");
            values.add(pkValue);
            DB.execute(route, sql.toString(), values.toArray());
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntryType entryType = (EntryType) ((EntryProp) property).getItemType();
                List<Object> parentKeys = new ArrayList<>();
                parentKeys.add(pkValue);
                // Here every entry row of the object is deleted and then inserted again, so each
                // save rewrites all of them, whereas the platform's writer compares with the pk
                // snapshot and only deletes the entry rows that were removed.
                deleteEntryRows(entryType, parentKeys);
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property);
                IDataEntityProperty seq = entryType.getProperty("seq");
                for (int i = 0; i < rows.size(); i++) {
                    if (seq != null && rows.get(i).getInt(seq) == 0) {
                        rows.get(i).set(seq, i + 1);
                    }
                    saveRow(entryType, rows.get(i), entryType.getParentColumn(), pkValue);
                }
            }
        }
    }

    /** A new pk: the table's largest long pk + 1, or a new text id not in use. */
    private static Object newPk(EntityType type) {
        ISimpleProperty pk = type.getPrimaryKey();
        DBRoute route = DBRoute.of(type.getName());
        // In this stub a new long pk is the table's largest pk plus one, read with a query,
        // whereas the platform takes long ids from its own id generator.
        if (pk instanceof LongProp) {
            List<Map<String, Object>> rows = DB.query(route, "select max(" + pk.getAlias() + ") as c from " + type.getAlias(), null, DB::readRows);
            Object max = rows.get(0).get("C");
            return max == null ? 1L : ((Number) max).longValue() + 1;
        }
        while (true) {
            String id = SequenceReader.getStringSequence(1)[0];
            List<Map<String, Object>> rows = DB.query(route, "select count(*) as c from " + type.getAlias() + " where " + pk.getAlias() + " = ?",
                    new Object[] {id}, DB::readRows);
            if (((Number) rows.get(0).get("C")).intValue() == 0) {
                return id;
            }
        }
    }

    /** Deletes the entry rows (and theirs) of the rows of those pks. */
    private static void deleteEntries(EntityType type, List<Object> pks) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                deleteEntryRows((EntryType) ((EntryProp) property).getItemType(), pks);
            }
        }
    }

    private static void deleteEntryRows(EntryType entryType, List<Object> parentPks) {
        if (parentPks.isEmpty()) {
            return;
        }
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < parentPks.size(); i++) {
            in.append(i == 0 ? "?" : ", ?");
        }
        List<Object> entryPks = new ArrayList<>();
        String pkColumn = entryType.getPrimaryKey().getAlias();
        for (Map<String, Object> row : DB.query(DBRoute.of(entryType.getName()), "select " + pkColumn + " as c from " + entryType.getAlias()
                + " where " + entryType.getParentColumn() + " in (" + in + ")", parentPks.toArray(), DB::readRows)) {
            entryPks.add(row.get("C"));
        }
        deleteEntries(entryType, entryPks);
        deleteWhere(entryType, entryType.getParentColumn(), parentPks);
    }

    private static void deleteWhere(EntityType type, String column, List<Object> keys) {
        if (keys.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("delete from ").append(type.getAlias()).append(" where ").append(column).append(" in (");
        for (int i = 0; i < keys.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        DB.execute(DBRoute.of(type.getName()), sql.append(')').toString(), keys.toArray());
    }
}
