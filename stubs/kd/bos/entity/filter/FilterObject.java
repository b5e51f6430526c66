// Stand-in for the platform's filter object: the registered filter fields and the filter rows, built into query conditions.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;

public class FilterObject {

    private Map<String, FilterField> allFilterFields = new HashMap<>();
    private List<FilterRow> filterRows = new ArrayList<>();
    private FilterMetadata filterMetaData;
    private boolean checkInput;
    private FilterResult filterResult = new FilterResult(null, null);
    private MainEntityType mainType;

    public FilterObject() {
    }

    /** A filter object whose field names not registered are resolved on that entity. */
    public FilterObject(MainEntityType mainType) {
        this.mainType = mainType;
    }

    /** The user service the rows' user variables (current user ...) are resolved with, or null. */
    private IUserService userService;

    public IUserService getUserService() {
        return userService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    /** The entity field names not registered are resolved on. */
    public void setDataType(MainEntityType mainType) {
        this.mainType = mainType;
    }

    /** The entity the fields belong to: the one given, else that of a registered field, else null. */
    public MainEntityType getMainType() {
        if (mainType == null) {
            for (FilterField field : allFilterFields.values()) {
                if (field != null && field.getMainType() != null) {
                    return field.getMainType();
                }
            }
        }
        return mainType;
    }

    /** Registers the field under its field name (a null field is ignored). */
    public void addField(FilterField filterField) {
        if (filterField != null) {
            allFilterFields.put(filterField.getFieldName(), filterField);
        }
    }

    /** The fields the rows may name, by field name. */
    public Map<String, FilterField> getAllFilterFields() {
        return allFilterFields;
    }

    public List<FilterRow> getFilterRows() {
        return filterRows;
    }

    public void clearFilterRow() {
        filterRows.clear();
        filterResult = new FilterResult(null, null);
    }

    public FilterMetadata getFilterMetaData() {
        return filterMetaData;
    }

    public void setFilterMetaData(FilterMetadata filterMetaData) {
        this.filterMetaData = filterMetaData;
    }

    public boolean isCheckInput() {
        return checkInput;
    }

    /** With input checking on, rows lacking the values their compare type needs are left out. */
    public void setCheckInput(boolean checkInput) {
        this.checkInput = checkInput;
    }

    /** The result of the last {@link #buildFilter()}. */
    public FilterResult getFilterResult() {
        return filterResult;
    }

    /** The full names of the rows' fields, each once. */
    public List<String> getSelectFields() {
        List<String> fields = new ArrayList<>();
        for (FilterRow row : filterRows) {
            String name = row.getFilterField().getFullFieldName();
            if (!fields.contains(name)) {
                fields.add(name);
            }
        }
        return fields;
    }

    /** The full names of the fields of rows whose compare type takes no value ("is null", "today" ...). */
    public List<String> getSelectFieldsWithNotCompare() {
        List<String> fields = new ArrayList<>();
        for (FilterRow row : filterRows) {
            String name = row.getFilterField().getFullFieldName();
            if (row.getCompareType() != null && !row.getCompareType().isNeedInput() && !fields.contains(name)) {
                fields.add(name);
            }
        }
        return fields;
    }

    /**
     * Builds the rows into conditions: each row's brackets and its logic to the next row are kept,
     * AND binding before OR. Rows not to be parsed (and, with input checking, rows lacking values)
     * count as true.
     */
    public void buildFilter() {
        List<Object> tokens = new ArrayList<>();
        boolean onlyAnd = true;
        List<QFilter> rowFilters = new ArrayList<>();
        for (int i = 0; i < filterRows.size(); i++) {
            FilterRow row = filterRows.get(i);
            for (char ch : row.getLeftBracket().toCharArray()) {
                if (ch == '(') {
                    tokens.add("(");
                    onlyAnd = false;
                }
            }
            boolean parsed = row.isNeedParse() && row.getCompareType() != null && (!checkInput || row.isValid());
            QFilter filter = parsed ? row.toQFilter() : null;
            if (filter != null) {
                rowFilters.add(filter);
            }
            tokens.add(filter != null ? filter : Boolean.TRUE);
            for (char ch : row.getRightBracket().toCharArray()) {
                if (ch == ')') {
                    tokens.add(")");
                    onlyAnd = false;
                }
            }
            if (i < filterRows.size() - 1) {
                boolean or = row.getLogic() == FilterRow.LOGIC_OR;
                tokens.add(or ? "or" : "and");
                onlyAnd &= !or;
            }
        }
        Object combined = tokens.isEmpty() ? Boolean.TRUE : evaluate(tokens);
        QFilter qFilter = combined instanceof QFilter ? (QFilter) combined : null;
        List<QFilter> qFilters = new ArrayList<>();
        if (onlyAnd) {
            // Each row's own condition again, as the combined one holds them joined.
            for (FilterRow row : filterRows) {
                if (row.isNeedParse() && row.getCompareType() != null && (!checkInput || row.isValid())) {
                    qFilters.add(row.toQFilter());
                }
            }
        } else if (qFilter != null) {
            // A separate copy, so a caller joining to one does not change the other.
            qFilters.add(rebuild(tokens));
        }
        filterResult = new FilterResult(qFilter, qFilters);
    }

    private QFilter rebuild(List<Object> tokens) {
        Object result = evaluate(tokens);
        return result instanceof QFilter ? (QFilter) result : null;
    }

    /** Shunting-yard over operands (QFilter or TRUE), "and", "or", "(" and ")"; unmatched brackets are ignored. */
    private static Object evaluate(List<Object> tokens) {
        Deque<Object> operands = new ArrayDeque<>();
        Deque<String> operators = new ArrayDeque<>();
        for (Object token : tokens) {
            if (token instanceof QFilter) {
                operands.push(copy((QFilter) token));
            } else if (token == Boolean.TRUE) {
                operands.push(Boolean.TRUE);
            } else if ("(".equals(token)) {
                operators.push("(");
            } else if (")".equals(token)) {
                while (!operators.isEmpty() && !"(".equals(operators.peek())) {
                    apply(operands, operators.pop());
                }
                if (!operators.isEmpty()) {
                    operators.pop();
                }
            } else {
                String op = (String) token;
                while (!operators.isEmpty() && !"(".equals(operators.peek()) && precedence(operators.peek()) >= precedence(op)) {
                    apply(operands, operators.pop());
                }
                operators.push(op);
            }
        }
        while (!operators.isEmpty()) {
            String op = operators.pop();
            if (!"(".equals(op)) {
                apply(operands, op);
            }
        }
        return operands.isEmpty() ? Boolean.TRUE : operands.pop();
    }

    private static int precedence(String op) {
        return "and".equals(op) ? 2 : 1;
    }

    private static void apply(Deque<Object> operands, String op) {
        if (operands.size() < 2) {
            return;
        }
        Object right = operands.pop();
        Object left = operands.pop();
        if ("and".equals(op)) {
            if (left == Boolean.TRUE) {
                operands.push(right);
            } else if (right == Boolean.TRUE) {
                operands.push(left);
            } else {
                operands.push(((QFilter) left).and((QFilter) right));
            }
        } else {
            // TRUE or anything is TRUE.
            if (left == Boolean.TRUE || right == Boolean.TRUE) {
                operands.push(Boolean.TRUE);
            } else {
                operands.push(((QFilter) left).or((QFilter) right));
            }
        }
    }

    /** A copy of the filter with its joined filters, so joining does not change the row's own filter. */
    private static QFilter copy(QFilter filter) {
        QFilter copy = new QFilter(filter.getProperty(), filter.getCP(), filter.getValue());
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            if ("OR".equals(nest.getOp())) {
                copy.or(copy(nest.getFilter()));
            } else {
                copy.and(copy(nest.getFilter()));
            }
        }
        return copy;
    }
}
