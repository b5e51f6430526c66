// Stand-in for the platform's filter builder: turns filter rows (client rows or a configured condition) into query conditions.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;

/**
 * Client rows are maps of lists: "FieldName", "Compare" (compare type ids), "Value", "Left" and
 * "Right" (brackets) and "Logic" ("0" and, "1" or: the logic to the next row).
 */
public class FilterBuilder {

    private final MainEntityType mainType;
    private final FilterObject filterObject;
    private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();
    private boolean containMainOrg;
    private boolean mainOrgNoLimit;
    private boolean containBillStatus;
    private boolean containUsedStatus;

    public FilterBuilder(MainEntityType mainType, FilterObject filterObject) {
        this.mainType = mainType;
        this.filterObject = filterObject;
    }

    /** A builder of a configured condition on the entity. */
    public FilterBuilder(MainEntityType mainType, FilterCondition filterCondition) {
        this(mainType, filterCondition, null);
    }

    /** As the two-argument form; the model is the form's data (the stand-in's conditions hold no variables of it). */
    public FilterBuilder(MainEntityType mainType, FilterCondition filterCondition, IDataModel model) {
        this(mainType, new FilterObject(mainType));
        filterObject.setFilterMetaData(FilterMetadata.get());
        List<Map<String, List<Object>>> rows = new ArrayList<>();
        if (filterCondition != null) {
            for (SimpleFilterRow row : filterCondition.getFilterRow()) {
                Map<String, List<Object>> map = new HashMap<>();
                map.put("FieldName", listOf(row.getFieldName()));
                map.put("Compare", listOf(row.getCompareType()));
                map.put("Value", new ArrayList<>(row.getValue()));
                map.put("Left", listOf(row.getLeftBracket()));
                map.put("Right", listOf(row.getRightBracket()));
                map.put("Logic", listOf(row.getLogic()));
                rows.add(map);
            }
        }
        setSchemeSetting(rows, true);
    }

    private static List<Object> listOf(Object value) {
        List<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap == null ? new HashMap<>() : fieldCompareTypeMap;
    }

    /**
     * Makes the filter object's rows from the client rows (replacing its rows when clearRows),
     * and notes whether they hold the main org (and whether it has no value), the bill status and
     * the enable field. Rows of unknown fields or compare types are left out.
     */
    public void setSchemeSetting(List<Map<String, List<Object>>> rows, boolean clearRows) {
        if (clearRows) {
            filterObject.getFilterRows().clear();
        }
        containMainOrg = false;
        mainOrgNoLimit = false;
        containBillStatus = false;
        containUsedStatus = false;
        if (rows == null) {
            return;
        }
        MainOrgProp mainOrgProp = mainType instanceof BillEntityType ? ((BillEntityType) mainType).getMainOrgProperty() : null;
        String billStatus = mainType instanceof BillEntityType ? ((BillEntityType) mainType).getBillStatus() : null;
        for (Map<String, List<Object>> row : rows) {
            List<Object> names = row.get("FieldName");
            if (names == null || names.isEmpty() || names.get(0) == null) {
                continue;
            }
            String fieldName = names.get(0).toString();
            FilterField filterField = getFilterField(filterObject, fieldName);
            if (filterField == null) {
                continue;
            }
            List<String> values = FilterUtil.getValidValues(row.get("Value"));
            List<String> compares = FilterUtil.getValidValues(row.get("Compare"));
            CompareType compareType = compares.isEmpty()
                    ? (values.size() > 1 ? filterField.getDefaultMultiCompareType() : filterField.getDefaultCompareType())
                    : getCompareType(fieldName, filterField, compares.get(0), fieldCompareTypeMap);
            if (compareType == null) {
                continue;
            }
            IDataEntityProperty src = filterField.getSrcFieldProp();
            if (mainOrgProp != null && src != null && mainOrgProp.getName().equalsIgnoreCase(src.getName())) {
                containMainOrg = true;
                mainOrgNoLimit |= values.isEmpty();
            }
            if (src instanceof BillStatusProp || billStatus != null && src != null && billStatus.equalsIgnoreCase(src.getName())) {
                containBillStatus = true;
            }
            if (mainType instanceof BillEntityType && src != null && "enable".equalsIgnoreCase(src.getName())) {
                containUsedStatus = true;
            }
            FilterRow filterRow = new FilterRow(mainType, filterObject, filterField, first(row.get("Left"), ""), compareType, values,
                    first(row.get("Right"), ""), getFiledLogic(first(row.get("Logic"), "0")));
            // The builder's rows (scheme, nlp, header, a list's own conditions) give the values as written;
            // only the common panel's rows (FilterModel) give a base data field's picked pks.
            filterRow.setValueAsText(true);
            List<FilterRow> split = convertIsNullFilterRow(filterRow, filterObject, filterField);
            filterObject.getFilterRows().addAll(split.isEmpty() ? java.util.Collections.singletonList(filterRow) : split);
        }
    }

    private static String first(List<Object> list, String defaultValue) {
        return list == null || list.isEmpty() || list.get(0) == null ? defaultValue : list.get(0).toString();
    }

    public boolean isContainMainOrg() {
        return containMainOrg;
    }

    public boolean isMainOrgNoLimit() {
        return mainOrgNoLimit;
    }

    public boolean isContainBillStatus() {
        return containBillStatus;
    }

    public boolean isContainUsedStatus() {
        return containUsedStatus;
    }

    /** Builds the filter object's rows (see {@link FilterObject#buildFilter()}). */
    public void buildFilter() {
        filterObject.setCheckInput(true);
        filterObject.buildFilter();
    }

    /** The rows as one condition, null when there is none. */
    public QFilter getQFilter() {
        return filterObject.getFilterResult().getQFilter();
    }

    public List<QFilter> getQFilters() {
        return filterObject.getFilterResult().getQFilters();
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    /**
     * The registered field of that name; a name not registered is resolved on the filter object's
     * entity and registered. Null when it cannot be resolved.
     */
    public static FilterField getFilterField(FilterObject filterObject, String fieldName) {
        FilterField field = filterObject.getAllFilterFields().get(fieldName);
        if (field == null) {
            MainEntityType type = filterObject.getMainType();
            field = type == null ? null : FilterField.create(type, fieldName);
            if (field != null) {
                filterObject.getAllFilterFields().put(fieldName, field);
            }
        }
        return field;
    }

    /**
     * The compare type of that id for the field: one set for the field name in the map first,
     * else one the field offers; null when neither has it.
     */
    public static CompareType getCompareType(String fieldName, FilterField filterField, String compareId,
            Map<String, List<CompareType>> fieldCompareTypeMap) {
        if (compareId == null) {
            return null;
        }
        String id = compareId.trim();
        if (fieldCompareTypeMap != null && fieldCompareTypeMap.get(fieldName) != null) {
            for (CompareType compareType : fieldCompareTypeMap.get(fieldName)) {
                if (id.equals(compareType.getId())) {
                    return compareType;
                }
            }
        }
        if (filterField != null) {
            for (CompareType compareType : filterField.getAllCompareTypes()) {
                if (id.equals(compareType.getId())) {
                    return compareType;
                }
            }
        }
        return null;
    }

    /** "1" or "or" (any case) gives {@link FilterRow#LOGIC_OR}, anything else {@link FilterRow#LOGIC_AND}. */
    public static int getFiledLogic(String logic) {
        return logic != null && ("1".equals(logic.trim()) || "or".equalsIgnoreCase(logic.trim())) ? FilterRow.LOGIC_OR : FilterRow.LOGIC_AND;
    }

    /**
     * An "is null" row of a text field becomes two rows, (field is null or field = ''), and an
     * "is not null" one (field is not null and field <> ''), the row's brackets and logic kept
     * around them; other rows give an empty list.
     */
    public static List<FilterRow> convertIsNullFilterRow(FilterRow filterRow, FilterObject filterObject, FilterField filterField) {
        List<FilterRow> rows = new ArrayList<>();
        CompareType compareType = filterRow.getCompareType();
        if (compareType == null || !(filterField.getFieldProp() instanceof TextProp)) {
            return rows;
        }
        boolean isNull = "is null".equals(compareType.getOperate());
        if (!isNull && !"is not null".equals(compareType.getOperate())) {
            return rows;
        }
        CompareType blank = FilterMetadata.get().getCompareType(isNull ? "67" : "83");
        List<String> empty = new ArrayList<>();
        empty.add("");
        FilterRow first = new FilterRow(filterRow.getMainType(), filterObject, filterField, filterRow.getLeftBracket() + "(", compareType,
                new ArrayList<>(), "", isNull ? FilterRow.LOGIC_OR : FilterRow.LOGIC_AND);
        FilterRow second = new FilterRow(filterRow.getMainType(), filterObject, filterField, "", blank, empty,
                ")" + filterRow.getRightBracket(), filterRow.getLogic());
        first.setNeedParse(filterRow.isNeedParse());
        second.setNeedParse(filterRow.isNeedParse());
        second.setValueAsText(true);
        rows.add(first);
        rows.add(second);
        return rows;
    }
}
