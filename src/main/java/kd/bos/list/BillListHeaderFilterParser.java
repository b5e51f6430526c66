/*
 * Turns column-header filter requests from a list grid into query filters. parse takes the
 * client's condition for one column, lets the row-filter listeners attach extra column filters,
 * and merges the condition into the set saved as JSON in the grid state's old condition. Any
 * earlier entry for the same field is replaced, or dropped when the request carries no values. The
 * function from getBuilderHeaderQFilters then rebuilds QFilters from that saved set: columns with
 * a registered column meta go through the compare search helper, all others through a
 * FilterBuilder, and the result is stored Base64-encoded as the state's column filter. parse must
 * run before the builder, because the builder reads the saved conditions, the reset flag, the
 * current field name and the listener-modified map that parse leaves behind.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.list.column.CompareSearchValue;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.list.events.ListColumnFilter;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.orm.query.QFilter;

/**
 * 根据筛选条件组装qfilter
 *
 */
class BillListHeaderFilterParser {

    /**
     * Keys of each condition map sent by the client; every value under them is a list, so single
     * values such as the field name are read at index 0.
     */
    public static final String ID = "Id";
    private static final String FIELD_NAME = "FieldName";
    private static final String VALUE = "Value";
    private static final String LOGIC = "Logic";
    private static final String RIGHT = "Right";
    private static final String COMPARE = "Compare";
    /**
     * 附加的列过滤
     * 列编号，过滤条件列表
     */
    private Map<String, ListColumnFilterCollection> appendingListColumnFilters;

    /**
     * 新的筛选条件
     */
    private List<Map<String, List<Object>>> newFilter;
    /**
     * Bound to the private builderHeaderQFilters method in the constructor, so callers can run the
     * build step later through getBuilderHeaderQFilters.
     */
    private BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters;

    /**
     * Set by parse when the first condition's value list is empty, which marks the request as
     * clearing the current column; later steps then remove conditions instead of adding them.
     */
    private boolean isReset = false;

    /**
     * 当前操作的字段
     */
    private String currentFieldName;

    /**
     * 客户端请求，传递来的状态信息
     */
    private AbstractGrid.GridState state;

    private List<Consumer<ListRowFilterEvent>> listRowFilterListeners;

    private MainEntityType entityType;

    /**
     * Compare types per field, handed to the FilterBuilder for columns without a column meta.
     */
    private Map<String, List<CompareType>> _fieldCompareTypeMap;
    private Map<String, String> fieldKeyMap;
    /**
     * Select fields from the caller; the builder works on copies, so this class never adds to or
     * removes from these sets.
     */
    private Set<String> selectFields;
    private Set<String> selectFieldsWithNotCompare;

    BillListHeaderFilterParser(Map<String, ListColumnFilterCollection> appendingListColumnFilters, FilterParameter clientQueryFilterParameter, AbstractGrid.GridState state, List<Consumer<ListRowFilterEvent>> listRowFilterListeners,
                               MainEntityType entityType,Map<String, List<CompareType>> fieldCompareTypeMap,Map<String, String> fieldKeyMap,Set<String> selectFields,Set<String> selectFieldsWithNotCompare) {
        super();
        this.appendingListColumnFilters = appendingListColumnFilters;
        this.state = state;
        this.listRowFilterListeners = listRowFilterListeners;
        this.entityType = entityType;
        this._fieldCompareTypeMap = fieldCompareTypeMap;
        this.fieldKeyMap = fieldKeyMap;
        this.selectFields = selectFields;
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
        this.builderHeaderQFilters = this::builderHeaderQFilters;
    }

    BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> getBuilderHeaderQFilters() {
        return builderHeaderQFilters;
    }

    /**
     * 封装客户端的筛选条件
     * @param filter
     */
    Map<String, ListColumnFilterCollection> parse(List<Map<String, List<Object>>> filter) {
        // Only the first map of the request is checked: an empty Value list there means the column
        // is being reset, and its FieldName becomes the current field.
        if (filter.get(0).get(VALUE).isEmpty()) {
            isReset = true;
        }
        currentFieldName = filter.get(0).get(FIELD_NAME).get(0).toString();

        // Listeners run first, on the raw request, before it is merged with the saved conditions.
        Map<String, ListColumnFilterCollection> appendingListColumnFilters = callListRowFilterListener(filter);
        // appendPluginFilter builds the query from what the listeners left
        this.appendingListColumnFilters = appendingListColumnFilters;

        newFilter = new ArrayList<>();
        // Conditions from earlier requests are kept as JSON in the grid state; without one, the
        // merge starts from an empty list.
        if (state.getOldCondition() != null) {
            newFilter = (List<Map<String, List<Object>>>) SerializationUtils.fromJsonString(state.getOldCondition(), List.class);
        }

        addOrDeleteCurrentFilter(filter);

        // An empty merged list clears the stored condition instead of saving an empty JSON array,
        // so the next parse starts fresh.
        if (!newFilter.isEmpty()) {
            state.setOldCondition(SerializationUtils.toJsonString(newFilter));
        } else {
            state.setOldCondition(null);
        }

        return appendingListColumnFilters;
    }

    /**
     * 把当前过滤条件添加到筛选监听器中，并修改适应于的appendingListColumnFilters
     * @param filter
     * @return appendingListColumnFilters
     */
    private Map<String, ListColumnFilterCollection> callListRowFilterListener(List<Map<String, List<Object>>> filter) {

        // Works on a copy; parse keeps it as the parser's map, which appendPluginFilter reads later.
        Map<String, ListColumnFilterCollection> appendingListColumnFilters = new HashMap<>(this.appendingListColumnFilters);
        // For a normal request the compare id is matched against each CompareTypeEnum id; an
        // unknown id leaves the enum null and the event is still fired.
        if (!isReset) {
            CompareTypeEnum foundCompareTypeEnum = null;
            for (CompareTypeEnum compareTypeEnum : CompareTypeEnum.values()) {
                if (filter.get(0).get(COMPARE).get(0).toString().equals(compareTypeEnum.getId())) {
                    foundCompareTypeEnum = compareTypeEnum;
                    break;
                }
            }

            // Listeners get the first value alone and also every value converted with toString;
            // for example, Value [1, 2] gives value "1" and values ["1", "2"].
            String value = filter.get(0).get(VALUE).get(0).toString();
            List<String> values = new ArrayList<>(filter.get(0).get(VALUE).size());
            for (Object o : filter.get(0).get(VALUE))
                values.add(o.toString());

            ListRowFilterEvent listRowFilterEvent = doCallListRowFilterListener(currentFieldName, foundCompareTypeEnum,
                    value, values, filter.get(0).get(ID));

            // Whatever collection the listeners left on the event becomes this column's extra
            // filters, replacing any earlier one for the field.
            appendingListColumnFilters.put(currentFieldName, listRowFilterEvent.getListColumnFilterCollection());

            return appendingListColumnFilters;
        }

        // 重置对当前列的筛选数据, 移除该列附加的筛选条件：【选择不等于...】
        doCallListRowFilterListener(currentFieldName, null, null, new ArrayList<>(0), new ArrayList<>(0));

        // On reset the listeners are told with empty data and the column's extra filters are
        // dropped, so appendPluginFilter adds no not-equal rows for it.
        appendingListColumnFilters.remove(currentFieldName);
        return appendingListColumnFilters;
    }

    /**
     * 通过事件传递当前的筛选条件
     * 由监听当前事件的监听器来修改传入的ListRowFilterEvent对象
     */
    private ListRowFilterEvent doCallListRowFilterListener(String currentFieldName, CompareTypeEnum foundCompareTypeEnum, String value, List<String> values, List<Object> ids) {
        // Every listener gets the same event object in list order, so a later listener sees
        // changes made by an earlier one; the event is returned so callers can read the collection
        // the listeners built.
        ListRowFilterEvent listRowFilterEvent = new ListRowFilterEvent(this, new ListColumnFilter(currentFieldName, foundCompareTypeEnum, value, values, ids));
        for (Consumer<ListRowFilterEvent> listRowFilterListener : listRowFilterListeners) {
            listRowFilterListener.accept(listRowFilterEvent);
        }
        return listRowFilterEvent;
    }

    /**
     * 新增或移除当前筛选条件
     * @param filter
     */
    private void addOrDeleteCurrentFilter(List<Map<String, List<Object>>> filter) {
        // Each incoming condition replaces every saved condition for the same field, and on reset
        // the old ones are only removed; for example, saved [a, b] plus a request for b gives [a,
        // b'], or [a] on reset. This keeps one entry per field name for convertNewFitlerToMap.
        for (Map<String, List<Object>> map : filter) {
            String fieldName = map.get(FIELD_NAME).get(0).toString();
            Iterator<Map<String, List<Object>>> iterator = newFilter.iterator();
            while (iterator.hasNext()) {
                Map<String, List<Object>> newMap = iterator.next();
                String oldFieldName = newMap.get(FIELD_NAME).get(0).toString();
                if (fieldName.equals(oldFieldName)) {
                    iterator.remove();
                }
            }
            if (!isReset) {
                newFilter.add(map);
            }
        }
    }

    /**
     * Keys the saved conditions by field name; if a name repeated, the later entry would win.
     */
    private Map<String, Map<String, List<Object>>> convertNewFitlerToMap() {
        Map<String, Map<String, List<Object>>> map = new HashMap<>(newFilter.size());
        for (Map<String, List<Object>> stringListMap : newFilter) {
            map.put(stringListMap.get(FIELD_NAME).get(0).toString(), stringListMap);
        }
        return map;
    }

    /**
     * Splits the saved conditions by column kind and builds one QFilter per meta column through
     * ListColumnCompareServiceHelper and one combined QFilter for the rest through FilterBuilder,
     * then stores them in the grid state. Returns a HeaderFilterParameter with the widened select
     * field sets, or null when no FilterBuilder ran and no non-meta column was reset.
     */
    private HeaderFilterParameter builderHeaderQFilters(List<IListColumn> showListColumns, Map<String, FilterField> flexFilterFields) {
        HeaderFilterParameter headerFilterParameter = null;
        int size = newFilter.size();
        List<QFilter> filters = new ArrayList<>(size);
        // Copies, so adding fields here never changes the sets passed to the constructor.
        final Set<String> selectFieldsWithNotCompare = new HashSet<>(this.selectFieldsWithNotCompare);
        final Set<String> selectFields = new HashSet<>(this.selectFields);
        Map<String, Map<String, List<Object>>> filterMap = convertNewFitlerToMap();
        //字段对应的默认筛选规则的map
        Map<String, Map<String, List<Object>>> normalfilterMap = new HashMap<>(size);
        //字段对应的指定筛选规则的map
        Map<String, Map<String, List<Object>>> servicefilterMap = new HashMap<>(size);
        //字段对应的列
        Map<String, ListColumnMeta> listColumnMetaMap = new HashMap<>(size);

        for (IListColumn showListColumn : showListColumns) {
            String key = ((Control) showListColumn).getKey();
            Map<String, List<Object>> stringListMap = filterMap.get(key);
            // A shown column is looked at when it has a saved condition or is the column being
            // reset. The reset column has no condition any more but must still be recorded in
            // listColumnMetaMap, so the check after the build knows whether it was a meta column.
            if(stringListMap == null && !(isReset && currentFieldName.equals(key))) {
                continue;
            }

            // Column meta is looked up by the column class's simple name; only columns that have
            // one use the compare search service.
            ListColumnMeta listColumnMeta = ColumnMetaFactory.getListColumnMeta(showListColumn.getClass().getSimpleName());
            if (listColumnMeta != null) {
                if(stringListMap!=null) {
                    servicefilterMap.put(key, stringListMap);
                }
                listColumnMetaMap.put(key, listColumnMeta);
            }
        }
        //去掉包含指定规则的map
        for (Map.Entry<String, Map<String, List<Object>>> stringMapEntry : filterMap.entrySet()) {
            // Conditions for fields without a meta column, including fields not among the shown
            // columns, go to the FilterBuilder path.
            if (!listColumnMetaMap.containsKey(stringMapEntry.getKey())) {
                normalfilterMap.put(stringMapEntry.getKey(), stringMapEntry.getValue());
            }
        }
        HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(fieldKeyMap, entityType);
        // With no saved conditions both paths are skipped and filters stays empty, so the stored
        // column filter is cleared below.
        if (!newFilter.isEmpty()) {
            //有指定类型的筛选
            if(!servicefilterMap.isEmpty()) {
                for (Map.Entry<String, Map<String, List<Object>>> servicefilterentry : servicefilterMap.entrySet()) {
                    Map<String, List<Object>> servicefilter = servicefilterentry.getValue();
                    List<Object> valueList = servicefilter.get(VALUE);
                    List<String> values = new ArrayList<>(valueList.size());
                    valueList.forEach(c -> values.add(c.toString()));
                    // Values are passed as strings together with the first compare id; a null
                    // search result adds nothing.
                    CompareSearchValue compareSearchValue = new CompareSearchValue(listColumnMetaMap.get(servicefilterentry.getKey()),
                            entityType.getName(), servicefilter.get(COMPARE).get(0).toString(), values);
                    QFilter qfilter = ListColumnCompareServiceHelper.search(compareSearchValue);
                    if (qfilter != null) {
                        filters.add(qfilter);
                    }
                }
            }

            //有默认规则的筛选
            if(!normalfilterMap.isEmpty()) {
                FilterObject filterObject = new FilterObject(entityType);
                List<Map<String, List<Object>>> mergeFilters = new ArrayList<>();
                // mergeFilters is shared across calls, so each call appends the rows for its field
                // behind those of earlier fields.
                for (Map<String, List<Object>> map : normalfilterMap.values()) {
                    appendPluginFilter(mergeFilters, filterObject, map, flexFilterFields, headerFieldNameConverter);
                }

                FilterBuilder filterBuilder = new FilterBuilder(entityType, filterObject);
                filterBuilder.setFieldCompareTypeMap(_fieldCompareTypeMap);
                // Builds with all merged rows, then adds the fields the filter object collected to
                // the copied select sets.
                filterBuilder.setSchemeSetting(mergeFilters, true);
                filterBuilder.buildFilter();

                selectFields.addAll(filterObject.getSelectFields());
                selectFieldsWithNotCompare.addAll(filterObject.getSelectFieldsWithNotCompare());
                headerFilterParameter = new HeaderFilterParameter(selectFields, selectFieldsWithNotCompare);

                if (filterBuilder.getQFilter() != null) {
                    filters.add(filterBuilder.getQFilter());
                }
            }
        }
        // After resetting a non-meta column, its real filter name is taken out of both select sets
        // so the cleared field no longer adds to the query; meta columns are skipped because this
        // method adds no select fields for them.
        if(isReset && listColumnMetaMap.get(currentFieldName)==null) {
            String realFilterName = headerFieldNameConverter.getRealFilterName(currentFieldName, flexFilterFields);
            selectFieldsWithNotCompare.remove(realFilterName);
            selectFields.remove(realFilterName);
            headerFilterParameter = new HeaderFilterParameter(selectFields, selectFieldsWithNotCompare);
        }
        if (!filters.isEmpty()) {
            // All QFilters go into the state as one Base64 string; when there are none, the state
            // is set to null.
            state.setColumnQFilter(SerializationUtils.serializeToBase64(filters));
        } else {
            state.setColumnQFilter(null);
        }
        return headerFilterParameter;
    }

    /**
     * 将表头字段的筛选条件转换后追加到合并筛选列表，并登记涉及的筛选字段
     */
    private void appendPluginFilter(List<Map<String, List<Object>>> mergeFilters, FilterObject filterObject, Map<String, List<Object>> map, Map<String, FilterField> filterFields, HeaderFieldNameConverter headerFieldNameConverter) {
        String orgFieldName = map.get(FIELD_NAME).get(0).toString();
        // The header field name is mapped to its real filter name, which becomes the row's
        // FieldName; the listener collection is still looked up under the original name.
        String newFieldName = headerFieldNameConverter.getRealFilterName(orgFieldName, filterFields);
        List<Object> fieldNameList = new ArrayList<>();
        fieldNameList.add(newFieldName);

        FilterField thisFilterField = EnhancedFilterField.getOrCreateFilterField(entityType, newFieldName, filterFields);
        ListColumnFilterCollection listColumnFilterCollection = appendingListColumnFilters.get(orgFieldName);
        Map<String, List<Object>> fMap = new HashMap<>();
        fMap.put(FIELD_NAME, fieldNameList);
        List<Object> values = map.get(VALUE);
        fMap.put(VALUE, values);
        List<Object> ids = map.get(ID);
        // With more than one id or value and a known filter field, the field's default multi-value
        // compare type replaces the client's compare; for example, two selected values switch an
        // equals row to the field's multi compare.
        if (thisFilterField != null && ((ids != null && ids.size() > 1) || (values != null && values.size() > 1))) {
            List<Object> compareList = new ArrayList<>();
            compareList.add(thisFilterField.getDefaultMultiCompareTypeId());

            fMap.put(COMPARE, compareList);
        } else {
            fMap.put(COMPARE, map.get(COMPARE));
        }
        fMap.put(ID, ids);
        mergeFilters.add(fMap);

        // 【选择不等于...】附带的其它筛选条件
        if (isListColumnFilterCollectionEmpty(listColumnFilterCollection)) {
            // When listeners attached filters for this column, the rows read "( row OR extra1 ...
            // extraN ) AND": the opening bracket and OR go on this row, and the closing bracket
            // and AND go on the last extra row, which is found by the size of
            // getlistColumnFilters.
            List<Object> leftList = new ArrayList<>(1);
            List<Object> rightList = new ArrayList<>(1);
            List<Object> logicList = new ArrayList<>(1);
            leftList.add("(");
            logicList.add(LogicOperate.OR.getValue());
            fMap.put("Left", leftList);
            fMap.put(LOGIC, logicList);

            List<Object> lastRowLogicList = new ArrayList<>();
            lastRowLogicList.add(LogicOperate.AND.getValue());
            rightList.add(")");
            List<Map<String, List<Object>>> listColumnListMapFilters = listColumnFilterCollection.getListColumnListMapFilters();
            int index = listColumnFilterCollection.getlistColumnFilters().size() - 1;
            listColumnListMapFilters.get(index).put(RIGHT, rightList);
            listColumnListMapFilters.get(index).put(LOGIC, lastRowLogicList);

            mergeFilters.addAll(listColumnListMapFilters);
        }

        // Every row collected so far, including rows from earlier calls, is registered on the
        // filter object; names that give no FilterField are skipped.
        for (Map<String, List<Object>> mergeFilter : mergeFilters) {
            FilterField filterField = EnhancedFilterField.getOrCreateFilterField(entityType, mergeFilter.get(FIELD_NAME).get(0).toString(), filterFields);
            if (filterField != null) {
                filterObject.addField(filterField);
            }
        }
    }

    /**
     * True only when a collection exists and holds at least one column filter; null or empty means
     * no extra rows are added.
     */
    private boolean isListColumnFilterCollectionEmpty(ListColumnFilterCollection listColumnFilterCollection) {
        return listColumnFilterCollection != null && !listColumnFilterCollection.getlistColumnFilters().isEmpty();
    }
}
