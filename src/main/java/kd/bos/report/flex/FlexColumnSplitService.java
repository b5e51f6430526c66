/*
 * Turns report columns of type "flex" into one column per dimension, and splits each row's flex
 * display value into matching per-dimension cells. Callers set the report list and entity type and
 * call init, which loads the user's grouped grid settings; splitFlextColumn or flatFlextColumn
 * then builds child columns keyed "fieldKey___number" and caches the dimension list per flex type.
 * getFlexValue and getSplitFlexFieldValue read that cached list to place values, so a flex type's
 * columns must be built before its values are read. Each split decision is recorded and written to
 * the view's page cache together with the list of flex field keys.
 */
package kd.bos.report.flex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FlexReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.report.ReportList;

/**
 * Holds per-report state (caches, key maps, split flags), so one instance serves one report list.
 */
public class FlexColumnSplitService {

    //缓存核算维度动态属性
    private Map<String,List<FlexProperty>> flexPropertiesMap = new HashMap<>();

    //由于flexPropertiesMap 需要兼容分组以及表头自定义设置隐藏或者显示的核算维度，如果需要一个获取所有核算维度属性的方法
    private Map<String,List<FlexProperty>> allFlexPropertiesMap = new HashMap<>();

    private MainEntityType entityType;

    /**
     * "listFieldsControl" makes split build a child for every dimension instead of the filtered
     * list.
     */
    private String callParam;

    public String getCallParam() {
        return callParam;
    }

    public void setCallParam(String callParam) {
        this.callParam = callParam;
    }

    /**
     * Maps each generated child key such as "f___A" to its dimension; filled by split and flat and
     * never cleared here.
     */
    private Map<String,FlexProperty> flexBaseFieldKeyMap = new HashMap<>();

    public Map<String, FlexProperty> getFlexBaseFieldKeyMap() {
        return flexBaseFieldKeyMap;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }


    /**
     * Keys of every flex column seen, without duplicates.
     */
    private List<String> flexFieldList = new ArrayList<>();
    public List<String> getFlexFieldList() {
    	return flexFieldList;
    }

    private ReportList reportList;

    public void setReportList(ReportList reportList) {
        this.reportList = reportList;
    }


    /**
     * 表头设置中的分组字段，多维度大于N(默认20)个时用于隐藏超过阈值的核算维度
     */
    Map<String,GridConfigurationRow> gridConfigMap = new HashMap<>();

    /**
     * 读取用户表头设置中的分组字段
     */
    public void init(){
        // Needs setReportList first.
        List<GridConfigurationRow> gridConfigRows = reportList.getReportListProxy().getUserGridConfigRows();
        findAllGroupField(gridConfigRows);
    }

    /**
     * Walks the rows depth first and records only rows that have children, so nested groups are
     * found too; a later row with the same field key replaces an earlier one.
     */
    private void findAllGroupField(List<GridConfigurationRow> gridConfigRows) {
        for(GridConfigurationRow row : gridConfigRows){
            if(row.getChildren().size()>0){
                gridConfigMap.put(row.getFieldKey(),row);
                List<GridConfigurationRow> children = row.getChildren();
                findAllGroupField(children);
            }
        }

    }



    /**
     * 根据栏目中的核算维度字段，生成分栏的表头。
     */
    public void splitFlextColumn(List<AbstractReportColumn> columns) {

        //拆分核算字段
        for (int i = 0; i < columns.size(); i++) {
            // Uses an index because a split column is replaced in place with columns.set, so the
            // passed list must be modifiable.
            AbstractReportColumn column = columns.get(i);
            if (column instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) column;
                if ("flex".equals(reportColumn.getFieldType())) {//核算维度
                    if(!flexFieldList.contains(reportColumn.getFieldKey())) {
                    	flexFieldList.add(reportColumn.getFieldKey());
                    }
                    if (isNeedSplit(reportColumn)) {
                        ReportColumnGroup group = split(reportColumn);
                        columns.set(i, group);
                    }


                }
            } else if (column instanceof ReportColumnGroup) {
                ReportColumnGroup groupCol = (ReportColumnGroup) column;
                // Groups are searched recursively and their child lists are changed in place.
                splitFlextColumn(groupCol.getChildren());
            }
        }
    }

    /**
     * Builds a new flat list where each splittable flex column is replaced, at its position, by
     * its dimension columns, e.g. "f" with dimensions A and B becomes "f___A", "f___B"; other
     * columns are kept, and no hiding is applied.
     */
    public List<ReportColumn> flatFlextColumn(List<ReportColumn> columns) {
        List<ReportColumn> list = new ArrayList<>(10);
        for (ReportColumn column : columns) {
            if ("flex".equals(column.getFieldType())) {//核算维度
                if(!flexFieldList.contains(column.getFieldKey())) {
                	flexFieldList.add(column.getFieldKey());
                }
                if (isNeedSplit(column)) {
                    List<ReportColumn> flexProps = flat(column);
                    list.addAll(flexProps);
                } else {
                    list.add(column);
                }
            } else {
                list.add(column);
            }
        }
        return list;
    }




    /**
     * 获取核算维度字段的值。
     */
    public List<Object> getFlexValue(ReportColumn flexColumn, FlexValueFormatter flexFormatter, DynamicObject dr) {
        // Returns one joined value when the column is not split, else one entry per cached
        // dimension in column order.
        List<Object> list = new ArrayList<>(10);
        //不需要拆分
        if (!isNeedSplit(flexColumn)) {
            Object obj = getOriginFlexFieldValue(flexColumn, flexFormatter, dr);
            list.add(obj);
            return list;
        }
        //需要拆分
        list = getSplitFieldValue(flexColumn, flexFormatter, dr);
        return list;
    }


    /**
     * Returns dimension text keyed by the property name plus "___" plus dimension number; a blank
     * display value gives an empty map, and names not in the cache are skipped.
     */
    public Map<String,Object> getSplitFlexFieldValue(FlexProp flexProp,FlexValueFormatter flexFormatter, DynamicObject dr) {
        Map<String,Object> flexValues = new HashMap<>();
        Map<String, Integer> map = buildSplitFieldIndex(flexProp.getFlexTypeId());
        List<FlexProperty> flexProperties = flexPropertiesMap.get(String.valueOf(flexProp.getFlexTypeId()));
        Object flexVal = flexFormatter.getDisplayValueForReport(dr, flexProp, flexProp.getBasePropertyKey());
        if (StringUtils.isBlank(flexVal)){
            return flexValues;
        }
        List<Object> result = (ArrayList<Object>) flexVal;
        for (Object obj : result) {
            // Only the first ':' separates the name, so a value holding ':' stays whole.
            String[] val = String.valueOf(obj).split(":", 2);
            Integer index = map.get(val[0]);
            if (index != null) {
               String flexBaseFieldKey =  flexProp.getName() +"___"+flexProperties.get(index).getNumber();
               flexValues.put(flexBaseFieldKey,val[1]);
            }
        }

        return flexValues;

    }

    /**
     * Returns the text before the first "___", e.g. "f___A" gives "f"; a key without "___" comes
     * back whole.
     */
    public String getFlexFieldKey(String flexSplitBaseKey){
        return flexSplitBaseKey.split("___")[0];
    }

    /**
     * //再执行一次重载，根据简单字段和核算维度的设置，超过阈值的要设置隐藏。
     */
    public void clearFlexProperties() {
        // Only the filtered cache is reset, so the next column build recomputes limits from the
        // re-read grid settings; the unfiltered cache stays.
        flexPropertiesMap = new HashMap<>();
        init();
    }



    /**
     * The array is sized to the cached dimension count so each value lands under its own child
     * column; dimensions with no entry stay null, and a blank display value gives a list of nulls
     * of that size.
     */
    private List<Object> getSplitFieldValue(ReportColumn flexColumn, FlexValueFormatter flexFormatter, DynamicObject dr) {
        FlexProp flexProp = (FlexProp) flexColumn.getFieldProperty();
        Map<String, Integer> map = buildSplitFieldIndex(flexProp.getFlexTypeId());
        Object[] array = new Object[map.size()];
        Object flexVal = flexFormatter.getDisplayValueForReport(dr, (FlexProp) flexColumn.getFieldProperty(), ((FlexProp) flexColumn.getFieldProperty()).getBasePropertyKey());
        if (StringUtils.isBlank(flexVal)){
            return Arrays.stream(array).collect(Collectors.toList());
        }
        List<Object> result = (ArrayList<Object>) flexVal;
        for (Object obj : result) {
            // Each display entry is read as "glName:value" (split at the first ':' only, so a value
            // holding ':' stays whole); entries whose name is not among the cached dimensions are
            // dropped, and an entry without ':' makes val[1] throw ArrayIndexOutOfBoundsException.
            String[] val = String.valueOf(obj).split(":", 2);
            Integer index = map.get(val[0]);
            if (index != null) {
                array[index] = val[1];
            }
        }
        return Arrays.stream(array).collect(Collectors.toList());
    }

    /**
     * Maps each dimension's GL name to its position in the cached list; expects getFlexProperties
     * to have already filled flexPropertiesMap for this type.
     */
    private Map<String, Integer> buildSplitFieldIndex(int flexTypeId) {
        Map<String, Integer> map = new LinkedHashMap<>(16);
        List<FlexProperty> flexProperties = flexPropertiesMap.get(String.valueOf(flexTypeId));
        for (int i = 0; i < flexProperties.size(); i++) {
            map.put(flexProperties.get(i).getGLName(), i);
        }
        return map;
    }

    /**
     * A list result is joined with ";", e.g. ["A:x", "B:y"] becomes "A:x;B:y"; any other result is
     * returned as is.
     */
    private Object getOriginFlexFieldValue(ReportColumn flexColumn, FlexValueFormatter flexFormatter, DynamicObject dr) {
        Object list = flexFormatter.getDisplayValueForReport(dr, (FlexProp) flexColumn.getFieldProperty(), ((FlexProp) flexColumn.getFieldProperty()).getBasePropertyKey());
        Object object;
        if (list instanceof ArrayList) {
            object = String.join(";", (ArrayList<String>) list);
        } else {
            object = list;
        }
        return object;
    }

    private List<ReportColumn> flat(ReportColumn reportColumn) {

        List<ReportColumn> list = new ArrayList<>(10);
        // Uses the column's own property and falls back to the entity type's property of the same
        // key.
        FlexProp flexProp = (FlexProp) reportColumn.getFieldProperty();
        if (flexProp == null) {
            flexProp = (FlexProp) entityType.getProperty(reportColumn.getFieldKey());
        }
        List<FlexProperty> flexProperties = getFlexProperties(flexProp.getFlexTypeId(), reportColumn.getFieldKey());

            for (FlexProperty property : flexProperties) {
                ReportColumn col = new ReportColumn();
                col.setFieldKey(reportColumn.getFieldKey() + "___" + property.getNumber());
                col.setFieldType(getReportType(property));
                col.setCaption(property.getName());
                flexBaseFieldKeyMap.put(reportColumn.getFieldKey() + "___" + property.getNumber(),property);
                list.add(col);
            }
        return list;

    }



    /**
     * The group keeps the original key and caption, so it sits where the flex column was.
     */
    private ReportColumnGroup split(ReportColumn reportColumn) {
        ReportColumnGroup group = new ReportColumnGroup();
        group.setFieldKey(reportColumn.getFieldKey());
        group.setCaption(reportColumn.getCaption());

        // Reads the property from entityType, so setEntityType must be called first.
        FlexProp flexProp = (FlexProp) entityType.getProperty(reportColumn.getFieldKey());
        int count = 0;
        int maxSize =  getMaxSize();

        List<FlexProperty> flexProperties;
        // In listFieldsControl mode every dimension becomes a child and those past getMaxSize()
        // are hidden, e.g. with 25 dimensions and the default 20, children 21 to 25 are hidden;
        // the filtered list in the other mode never exceeds getMaxSize(), so nothing is hidden
        // there.
        if("listFieldsControl".equals(getCallParam())){
           flexProperties = getAllFlexProperties(flexProp.getFlexTypeId());
        }else{
           flexProperties = getFlexProperties(flexProp.getFlexTypeId(),reportColumn.getFieldKey());
        }

        for (FlexProperty property : flexProperties) {
            ReportColumn col = new ReportColumn();
            col.setFieldKey(reportColumn.getFieldKey() + "___" + property.getNumber());
            col.setFieldType(getReportType(property));
            col.setCaption(property.getName());
            if(count>=maxSize){
                col.setHide(true);
            }
            flexBaseFieldKeyMap.put(reportColumn.getFieldKey() + "___" + property.getNumber(),property);
            group.getChildren().add(col);
            count++;
        }
        return group;
    }

    //值类型1、2按基础资料列处理，其余按文本列处理
    private String getReportType(FlexProperty property) {
        // Value types "1" and "2" become basedata columns; all other values, "3" included, become
        // text.
        if("1".equals(property.getValueType())||"2".equals(property.getValueType())) {
            return "basedata";
        }else if("3".equals(property.getValueType())) {
            return "text";
        }else {
            return "text";
        }
    }


    /***
     * 此方法获取所有的核算维度包含表头中隐藏掉的
     */
    private List<FlexProperty> getAllFlexProperties(int flexType) {
        // Loaded once per flex type and kept until the instance is dropped.
        List<FlexProperty> flexProperties = allFlexPropertiesMap.get(String.valueOf(flexType));
        if(flexProperties == null){
            flexProperties = FlexEntityMetaUtils.getFlexProperties(flexType);
            allFlexPropertiesMap.put(String.valueOf(flexType),flexProperties);
        }
        return flexProperties;
    }


    /**
     * Cached per flex type only, so the fieldKey of the first call for a type decides the list for
     * every field of that type.
     */
    private List<FlexProperty> getFlexProperties(int flexType,String fieldKey) {
        List<FlexProperty> flexProperties = flexPropertiesMap.get(String.valueOf(flexType));
        if(flexProperties == null){
            flexProperties = FlexEntityMetaUtils.getFlexProperties(flexType);
            // Above the limit, with no grid group for the field the first getMaxSize() dimensions
            // are kept, e.g. 25 dimensions give the first 20.
            if(flexProperties.size()>getMaxSize()){
                GridConfigurationRow row = gridConfigMap.get(fieldKey);
                if(row == null){
                    flexProperties = flexProperties.subList(0,getMaxSize());
                }else{
                    // With a grid group, the visible children are kept in the user's order,
                    // matched by the dimension number after the "fieldKey___" prefix, then capped
                    // at getMaxSize().
                    List<FlexProperty> properties  = new ArrayList<>();
                    for(GridConfigurationRow child :row.getChildren()){
                        if(child.isHide()){
                            continue;
                        }else{
                            String flexName = child.getFieldKey().substring((fieldKey+"___").length());
                            for(FlexProperty property:flexProperties){
                                if(property.getNumber().equals(flexName)){
                                    properties.add(property);
                                    break;
                                }
                            }
                        }
                    }
                    if(properties.size()>getMaxSize()){
                        flexProperties = properties.subList(0,getMaxSize());
                    }else{
                        flexProperties = properties;
                    }
                }

            }
            flexPropertiesMap.put(String.valueOf(flexType),flexProperties);
        }
        return flexProperties;
    }

    /**
     * Appends a fixed suffix to the key, e.g. "x" gives "xflex_field_property".
     */
    private String getFlexBaseKey(String baseDataKey) {
        StringBuilder sb = new StringBuilder(baseDataKey);
        sb.append("flex_field_property");
        return sb.toString();
    }

    private String getAllFlexBaseKey(String baseDataKey) {
        StringBuilder sb = new StringBuilder(baseDataKey);
        sb.append("all_flex_field_property");
        return sb.toString();
    }

    public int getMaxSize() {
        // Read from the system property on every call, default 20; a non-numeric value makes
        // parseInt throw NumberFormatException.
        String maxSize = System.getProperty("maxsize_splitcolumn", "20");
        return Integer.parseInt(maxSize);
    }


    public boolean isNeedSplit(String fieldKey) {
        // Returns the flag recorded when the private isNeedSplit last checked a column with this
        // key.
        return flexFieldCanSplitMap.get(fieldKey);
    }



    private Map<String,Boolean> flexFieldCanSplitMap = new HashMap<>();
    /**
     * When the global switch "is_need_close_all_splitcolumn" is true nothing splits; otherwise
     * only a FlexReportColumn can split, using its own flag.
     */
    private boolean isNeedSplit(ReportColumn column) {

        Boolean canSplit = false;
        Boolean closeAllSplitColumn = Boolean.parseBoolean(System.getProperty("is_need_close_all_splitcolumn", "false"));
        if (closeAllSplitColumn) {
            canSplit = false;
        }
        if (!closeAllSplitColumn && column instanceof FlexReportColumn) {
            FlexReportColumn flexReportColumn = (FlexReportColumn) column;
            canSplit = flexReportColumn.isNeedSplit();
        }
        // The flag and both page cache entries are rewritten on every call, so the cache holds the
        // state as of the latest check.
        flexFieldCanSplitMap.put(column.getFieldKey(),canSplit);
        //放入到pageCache中
        reportList.getView().getPageCache().put("flexFieldKeys", SerializationUtils.toJsonString(flexFieldList));
        reportList.getView().getPageCache().put("flexFieldCanSplitMap", SerializationUtils.toJsonString(flexFieldCanSplitMap));
        return canSplit;
    }

}
