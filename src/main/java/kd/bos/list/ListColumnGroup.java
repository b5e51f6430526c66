/*
 * Models a grouped header in a list: a container whose children are list columns or nested groups.
 * createColumn turns the group into a map for the front end holding header, children, collapse
 * flags, visibility, alignment, tips, fixed flag and key. It builds each child recursively,
 * passing its compare-type map down to nested groups and its compare-type listeners down to
 * ListColumn children. Each child column then gets combo or decimal editor setup and the
 * order-and-filter restriction. All settings must be in place before createColumn, since they are
 * read only then.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表列组
 *
 */
@SdkPublic
public class ListColumnGroup extends Container implements IListColumnGroupConfig
{
    private static final String TEXT_ALIGN = "textAlign";

    private static final String VISIBLE = "visible";

    private static final String FIXED = "fixed";

    private static final String DEFAULT = "default";

    private static final String LIST_FIELD_KEY = "listFieldKey";

    private static final String IS_HEADER_FIELD = "isHeaderField";

    private static final String ENTITY_NAME = "entityName";

    private static final String CLASS = "class";

    private static final String CAPTION = "caption";

    private String parentViewKey;

    private int visible;

    /**
     * Handed to each DecimalListColumn child before that child's column is built.
     */
    private boolean noDisplayScaleZero;

    private Map<String,Object> userConfigColumnSettings;

    private String textAlign = DEFAULT;

    private String entityName;
    private boolean groupCollapsible;
    private boolean groupDefaultCollapse;
    private Tips ctlTips;
    /**
     * The same list object is passed to each ListColumn child in createColumns.
     */
    private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

    public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners(){
        return  listColumnCompareTypesSetListeners;
    }

    public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners){
        this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
    }

    /**
     * Per-field compare types. createColumns gives this same map instance to nested groups, so
     * they use their parent's map.
     */
    private Map<String,List<CompareType>> fieldCompareTypeMap = new HashMap<>(16);

    Map<String,List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    void setFieldCompareTypeMap(Map<String,List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    public Map<String,Object> getUserConfigColumnSettings() {
        return userConfigColumnSettings;
    }

    @Override
    public void setUserConfigColumnSettings(Map<String,Object> userConfigColumnSettings) {
        this.userConfigColumnSettings = userConfigColumnSettings;
    }

    @Override
    public String getListFieldKey(){
        // The group's control key serves as its list field key.
        return this.key;
    }

    public LocaleString getCaption(){
        // The caption is the group's name.
        return this.name;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute(DEFAULT)
    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    private boolean isFixed;

    @SimplePropertyAttribute(name = "Fixed")
    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public String getParentViewKey() {
        return parentViewKey;
    }

    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    private LocaleString name;

    @SimplePropertyAttribute
    public LocaleString getName() {
        return this.name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public int getVisible() {
        return visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }


    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    @SimplePropertyAttribute(name = "GroupCollapsible")
    public boolean isGroupCollapsible() {
        return groupCollapsible;
    }

    public void setGroupCollapsible(boolean groupCollapsible) {
        this.groupCollapsible = groupCollapsible;
    }

    @SimplePropertyAttribute(name = "GroupDefaultCollapse")
    public boolean isGroupDefaultCollapse() {
        return groupDefaultCollapse;
    }

    public void setGroupDefaultCollapse(boolean groupDefaultCollapse) {
        this.groupDefaultCollapse = groupDefaultCollapse;
    }

    @ComplexPropertyAttribute
    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    @SdkInternal
    public Map<String, Object> createColumn(MainEntityType entityType, Map<String, Map<String, Object>> decimalFieldMap){
        // Uses restriction 0, which leaves each child's sort and filter flags as the child set
        // them.
        return this.createColumn(entityType,decimalFieldMap,0);
    }

    @SdkInternal
    public Map<String, Object> createColumn(MainEntityType entityType, Map<String, Map<String, Object>> decimalFieldMap, int orderAndFilter){
        Map<String, Object> ctl = new HashMap<>(5);
        ctl.put("header", this.getName());
        ctl.put("children", createColumns(entityType,decimalFieldMap, orderAndFilter));
        ctl.put("groupcollapsible", this.isGroupCollapsible());
        ctl.put("groupdefaultcollapse", this.isGroupDefaultCollapse());
        // An invisible group sends vi 0 whatever the user setting; otherwise vi takes the user
        // visibility.
        if (this.isInvisible()) {
            ctl.put("vi", 0);
        } else {
            ctl.put("vi", this.getUserVisible());
        }
        // Alignment is sent only when it differs from 'default'.
        if (!DEFAULT.equals(this.getTextAlign())) {
            ctl.put("text-align", this.getTextAlign());
        }
        if(this.getCtlTips() != null){ //列标题提示
            ctl.put("tips",this.getCtlTips());
        }
        // 固定列
        if (this.getUserFixed()) {
            // The isFixed entry is added only when the user fixed flag is true.
            ctl.put("isFixed", this.getUserFixed());
        }
        ctl.put("dataIndex", this.getKey());
        return ctl;
    }

    private List<Object> createColumns(MainEntityType entityType, Map<String, Map<String, Object>> decimalFieldMap, int orderAndFilter)
    {
        List<Object> cols = new ArrayList<>();
        // Nested groups recurse with the same arguments. Every other child must be an IListColumn
        // for the cast below.
        for (Control item : this.getItems()) {
                if(item instanceof ListColumnGroup){
                    ((ListColumnGroup)item).setFieldCompareTypeMap(fieldCompareTypeMap);
                    cols.add(((ListColumnGroup) item).createColumn(entityType, decimalFieldMap, orderAndFilter));
                    continue;
                }
            IListColumn col = (IListColumn)item;
            if(item instanceof ListColumn){
                ((ListColumn)item).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
            }
            if (col instanceof DecimalListColumn) {
                ((DecimalListColumn) col).setNoDisplayScaleZero(this.isNoDisplayScaleZero());
            }
            Map<String, Object> column = col.createColumn(entityType);
            Map<String, Object> editor = (Map)column.get(EDITOR);
            // The filter field is resolved from the column's list field key. When it is null, both
            // combo and decimal editor setup are skipped.
            FilterField filterField = FilterField.create(entityType, col.getListFieldKey());
            if(filterField != null && filterField.getFieldProp() instanceof ComboProp){
                // Combo fields get their editor filled from the field's combo prop, in the context
                // of the field's latest parent.
                ViewCommonUtil.setComboListColumnEditor(col,(ComboProp) filterField.getFieldProp(),editor,filterField.getLatestParent());
            }
            if (filterField != null && filterField.getFieldProp() instanceof DecimalProp) {
                ViewCommonUtil.setDecimalColumnEditor(col,filterField.getFieldProp(),column);
                // The editor map is read again here because setDecimalColumnEditor receives the
                // whole column map. decimalFieldMap is supplied by the caller and shared by every
                // column built in this call.
                ViewCommonUtil.createDecimalEditor(col, column, (Map<String,Object>)column.get(EDITOR), decimalFieldMap);
            }
            // 1：禁止过滤和排序；2：禁止过滤；3：禁止排序
            if(orderAndFilter == 1) {
                // Applied after the child built its own flags, so these overrides win. Values
                // other than 1, 2 or 3 change nothing.
                column.put(FILTER, false);
                column.put("sort", false);
            } else if(orderAndFilter == 2) {
                column.put(FILTER, false);
            } else if(orderAndFilter == 3) {
                column.put("sort", false);
            }
            // Each child entry carries its control key under 'key'.
            column.put("key", ((Control) col).getKey());
            cols.add(column);
        }
        return cols;
    }

    public boolean isHeaderField()
    {
        // A group always reports itself as a header field.
        return true;
    }

    public LocaleString getEntityCaption()
    {
        // Groups have no entity caption, so this always returns null.
        return null;
    }

    public List<IListColumnConfig> getListColumnConfigList(){
        List<IListColumnConfig> listColumnConfigs = new ArrayList<>(this.getItems().size());
        // Each child is cast to IListColumnConfig, so every child must implement it.
        for (Control item: this.getItems())
            listColumnConfigs.add((IListColumnConfig) item);
        return listColumnConfigs;
    }
}
