/*
 * Keeps the filter columns of a panel area as child controls of a container and walks them for
 * display, setup and client output. Before a pass reads a column, the private prepare step pushes
 * the current view, entity type and context into it, so the column works with the view's state.
 * Subclasses change the client key, how compare types are fixed and which columns are shown.
 * setDependFieldMap() builds, for each base-data-controlled column, a link to the column it
 * depends on, and getBeDependFieldNameMap turns that map inside out. The static helpers set the
 * entity type on the columns they are given and collect client config or default filters from
 * them.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.entity.MainEntityType;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.ControlContext;

/**
 * 过滤视图的基类：过滤面板中承载过滤列（子控件）的区域。
 */
public abstract class AbstractFilterGridView extends Container implements IFilterGridView {

    /**
     * Pushed into each column by prepare; while it is null, columns keep whatever entity type they
     * already hold.
     */
    private MainEntityType entityType;
    /**
     * Pushed into each column by prepare in the same way; a null context leaves each column's own
     * context unchanged.
     */
    private ControlContext context;
    /**
     * Handed to every column in initProperties and fixContext, before the column's own step runs.
     */
    private boolean baseDataControl;

    /**
     * 插件给基础资料过滤列设置过滤条件的监听（由过滤面板传入）
     */
    private List<Consumer<SetFilterEvent>> setFilterListeners = new ArrayList<>();

    /**
     * 过滤字段名与其依赖字段的对应关系
     */
    private Map<String, List<DependField>> dependFieldMap = new HashMap<>();

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public ControlContext getContext() {
        return context;
    }

    public void setContext(ControlContext context) {
        this.context = context;
    }

    public List<Consumer<SetFilterEvent>> getSetFilterListeners() {
        return setFilterListeners;
    }

    public void setSetFilterListeners(List<Consumer<SetFilterEvent>> setFilterListeners) {
        // A null argument becomes an empty list, so code that loops over the listeners never has
        // to check for null.
        this.setFilterListeners = setFilterListeners == null ? new ArrayList<>() : setFilterListeners;
    }

    /**
     * 在视图末尾加一个过滤列（子控件）
     */
    public void addFilterColumn(FilterColumn filterColumn) {
        // Columns keep the order they were added in, and that order carries into getFilterColumns
        // and the client config.
        getItems().add(filterColumn);
    }

    boolean isBaseDataControl() {
        return baseDataControl;
    }

    /**
     * 基础资料列是否受依赖（组织）控制
     */
    void setBaseDataControl(boolean baseDataControl) {
        this.baseDataControl = baseDataControl;
    }

    /**
     * 视图中的过滤列：子控件中的过滤列，按顺序
     */
    @Override
    public List<FilterColumn> getFilterColumns() {
        // Builds a new list on each call and skips child controls that are not filter columns, so
        // changing the result does not change the view.
        List<FilterColumn> filterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                filterColumns.add((FilterColumn) item);
            }
        }
        return filterColumns;
    }

    /**
     * 界面显示的过滤列：不含黑名单字段；excludeHiddenOrg 为true时也不含单组织模式下隐藏的组织列
     */
    public List<FilterColumn> getShowFilterColumns(boolean excludeHiddenOrg) {
        List<FilterColumn> showFilterColumns = new ArrayList<>();
        for (FilterColumn filterColumn : getFilterColumns()) {
            // Runs prepare before the column is tested, so the tests see the current view, entity
            // type and context.
            prepare(filterColumn);
            // Because && binds tighter than ||, black-field columns are always dropped, and hidden
            // org columns are dropped only when excludeHiddenOrg is true.
            if (filterColumn.isBlackField() || excludeHiddenOrg && filterColumn.isNeedHideOrg()) {
                continue;
            }
            showFilterColumns.add(filterColumn);
        }
        return showFilterColumns;
    }

    /**
     * Null entity type or context is skipped, so a value set earlier (for example by the static
     * helpers) is not overwritten with null.
     */
    private void prepare(FilterColumn filterColumn) {
        filterColumn.setView(getView());
        if (entityType != null) {
            filterColumn.setEntityType(entityType);
        }
        if (context != null) {
            filterColumn.setContext(context);
        }
    }

    /**
     * 初始化各过滤列的属性（分录、标题、比较符等）
     */
    public void initProperties() {
        for (FilterColumn filterColumn : getFilterColumns()) {
            prepare(filterColumn);
            // The base-data flag is set before the column initialises, so it is already in place
            // during that step.
            filterColumn.setBaseDataControl(baseDataControl);
            filterColumn.initProperties();
        }
    }

    /**
     * 插件修改过滤列后，补全各列的上下文
     */
    public void fixContext() {
        for (FilterColumn filterColumn : getFilterColumns()) {
            prepare(filterColumn);
            filterColumn.setBaseDataControl(baseDataControl);
            // Compare types are fixed before the column's own fixContext runs; in this class that
            // step does nothing.
            fixCompareTypes(filterColumn);
            filterColumn.fixContext();
        }
    }

    /**
     * 补全过滤列的比较符，默认不处理
     */
    void fixCompareTypes(FilterColumn filterColumn) {
    }

    /**
     * 发给客户端的过滤列配置所用的键
     */
    public String getClientKey() {
        // The container key by default; the subclasses return fixed keys instead.
        return getKey();
    }

    /**
     * 发给客户端的过滤列配置
     */
    public Object createFilterColumns() {
        List<Map<String, Object>> cols = new ArrayList<>();
        // Passes true, so org columns hidden in single-org mode are never sent to the client.
        for (FilterColumn filterColumn : getShowFilterColumns(true)) {
            cols.add(filterColumn.createColumn());
        }
        return cols;
    }

    /**
     * 过滤列的客户端配置
     */
    public static List<Map<String, Object>> createFilterColumns(List<FilterColumn> filterColumns, MainEntityType entityType) {
        List<Map<String, Object>> cols = new ArrayList<>();
        for (FilterColumn filterColumn : filterColumns) {
            // Sets the given entity type on every column, replacing any earlier one; the view and
            // context are not set here.
            filterColumn.setEntityType(entityType);
            cols.add(filterColumn.createColumn());
        }
        return cols;
    }

    public Map<String, List<DependField>> getDependFieldMap() {
        return dependFieldMap;
    }

    public void setDependFieldMap(Map<String, List<DependField>> dependFieldMap) {
        // A null argument becomes an empty map, so getBeDependFieldNameMap can always iterate it.
        this.dependFieldMap = dependFieldMap == null ? new HashMap<>() : dependFieldMap;
    }

    /**
     * 由各列生成依赖关系：受基础资料控制的列依赖过滤面板中的组织列
     */
    public void setDependFieldMap() {
        // Builds a fresh map and replaces the old one; each field gets a one-element list, and a
        // later column with the same field name overwrites an earlier one.
        Map<String, List<DependField>> map = new HashMap<>();
        for (FilterColumn filterColumn : getFilterColumns()) {
            prepare(filterColumn);
            // Only non-black columns whose own base-data flag is on take part; initProperties or
            // fixContext is what sets that flag.
            if (!filterColumn.isBlackField() && filterColumn.isBaseDataControl()) {
                DependField dependField = filterColumn.getOrgDependField();
                // A missing dependency, or one with no depended field name, adds no entry.
                if (dependField != null && dependField.getDependFieldName() != null) {
                    List<DependField> dependFields = new ArrayList<>();
                    dependFields.add(dependField);
                    map.put(filterColumn.getFieldName(), dependFields);
                }
            }
        }
        this.dependFieldMap = map;
    }

    /**
     * 被依赖字段名与依赖它的字段名集合的对应关系
     */
    public Map<String, Set<String>> getBeDependFieldNameMap() {
        // Inverts the dependency map: from {a:[org], b:[org]} it builds {org:{a, b}}, and
        // dependents repeated under one key are kept once.
        Map<String, Set<String>> beDependFieldNameMap = new HashMap<>();
        for (Map.Entry<String, List<DependField>> entry : dependFieldMap.entrySet()) {
            for (DependField dependField : entry.getValue()) {
                if (dependField.getDependFieldName() != null) {
                    beDependFieldNameMap.computeIfAbsent(dependField.getDependFieldName(), k -> new LinkedHashSet<>()).add(entry.getKey());
                }
            }
        }
        return beDependFieldNameMap;
    }

    /**
     * 各过滤列的默认过滤条件（仅实体字段且有默认值的列）
     */
    public static List<Map<String, List<Object>>> getFilterValues(List<FilterColumn> filterColumns, MainEntityType entityType) {
        List<Map<String, List<Object>>> filterValues = new ArrayList<>();
        for (FilterColumn filterColumn : filterColumns) {
            filterColumn.setEntityType(entityType);
            Map<String, List<Object>> filter = filterColumn.getDefaultFilter();
            // Columns with no default filter add nothing, so the result can be shorter than the
            // list of columns.
            if (filter != null) {
                filterValues.add(filter);
            }
        }
        return filterValues;
    }

    /**
     * 各过滤列的默认过滤条件，含虚拟字段的列
     */
    public static List<Map<String, List<Object>>> getDefaultFilterValuesWithVirtural(List<FilterColumn> filterColumns,
            MainEntityType entityType) {
        List<Map<String, List<Object>>> filterValues = new ArrayList<>();
        for (FilterColumn filterColumn : filterColumns) {
            filterColumn.setEntityType(entityType);
            Map<String, List<Object>> filter = filterColumn.getDefaultFilterWithVirtural();
            if (filter != null) {
                filterValues.add(filter);
            }
        }
        return filterValues;
    }

    /**
     * 视图的默认过滤条件
     */
    public List<Map<String, List<Object>>> getDefaultFilterValues() {
        // Passes false, so hidden org columns still give their default filter even though they are
        // not sent to the client.
        return getFilterValues(getShowFilterColumns(false), entityType);
    }
}
