/*
 * Adds to the base view what the common filter panel needs. It works out the filter mode from
 * user, plugin and metadata settings. It hides columns the user switched off in the saved layout
 * and keeps the values picked per field. At initProperties it collects the filters plugins add to
 * base-data columns. It limits dependent columns to the values picked in the fields they depend
 * on.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

/**
 * 常用过滤视图。
 */
public class FilterGridView extends AbstractFilterGridView {

    /**
     * 元数据设置：是否启用新（平铺）过滤模式
     */
    private boolean newFilter;

    /**
     * 用户保存的过滤模式；用户从未切换过时为空
     */
    private Optional<Boolean> usersIsNewFilter = Optional.empty();

    /**
     * 插件设置的过滤模式；未设置时为空
     */
    private Optional<Boolean> pluginsIsNewFilter = Optional.empty();

    /**
     * 用户保存的常用过滤布局：type（布局类型）和 rows（每个字段 n：字段名，v：1 显示、0 隐藏）
     */
    private Map<String, Object> userCommonFilterConfig = new HashMap<>();

    /**
     * 常用过滤面板上各字段的已选值，按字段名
     */
    private Map<String, List<Object>> commonFilters = new LinkedHashMap<>();

    /**
     * 上次在F7中选了值的字段及其所选的值
     */
    private String selectedCommomFilterFieldName = "";
    private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

    /**
     * 插件给基础资料列加的过滤条件，按字段名
     */
    private Map<String, List<QFilter>> pluginQFilterMap = new HashMap<>();

    /**
     * The metadata setting "NewFilter", false by default; it has the lowest priority in
     * isEffectiveNewFilter.
     */
    @SimplePropertyAttribute(name = "NewFilter")
    @DefaultValueAttribute("false")
    public boolean isNewFilter() {
        return newFilter;
    }

    public void setNewFilter(boolean newFilter) {
        this.newFilter = newFilter;
    }

    public void setUsersIsNewFilter(Optional<Boolean> usersIsNewFilter) {
        // A null argument becomes an empty Optional, so isEffectiveNewFilter can call isPresent
        // without a null check.
        this.usersIsNewFilter = usersIsNewFilter == null ? Optional.empty() : usersIsNewFilter;
    }

    public void setPluginsIsNewFilter(Optional<Boolean> pluginsIsNewFilter) {
        this.pluginsIsNewFilter = pluginsIsNewFilter == null ? Optional.empty() : pluginsIsNewFilter;
    }

    /**
     * 生效的过滤模式：用户保存的优先，其次插件设置的，最后元数据的
     */
    boolean isEffectiveNewFilter() {
        // The first setting present wins: user false, plugin true and metadata true give false.
        if (usersIsNewFilter.isPresent()) {
            return usersIsNewFilter.get();
        }
        if (pluginsIsNewFilter.isPresent()) {
            return pluginsIsNewFilter.get();
        }
        return newFilter;
    }

    public void setUserCommonFilterConfig(Map<String, Object> userCommonFilterConfig) {
        this.userCommonFilterConfig = userCommonFilterConfig == null ? new HashMap<>() : userCommonFilterConfig;
    }

    public void setSelectedCommomFilterFieldName(String selectedCommomFilterFieldName) {
        // A null argument becomes an empty string, which getDependValues compares field names
        // against.
        this.selectedCommomFilterFieldName = selectedCommomFilterFieldName == null ? "" : selectedCommomFilterFieldName;
    }

    public void setSelectedCommomFilterFieldValues(List<Object> selectedCommomFilterFieldValues) {
        this.selectedCommomFilterFieldValues = selectedCommomFilterFieldValues == null ? new ArrayList<>() : selectedCommomFilterFieldValues;
    }

    /**
     * 面板上各字段的已选值（可直接修改）
     */
    public Map<String, List<Object>> getCommonFilters() {
        // Returns the map itself, not a copy; createFilterColumns also sends this same map to the
        // client.
        return commonFilters;
    }

    public void setCommonFilters(Map<String, List<Object>> commonFilters) {
        this.commonFilters = commonFilters == null ? new LinkedHashMap<>() : commonFilters;
    }

    /**
     * 按过滤列的顺序，从已选的过滤值中取出各列的值（按过滤字段名）；没有值的列不出现
     */
    public Map<String, List<Object>> getCommonFilters(Set<FilterColumn> filterColumns, Map<String, ControlFilter> controlFilters) {
        // Follows the order in which the given set iterates; values are copied into new lists and
        // keyed by filter field name, and columns with a null or empty value are left out.
        Map<String, List<Object>> filters = new LinkedHashMap<>();
        for (FilterColumn filterColumn : filterColumns) {
            String filterFieldName = filterColumn.getFilterFieldName();
            ControlFilter controlFilter = controlFilters.get(filterFieldName);
            if (controlFilter != null && controlFilter.getValue() != null && !controlFilter.getValue().isEmpty()) {
                filters.put(filterFieldName, new ArrayList<>(controlFilter.getValue()));
            }
        }
        return filters;
    }

    /**
     * 插件给基础资料列加的过滤条件，在 initProperties 时收集
     */
    public Map<String, List<QFilter>> getPluginQFilterMap() {
        return pluginQFilterMap;
    }

    @Override
    public void initProperties() {
        // The base class initialises the columns first, so the plugin events below are raised with
        // columns that are already set up.
        super.initProperties();
        collectPluginQFilters();
    }

    /**
     * 对每个基础资料列触发插件的设置过滤事件（事件源为该列），收集插件加的条件并交给该列
     */
    private void collectPluginQFilters() {
        // Cleared on each call, so filters from an earlier init do not remain, even when there are
        // no listeners now.
        pluginQFilterMap = new HashMap<>();
        List<Consumer<SetFilterEvent>> listeners = getSetFilterListeners();
        if (listeners.isEmpty()) {
            return;
        }
        for (FilterColumn filterColumn : getFilterColumns()) {
            // Only common filter columns on a base-data property get the event.
            if (!(filterColumn instanceof CommonFilterColumn) || !filterColumn.isBaseDataProp()) {
                continue;
            }
            // One new event per column, starting with an empty filter list; every listener gets
            // the same event, so later listeners see what earlier ones added.
            SetFilterEvent setFilterEvent = new SetFilterEvent(filterColumn, new ArrayList<>(), null);
            for (Consumer<SetFilterEvent> listener : listeners) {
                listener.accept(setFilterEvent);
            }
            // The standard filters come first, then the custom ones.
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.addAll(setFilterEvent.getQFilters());
            qFilters.addAll(setFilterEvent.getCustomQFilters());
            ((CommonFilterColumn) filterColumn).setPluginInitQFilters(qFilters);
            // The column always gets its list, even an empty one, but the map records only
            // non-empty lists, keyed by field name.
            if (!qFilters.isEmpty()) {
                pluginQFilterMap.put(filterColumn.getFieldName(), qFilters);
            }
        }
    }

    /**
     * 依赖其它字段的常用列：所依赖字段已选了值时，按关联属性把列的可选数据限定到这些值
     */
    public void initDependFilterColumns(List<FilterColumn> filterColumns) {
        // Uses the map built by setDependFieldMap() or given through the setter, keyed by field
        // name.
        Map<String, List<DependField>> dependFieldMap = getDependFieldMap();
        for (FilterColumn filterColumn : filterColumns) {
            List<DependField> dependFields = dependFieldMap.get(filterColumn.getFieldName());
            // Columns with no dependency, or that are not common filter columns, are skipped.
            if (dependFields == null || !(filterColumn instanceof CommonFilterColumn)) {
                continue;
            }
            for (DependField dependField : dependFields) {
                List<Object> dependValues = getDependValues(dependField.getDependFieldName());
                // For each dependency with picked values and a join property, an "in" filter is
                // added: org picked as [100, 200] with join property "org" gives org in (100,
                // 200).
                if (!dependValues.isEmpty() && StringUtils.isNotBlank(dependField.getJoinPropertyName())) {
                    filterColumn.addDependQFilter(new QFilter(dependField.getJoinPropertyName(), "in", dependValues));
                }
            }
        }
    }

    /**
     * 字段已选的值：刚在F7中选的优先，其次面板上的；空值不计
     */
    private List<Object> getDependValues(String dependFieldName) {
        List<Object> values = new ArrayList<>();
        if (dependFieldName == null) {
            return values;
        }
        // The field just picked in F7 uses those values instead of the panel's: if org was just
        // picked as [7] and the panel holds [3], the result is [7].
        List<Object> selected = dependFieldName.equals(selectedCommomFilterFieldName) ? selectedCommomFilterFieldValues
                : commonFilters.get(dependFieldName);
        if (selected != null) {
            for (Object value : selected) {
                // Null values and values whose text is blank are dropped: ["", " ", 7] gives [7].
                if (value != null && StringUtils.isNotBlank(value.toString())) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    /**
     * 用户布局中隐藏（v 为 0）的字段名
     */
    private Set<String> getUserHiddenFieldNames() {
        Set<String> hidden = new HashSet<>();
        // If rows is missing or not a list, nothing is hidden; entries that are not maps, or have
        // no "n", are skipped.
        Object rows = userCommonFilterConfig.get("rows");
        if (rows instanceof List) {
            for (Object row : (List<?>) rows) {
                if (row instanceof Map) {
                    Map<?, ?> rowMap = (Map<?, ?>) row;
                    Object v = rowMap.get("v");
                    // v is compared as text, so both 0 and "0" hide the field.
                    if (v != null && "0".equals(v.toString()) && rowMap.get("n") != null) {
                        hidden.add(rowMap.get("n").toString());
                    }
                }
            }
        }
        return hidden;
    }

    /**
     * 界面显示的常用列，另去掉用户布局中隐藏的列
     */
    @Override
    public List<FilterColumn> getShowFilterColumns(boolean excludeHiddenOrg) {
        List<FilterColumn> showFilterColumns = super.getShowFilterColumns(excludeHiddenOrg);
        Set<String> hidden = getUserHiddenFieldNames();
        if (!hidden.isEmpty()) {
            // A column is removed if either its filter field name or its field name is in the
            // hidden set.
            showFilterColumns.removeIf(filterColumn -> hidden.contains(filterColumn.getFilterFieldName())
                    || hidden.contains(filterColumn.getFieldName()));
        }
        return showFilterColumns;
    }

    /**
     * 出厂的常用过滤布局：布局类型 0，元数据中的各字段（n 字段名，c 标题）都显示（v 为 1）
     */
    public Map<String, Object> createCommonFilterConfig() {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Calls the base class version to skip the user-layout hiding, so the factory layout lists
        // every shown column whatever the user saved.
        for (FilterColumn filterColumn : super.getShowFilterColumns(true)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("n", filterColumn.getFilterFieldName());
            row.put("c", filterColumn.getCaption());
            // Every row starts as visible.
            row.put("v", 1);
            rows.add(row);
        }
        Map<String, Object> config = new HashMap<>(4);
        config.put("type", 0);
        config.put("rows", rows);
        return config;
    }

    /**
     * 发给客户端的常用过滤：各列、已选的值和生效的过滤模式
     */
    @Override
    public Object createFilterColumns() {
        Map<String, Object> meta = new HashMap<>(8);
        // The base method calls getShowFilterColumns(true), which runs this class's override, so
        // columns hidden by the user are not sent as conditions.
        meta.put("conditions", super.createFilterColumns());
        // The live map is sent, not a copy.
        meta.put("commonFilters", commonFilters);
        meta.put("newfilter", isEffectiveNewFilter());
        return meta;
    }

    @Override
    public String getClientKey() {
        // A fixed key for the common view, independent of the container key.
        return "common";
    }
}
