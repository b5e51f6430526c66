// Stand-in for the platform's ORM query translation: field keys and QFilters to parameterised SQL over an entity's tables.
package kd.bos.orm.impl;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QFilter;

/**
 * One query over a main entity: the main table is t0, entries and referenced basedata join in
 * (left joins) as field keys need them: "billno", "customer" (the reference's pk),
 * "customer.name", "entryentity.qty" or just "qty" (an entry field), "entryentity.id".
 */
public class EntitySql {

    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("and", "or", "not", "in", "like",
            "is", "null", "between", "exists", "true", "false", "asc", "desc", "escape"));
    private static final Pattern SELECT_ALIAS = Pattern.compile("(?i)^(.+?)\\s+(?:as\\s+)?([A-Za-z_][\\w]*)$");

    private final MainEntityType mainType;
    private final StringBuilder joins = new StringBuilder();
    private final Map<String, String> joinAliases = new HashMap<>();
    private final List<String> entryAliases = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();

    public EntitySql(MainEntityType mainType) {
        this.mainType = mainType;
    }

    /** A field key resolved to its column, with the property that gives the value its type. */
    public static class Column {
        final String sql;
        final IDataEntityProperty property;

        Column(String sql, IDataEntityProperty property) {
            this.sql = sql;
            this.property = property;
        }
    }

    /** The rows of "select fields where filters order by orderBy", rows start..start+limit (limit < 0: all). */
    public DynamicObjectCollection query(String selectFields, QFilter[] filters, String orderBy, int start, int limit) {
        Map<String, Column> columns = select(selectFields);
        String where = where(filters);
        String order = orderBy(orderBy);
        StringBuilder sql = new StringBuilder("select ");
        int index = 0;
        for (Column column : columns.values()) {
            sql.append(index == 0 ? "" : ", ").append(column.sql).append(" as c").append(index++);
        }
        sql.append(from()).append(where).append(order);
        if (start > 0 || limit >= 0) {
            sql.append(" offset ? rows");
            params.add(Math.max(start, 0));
            if (limit >= 0) {
                sql.append(" fetch next ? rows only");
                params.add(limit);
            }
        }
        DynamicObjectType type = new DynamicObjectType(mainType.getName());
        for (Map.Entry<String, Column> entry : columns.entrySet()) {
            IDataEntityProperty property = entry.getValue().property;
            DynamicSimpleProperty resultProperty = new DynamicSimpleProperty(entry.getKey(), valueClass(property));
            resultProperty.setDisplayName(property.getDisplayName());
            type.registerProperty(resultProperty);
            // a row holding the entity's pk answers it as its own pk
            if (property == mainType.getPrimaryKey() && entry.getKey().equalsIgnoreCase(property.getName())) {
                type.setPrimaryKey(resultProperty);
            }
        }
        List<Map<String, Object>> rows = DB.query(DBRoute.of(mainType.getName()), sql.toString(), params.toArray(), DB::readRows);
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        List<Column> columnList = new ArrayList<>(columns.values());
        for (Map<String, Object> row : rows) {
            DynamicObject item = new DynamicObject(type);
            for (int i = 0; i < columnList.size(); i++) {
                item.set(type.getProperties().get(i), fromDb(columnList.get(i).property, row.get("C" + i)));
            }
            result.add(item);
        }
        return result;
    }

    /** The number of rows the query gives (joined entry rows count), or of distinct main rows. */
    public int count(String selectFields, QFilter[] filters, boolean distinctMainRows) {
        select(selectFields);
        String where = where(filters);
        String pk = "t0." + mainType.getPrimaryKey().getAlias();
        String sql = "select count(" + (distinctMainRows ? "distinct " + pk : "*") + ") as c0" + from() + where;
        List<Map<String, Object>> rows = DB.query(DBRoute.of(mainType.getName()), sql, params.toArray(), DB::readRows);
        return ((Number) rows.get(0).get("C0")).intValue();
    }

    /** The sums of the fields over the rows of the query. */
    public Map<String, BigDecimal> sum(String selectFields, List<String> sumFields, QFilter[] filters) {
        select(selectFields);
        List<Column> columns = new ArrayList<>();
        for (String field : sumFields) {
            columns.add(resolve(field));
        }
        String where = where(filters);
        StringBuilder sql = new StringBuilder("select ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append("sum(").append(columns.get(i).sql).append(") as c").append(i);
        }
        sql.append(from()).append(where);
        Map<String, Object> row = DB.query(DBRoute.of(mainType.getName()), sql.toString(), params.toArray(), DB::readRows).get(0);
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        for (int i = 0; i < columns.size(); i++) {
            Object value = row.get("C" + i);
            sums.put(sumFields.get(i), value == null ? BigDecimal.ZERO : new BigDecimal(value.toString()));
        }
        return sums;
    }

    private String from() {
        return " from " + mainType.getAlias() + " t0" + joins;
    }

    /** The select list "key [as alias], ..." resolved, by result name. */
    private Map<String, Column> select(String selectFields) {
        Map<String, Column> columns = new LinkedHashMap<>();
        if (selectFields == null || selectFields.trim().isEmpty()) {
            return columns;
        }
        for (String item : selectFields.split(",")) {
            String field = item.trim();
            if (field.isEmpty()) {
                continue;
            }
            String name = field;
            Matcher matcher = SELECT_ALIAS.matcher(field);
            if (matcher.matches()) {
                field = matcher.group(1).trim();
                name = matcher.group(2);
            }
            columns.put(name, resolve(field));
        }
        return columns;
    }

    /** The column of a field key, adding the joins it needs. */
    public Column resolve(String key) {
        String[] parts = key.trim().split("\\.");
        EntityType type = mainType;
        String alias = "t0";
        String path = "";
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            boolean last = i == parts.length - 1;
            ISimpleProperty pk = type.getPrimaryKey();
            if (pk.getName().equalsIgnoreCase(part) && last) {
                return new Column(alias + "." + pk.getAlias(), pk);
            }
            IDataEntityProperty property = type.getProperty(part);
            if (property == null && i == 0) {
                // A field of an entry named without its entry: join the entries down to it.
                List<EntryProp> entries = new ArrayList<>();
                if (findEntryPath(type, part, entries)) {
                    for (EntryProp entry : entries) {
                        alias = joinEntry(path + entry.getName(), (EntryType) entry.getItemType(), alias, type);
                        path = path + entry.getName() + ".";
                        type = (EntityType) entry.getItemType();
                    }
                    property = type.getProperty(part);
                }
            }
            if (property == null) {
                throw new IllegalArgumentException("The entity " + mainType.getName() + " has no field " + key);
            }
            if (property instanceof EntryProp) {
                EntryType entryType = (EntryType) ((EntryProp) property).getItemType();
                alias = joinEntry(path + part, entryType, alias, type);
                path = path + part + ".";
                type = entryType;
                if (last) {
                    return new Column(alias + "." + entryType.getPrimaryKey().getAlias(), entryType.getPrimaryKey());
                }
                continue;
            }
            if (property instanceof BasedataProp) {
                String foreignKey = alias + "." + property.getAlias();
                MainEntityType refType = (MainEntityType) ((BasedataProp) property).getComplexType();
                if (last) {
                    return new Column(foreignKey, property);
                }
                if (i + 1 == parts.length - 1 && refType.getPrimaryKey().getName().equalsIgnoreCase(parts[i + 1])) {
                    return new Column(foreignKey, refType.getPrimaryKey());
                }
                String joinKey = path + part;
                alias = joinAliases.get(joinKey);
                if (alias == null) {
                    alias = "t" + (joinAliases.size() + 1);
                    joinAliases.put(joinKey, alias);
                    joins.append(" left join ").append(refType.getAlias()).append(' ').append(alias).append(" on ")
                            .append(alias).append('.').append(refType.getPrimaryKey().getAlias()).append(" = ").append(foreignKey);
                }
                path = path + part + ".";
                type = refType;
                continue;
            }
            if (!last || property.getAlias() == null || property.getAlias().isEmpty()) {
                throw new IllegalArgumentException("The field " + key + " of " + mainType.getName() + " is not a stored field");
            }
            return new Column(alias + "." + property.getAlias(), property);
        }
        throw new IllegalArgumentException("Empty field key");
    }

    private String joinEntry(String joinKey, EntryType entryType, String parentAlias, EntityType parentType) {
        String alias = joinAliases.get(joinKey);
        if (alias == null) {
            alias = "t" + (joinAliases.size() + 1);
            joinAliases.put(joinKey, alias);
            entryAliases.add(alias + "." + entryType.getPrimaryKey().getAlias());
            joins.append(" left join ").append(entryType.getAlias()).append(' ').append(alias).append(" on ")
                    .append(alias).append('.').append(entryType.getParentColumn()).append(" = ")
                    .append(parentAlias).append('.').append(parentType.getPrimaryKey().getAlias());
        }
        return alias;
    }

    private static boolean findEntryPath(EntityType type, String field, List<EntryProp> path) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType entryType = (EntityType) ((EntryProp) property).getItemType();
                path.add((EntryProp) property);
                if (entryType.getProperty(field) != null || findEntryPath(entryType, field, path)) {
                    return true;
                }
                path.remove(path.size() - 1);
            }
        }
        return false;
    }

    /** " where ..." for the filters (all must hold), or "". */
    private String where(QFilter[] filters) {
        StringBuilder sql = new StringBuilder();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    sql.append(sql.length() == 0 ? " where " : " and ").append(condition(filter));
                }
            }
        }
        return sql.toString();
    }

    private String condition(QFilter filter) {
        String sql = QFilter.EXPRESSION.equals(filter.getCP()) ? expression(filter.getProperty(), (List<?>) filter.getValue())
                : compare(filter);
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            sql = "(" + sql + " " + nest.getOp() + " " + condition(nest.getFilter()) + ")";
        }
        return sql;
    }

    private String compare(QFilter filter) {
        String property = filter.getProperty().trim();
        Column column = property.matches("-?\\d+") ? new Column(property, null) : resolve(property);
        Object value = filter.getValue();
        String cp = filter.getCP();
        switch (cp) {
            case "=":
                return value == null ? column.sql + " is null" : binary(column, "=", value);
            case "!=":
            case "<>":
                return value == null ? column.sql + " is not null" : binary(column, "<>", value);
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "like":
            case "not like":
                return binary(column, cp, value);
            case "ftlike":
            case "match":
                return binary(column, "like", "%" + value + "%");
            case "in":
            case "not in":
                List<?> values = value instanceof List ? (List<?>) value : Arrays.asList(value);
                if (values.isEmpty()) {
                    return "in".equals(cp) ? "1 = 0" : "1 = 1";
                }
                StringBuilder sql = new StringBuilder(column.sql).append(' ').append(cp).append(" (");
                for (int i = 0; i < values.size(); i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                    params.add(toDb(column.property, values.get(i)));
                }
                return sql.append(')').toString();
            case "is null":
            case "is not null":
                return column.sql + " " + cp;
            default:
                throw new IllegalArgumentException("Unknown compare operator " + cp + " in the filter on " + property);
        }
    }

    private String binary(Column column, String op, Object value) {
        params.add(toDb(column.property, value));
        return column.sql + " " + op + " ?";
    }

    /** An expression over field keys: each key becomes its column, each ? takes the next parameter. */
    private String expression(String text, List<?> values) {
        StringBuilder sql = new StringBuilder();
        Column lastColumn = null;
        int next = 0;
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            if (ch == '\'') {
                int end = i + 1;
                while (end < text.length() && (text.charAt(end) != '\'' || (end + 1 < text.length() && text.charAt(end + 1) == '\''))) {
                    end += text.charAt(end) == '\'' ? 2 : 1;
                }
                sql.append(text, i, Math.min(end + 1, text.length()));
                i = end + 1;
            } else if (Character.isLetter(ch) || ch == '_') {
                int end = i;
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || text.charAt(end) == '.')) {
                    end++;
                }
                String word = text.substring(i, end);
                int after = end;
                while (after < text.length() && text.charAt(after) == ' ') {
                    after++;
                }
                if (KEYWORDS.contains(word.toLowerCase()) || (after < text.length() && text.charAt(after) == '(')) {
                    sql.append(word);
                } else {
                    lastColumn = resolve(word);
                    sql.append(lastColumn.sql);
                }
                i = end;
            } else if (ch == '?') {
                sql.append('?');
                params.add(toDb(lastColumn == null ? null : lastColumn.property, values.get(next++)));
                i++;
            } else {
                sql.append(ch);
                i++;
            }
        }
        return "(" + sql + ")";
    }

    /** " order by ..." for "key [asc|desc], ...", else by the main pk and the joined entries' pks. */
    private String orderBy(String orderBy) {
        StringBuilder sql = new StringBuilder();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String item : orderBy.split(",")) {
                String[] words = item.trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                String direction = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? " desc" : "";
                sql.append(sql.length() == 0 ? " order by " : ", ").append(resolve(words[0]).sql).append(direction);
            }
        }
        sql.append(sql.length() == 0 ? " order by " : ", ").append("t0.").append(mainType.getPrimaryKey().getAlias());
        for (String entryPk : entryAliases) {
            sql.append(", ").append(entryPk);
        }
        return sql.toString();
    }

    /** The Java type a property's values are read as. */
    static Class<?> valueClass(IDataEntityProperty property) {
        return property == null || property instanceof BasedataProp ? Object.class : property.getPropertyType();
    }

    /** A value as the column stores it: booleans as '1'/'0', references as their pk. */
    public static Object toDb(IDataEntityProperty property, Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (property instanceof BooleanProp && value != null) {
            boolean flag = value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
            return flag ? "1" : "0";
        }
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    /** A column value as the property holds it. */
    public static Object fromDb(IDataEntityProperty property, Object value) {
        if (value == null) {
            return property instanceof BooleanProp ? Boolean.FALSE : null;
        }
        if (property instanceof BooleanProp) {
            return value instanceof Boolean ? value : "1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim());
        }
        if (property instanceof LongProp || (property instanceof BasedataProp && value instanceof Number)) {
            return ((Number) value).longValue();
        }
        if (property instanceof IntegerProp) {
            return ((Number) value).intValue();
        }
        if (property instanceof DecimalProp) {
            return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
        }
        if (value instanceof Timestamp) {
            return new Date(((Timestamp) value).getTime());
        }
        return value;
    }
}
