// Stand-in for the platform's query filter: field, compare operator and value, with and/or nests.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The compare operator of a filter made by {@link #of}: the property is an expression. */
    public static final String EXPRESSION = "expression";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    /**
     * A filter "property cp value". cp is one of =, !=, <>, >, >=, <, <=, like, not like, in,
     * not in, is null, is not null, ftlike (contains); "in" takes an array or a collection.
     */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = normalize(value);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Collection || (value != null && value.getClass().isArray())) {
            ArrayList<Object> list = new ArrayList<>();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    list.add(normalize(item));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    list.add(normalize(Array.get(value, i)));
                }
            }
            return list;
        }
        return value;
    }

    /** A filter from an expression over field keys with ? placeholders, e.g. "billno = ? and qty > ?". */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, EXPRESSION, params == null ? new Object[0] : params);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    /** The value; an "in" filter's values as a list, an expression's parameters as a list. */
    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** The filters joined to this one, in order; with recursive, also those joined to them. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            if (recursive) {
                all.addAll(nest.getFilter().getNests(true));
            }
        }
        return all;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String toSerializedString() {
        return SerializationUtils.serializeToBase64(this);
    }

    public static QFilter fromSerializedString(String text) {
        return text == null || text.isEmpty() ? null : (QFilter) SerializationUtils.deSerializeFromBase64(text);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (EXPRESSION.equals(cp)) {
            text.append(property);
        } else {
            text.append(property).append(' ').append(cp);
            if (!cp.startsWith("is ")) {
                text.append(' ').append(value instanceof String ? "'" + value + "'" : value);
            }
        }
        for (QFilterNest nest : nests) {
            text.insert(0, '(').append(' ').append(nest.getOp()).append(' ').append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    /** A filter joined to another by AND or OR. */
    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        /** "AND" or "OR". */
        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /**
     * A full-text search: a field matching a value, over every pair of field and value (ORed);
     * with exact a field equals the value, else it contains it. Null without values or fields.
     */
    public static QFilter ftlike(boolean exact, String[] values, String[] fields) {
        QFilter filter = null;
        for (String field : fields) {
            for (String value : values) {
                QFilter one = exact ? new QFilter(field, "=", value) : new QFilter(field, "ftlike", value);
                filter = filter == null ? one : filter.or(one);
            }
        }
        return filter;
    }

    /** A full-text search of the text over the fields (ORed, each containing it); null for a blank text. */
    public static QFilter ftlike(String value, String... fields) {
        return value == null || value.isEmpty() ? null : ftlike(false, new String[] {value}, fields);
    }
}
