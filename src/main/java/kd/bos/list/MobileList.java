/*
 * Serves a mobile list for selecting rows of a bill form's entity and pushes the results to the
 * client through clientViewProxy.invokeControlMethod. bindData builds the first page with
 * packageData and sends it to "loadGeneralF7Data"; paging, searching and frequent-item requests
 * then call getQueryResult and push their own payloads. Each query creates a new list model and
 * combines the show parameter's filters with one extra filter, such as a search, primary-key or
 * null filter. getRowDatas turns every fetched row into a small map keyed "id", "mt", "st" and
 * "url". The search text is kept in the inherited entry state, so paging reuses it. The user list
 * option and the entity type are resolved lazily and then cached. billFormId and listShowParameter
 * must be set before any query runs.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.lang.Lang;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.BaseData;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.userconfig.UserConfigLocalCache;
import kd.bos.userconfig.UserConfigQuery;

/**
 * Holds the display configuration as properties: page size, the three display fields, the bill
 * form id and the selection flags. It also caches the resolved list option and entity type. After
 * the first lookup, the cached values no longer follow a change to billFormId.
 */
public class MobileList extends AbstractList
{
    /**
     * Resource project passed to ResManager.loadKDString for the two localized error messages
     * thrown below.
     */
    private static final String BOS_FORM_CORE = "bos-form-core";
    /**
     * Page size, used both as the query limit and as the divisor in the page-count sums. It must
     * be positive, because a value of zero makes those divisions throw ArithmeticException.
     */
    private int pageRow = 20;
    /**
     * Field key shown as the main text "mt". When empty, the entity's "name" key field is used
     * instead.
     */
    private String primaryField;
    /**
     * Optional field shown as "st". In getSearchTextFilter an empty value falls back to the
     * "number" key field.
     */
    private String secondField;
    /**
     * Optional field whose value is sent as "url".
     */
    private String iconField;
    /**
     * Built on the first call to getListUserOption and reused after that.
     */
    private ListUserOption listUserOption;
    /**
     * Form id whose form config supplies the entity type id used for every query.
     */
    String billFormId;
    boolean isMulti;
    /**
     * When true, getQueryResult(QFilter, int) ignores the page index and fetches the first 50
     * rows.
     */
    boolean showModal;
    /**
     * Sent to the client as "sft" in packageData.
     */
    boolean isShowFrequent;

    /**
     * Supplies the list filters, the order-by, the preselected rows and the must-input flag. It is
     * read without a null check, so it must be set before querying.
     */
    ListShowParameter listShowParameter;
    /**
     * Lazily loaded by getEntityType.
     */
    MainEntityType dataEntityType;
    /**
     * @return the pageRow
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("20")
    public int getPageRow() {
        return pageRow;
    }
    /**
     * @param pageRow the pageRow to set
     */
    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }
    /**
     * @return the primaryField
     */
    public String getPrimaryField() {
        return primaryField;
    }
    /**
     * @param primaryField the primaryField to set
     */
    public void setPrimaryField(String primaryField) {
        this.primaryField = primaryField;
    }
    /**
     * @return the secondField
     */
    public String getSecondField() {
        return secondField;
    }
    /**
     * @param secondField the secondField to set
     */
    public void setSecondField(String secondField) {
        this.secondField = secondField;
    }
    /**
     * @return the iconField
     */
    public String getIconField() {
        return iconField;
    }
    /**
     * @param iconField the iconField to set
     */
    public void setIconField(String iconField) {
        this.iconField = iconField;
    }

    /**
     * Returns the cached option if there is one. Otherwise it reads the mobile list form config of
     * billFormId: with no config it uses a default ListUserOption, and with a config it merges the
     * current user's saved list options into it.
     */
    public ListUserOption getListUserOption() {
        if(listUserOption != null) {
            return listUserOption;
        }
        FormConfig cfg = FormMetadataCache.getMobListFormConfig(getBillFormId());
        if(cfg == null){
            listUserOption = new ListUserOption();
        }else {
            // The request user id is parsed with Long.parseLong, so a non-numeric id throws
            // NumberFormatException.
            Map<String, Object> listUserOptions = ParameterHelper.getListOptions(Long.parseLong(RequestContext.get().getUserId()), getBillFormId(), cfg.getListUserOption(), null);

            listUserOption = new ListUserOption(listUserOptions);
        }
        return listUserOption;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /**
     * Resolves the entity id on every call from the form config of billFormId. A form id without a
     * config makes getFormConfig's result unusable here.
     */
    private String getEntityId()
    {
        return FormMetadataCache.getFormConfig(this.getBillFormId()).getEntityTypeId() ;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }
    public boolean isShowModal() {
        return showModal;
    }
    public void setShowModal(boolean showModal) {
        this.showModal = showModal;
    }
    public boolean isShowFrequent() {
        return isShowFrequent;
    }

    public void setShowFrequent(boolean isShowFrequent) {
        this.isShowFrequent = isShowFrequent;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public void setListShowParameter(ListShowParameter listShowParameter) {
        this.listShowParameter = listShowParameter;
    }

    /**
     * Loads the entity type once per instance. Setting a different billFormId later does not clear
     * this cache.
     */
    public MainEntityType getEntityType() {
        if( dataEntityType == null){
            dataEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
        }
        return dataEntityType;
    }
    /**
     * A fresh model per query means no filter or field state from an earlier query carries over.
     * The page id links it to the PageRowCacheUtils state set in getQueryResult.
     */
    private IListModel createListModel() {
        IListModel listModel = (IListModel)TypesContainer.createInstance("kd.bos.mvc.list.ListModel");
        listModel.setEntityId(getEntityId());
        listModel.setDataEntityType(getEntityType());
        listModel.setPageId(getView().getPageId());
        listModel.setListUserOption(getListUserOption());
        return listModel;
    }
    /**
     * Rejects a field key the entity type does not have with a localized KDBizException. The key
     * doubles as the list field key, which getRowDatas relies on when it looks up column
     * descriptions by field name.
     */
    ListField createListFieldByFieldName(String fieldName){
    	if(getEntityType().findProperty(fieldName) == null){
    		throw new KDBizException(String.format(ResManager.loadKDString("单据头上不存在标识为%s的字段。", "MobileList_0", BOS_FORM_CORE, new Object[0]), fieldName));
    	}
    	ListField primaryListField = new ListField(fieldName);
    	primaryListField.setListFieldKey(fieldName);
    	primaryListField.setFieldName(fieldName);
    	primaryListField.setLookup(true);
    	return primaryListField;
    }
    /**
     * Builds the select list in the order primary, second, icon. The second and icon fields are
     * added only when configured, and a field equal to one already present is not added twice.
     */
    List<ListField> getQueryFields() {
        List<ListField> selectFields = new ArrayList<>();
        Map<String, String> keyFields = EntityTypeUtil.getKeyFields(this.getEntityType());
        String innerPrimaryField = primaryField;
        if (StringUtils.isEmpty(innerPrimaryField)) {
            // Same fallback as in getRowDatas, so both methods agree on which field supplies "mt".
            innerPrimaryField = keyFields.get("name");
        }
        ListField primaryListField = createListFieldByFieldName(innerPrimaryField);
        if (!selectFields.contains(primaryListField)) {
            selectFields.add(primaryListField);
        }

        if (StringUtils.isNotEmpty(secondField)) {
        	ListField secondListField = createListFieldByFieldName(secondField);
            if (!selectFields.contains(secondListField)) {
                selectFields.add(secondListField);
            }
        }
        if (StringUtils.isNotEmpty(iconField)) {
        	ListField iconListField = createListFieldByFieldName(iconField);
            if (!selectFields.contains(iconListField)) {
                selectFields.add(iconListField);
            }
        }
        return selectFields;
    }

    /**
     * Pairs the query result with the list fields the model's provider actually used, so column
     * descriptions are built from the same fields the rows were fetched with.
     */
    static class DataQueryResult
    {

        QueryResult queryResult;

		List<ListField> selectFields = new ArrayList<>();

        public QueryResult getQueryResult()
        {
            return queryResult;
        }

        public List<ListField> getSelectFields()
        {
            return selectFields;
        }

        public DataQueryResult(QueryResult queryResult,List<ListField> selectFields)
        {
            this.queryResult = queryResult;
            this.selectFields = selectFields;
        }
    }

    /**
     * Normal queries keep the list filters. Only the preselected-rows query in packageData passes
     * true.
     */
    DataQueryResult getQueryResult(QFilter qFilter, int start, int limit, String key) {
        return getQueryResult(qFilter, start, limit, key, false);
    }

    /**
     * Records the touch, the page id and the control key in PageRowCacheUtils before the model
     * fetches. start and limit are row offsets, not page numbers. For example, start 40 and limit
     * 20 fetch rows 40 to 59.
     */
    DataQueryResult getQueryResult(QFilter qFilter, int start, int limit, String key, boolean isFromSelected) {
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(this.getView().getPageId());
        PageRowCacheUtils.setControlKey(key);
        IListModel model = createListModel();
        model.setNeedKeyFields(false);
        FilterParameter listFilterParameter = getListShowParameter().getListFilterParameter();
        List<QFilter> qFilters = new ArrayList<>();
        //新增已选择时的初始数据不处理过滤条件
        if(!isFromSelected){
            // Skipping these means preselected rows still appear even when the list filter would
            // exclude them; only the primary-key filter applies.
            qFilters.addAll(listFilterParameter.getQFilters());
        }
        qFilters.add(qFilter);
        // Keeps the show parameter's order-by, so every page and search is sorted the same way.
        FilterParameter queryFilterParameter = new FilterParameter(qFilters, listFilterParameter.getOrderBy());
        model.setFilterParameter(queryFilterParameter);
        model.setListFields(getQueryFields());
        model.getData(start, limit);
        return new DataQueryResult(model.getQueryResult(),model.getProvider().getListFields());
    }

    /**
     * Converts a zero-based page index into an offset. With pageRow 20, page index 2 becomes start
     * 40 and limit 20. In modal mode it is always start 0 and limit 50.
     */
    DataQueryResult getQueryResult(QFilter qFilter, int pageIndex) {
        if (isShowModal()) {
            return getQueryResult(qFilter, 0, 50, this.getKey());
        } else {
            return getQueryResult(qFilter, pageIndex * getPageRow(), getPageRow(), this.getKey());
        }

    }

    /**
     * Applies the column's desensitizing for the current language to the raw text. String.valueOf
     * turns a null result into the text "null".
     */
    private String getColumnDescValue(ColumnDesc columnDesc, DynamicObject dynamicObject) {
        String val = _getColumnDescValue(columnDesc, dynamicObject);

        return String.valueOf(columnDesc.getDesensitizeValue(Lang.get().toString(), dynamicObject, val));
    }
    /**
     * An array value yields its first element, or "" when that is null. A combo field maps the
     * stored value, cast to String, to its item name. Anything else uses toString, or "" for null.
     * Because the array branch returns, the combo check never sees an array.
     */
    private String _getColumnDescValue(ColumnDesc columnDesc, DynamicObject dynamicObject) {
        Object value = columnDesc.getValue(dynamicObject);
        if(value instanceof Object[]){
            Object v = ((Object[])value)[0];
            if(v == null){

                return "";
            }else{

                return v.toString();
            }
        } if (columnDesc.getSrcFieldProp() instanceof ComboProp) {
            // The stored value must be a String here, or the cast throws ClassCastException.
            return ((ComboProp) columnDesc.getSrcFieldProp()).getItemByName((String) value);
        } else {
            if (value != null) {
                return value.toString();
            }
            return "";
        }
    }

    /**
     * With no preselected keys, the rows keep the order the query returned.
     */
    List<Map<String, Object>> getRowDatas(DataQueryResult queryResult) {
        return getRowDatas(queryResult, new ArrayList<>());
    }

    /**
     * Builds one column description per list field from the fetched collection's type. It then
     * optionally reorders the rows by pkIds and maps each row. For example, with pkIds [5, 3] and
     * fetched rows 3, 5, 7, the output order is 5, 3, 7.
     */
    List<Map<String, Object>> getRowDatas(DataQueryResult queryResult, List<Object> pkIds) {
        String pkField = getEntityType().getPrimaryKey().getName();
        Map<String, String> keyFields = EntityTypeUtil.getKeyFields(this.getEntityType());
        String innerPrimaryField = primaryField;
        if (StringUtils.isEmpty(innerPrimaryField)) {
            innerPrimaryField = keyFields.get("name");
        }
        List<Map<String, Object>> rowdatas = new ArrayList<>(10);
        Map<String, AbstractColumnDesc> columnDesces = new HashMap<>(16);
        for (ListField listField : queryResult.getSelectFields()) {
            AbstractColumnDesc columnDesc = listField.getColumnDesc(queryResult.getQueryResult().getCollection().getDynamicObjectType(), "", false);
            // Keyed by list field key, which createListFieldByFieldName sets equal to the field
            // name, so the lookups below by configured field name find these entries.
            columnDesces.put(listField.getListFieldKey(), columnDesc);
        }
        // 获取查询带出数据
        DynamicObjectCollection collection = queryResult.getQueryResult().getCollection();
        // 根据已选数据进行排序，不改变已选数据的顺序，新增数据放置到最后面排序
        if (!pkIds.isEmpty()){
            // 取出已选数据的的有序主键值集合
            List<String> sortKeys = new ArrayList<>(10);
            for (Object pkId : pkIds) {
                // Keys on both sides are compared as text, so numeric and string primary keys with
                // the same digits match.
                sortKeys.add(pkId.toString());
            }
            collection = this.getSortedNewDynamicObjectCollection(collection, sortKeys, t -> t.get(pkField).toString());
        }
        for (DynamicObject dynamicObject : collection) {
            Map<String, Object> data = new HashMap<>();
            // The primary key is sent as text under "id".
            data.put("id", dynamicObject.get(pkField).toString());
            data.put("mt", getColumnDescValue((ColumnDesc) columnDesces.get(innerPrimaryField), dynamicObject));
            if (StringUtils.isNotEmpty(secondField)) {
                data.put("st", getColumnDescValue((ColumnDesc) columnDesces.get(secondField), dynamicObject));
            }
            if (StringUtils.isNotEmpty(iconField)) {
                data.put("url", getColumnDescValue((ColumnDesc) columnDesces.get(iconField), dynamicObject));
            }
            rowdatas.add(data);
        }
        return rowdatas;
    }

    /**
     *  根据已选数据进行排序，不改变已选数据的顺序，新增数据放置到最后面排序
     *  @param newDynamicObjectCollection 需要排序的新动态对象集合
     *  @param sortKeys                   已选数据的有序主键值集合
     *  @param sortKeyFunction            排序主键值生成规则
     */
    private DynamicObjectCollection getSortedNewDynamicObjectCollection(DynamicObjectCollection newDynamicObjectCollection, List<String> sortKeys, Function<DynamicObject,String> sortKeyFunction) {
        // 用于保存排序的桶
        DynamicObjectCollection sortedNewDynamicObjectCollection = new DynamicObjectCollection(newDynamicObjectCollection.getDynamicObjectType(), null);
        // Counts how often each key occurs, in first-occurrence order because of LinkedHashMap.
        // For example, keys [5, 3, 5] give {5=2, 3=1}.
        HashMap<String, Integer> bucket = new LinkedHashMap<>();
        for (String sortKey : sortKeys) {
            Integer count = 1;
            if (bucket.containsKey(sortKey)) {
                count = bucket.get(sortKey);
                count++;
            }
            bucket.put(sortKey, count);
        }
        // 将已选数据存入指定桶内，并用于保存排序后的ListSelectedRows集合，以及LinkedHashMap排序后的bucket
        this.putBucketListSelectedRowCollection(newDynamicObjectCollection, sortedNewDynamicObjectCollection, bucket, sortKeyFunction);
        // 把没有存入桶内的已选数据（新增的平台数据）按照原来的顺序添加到最后
        for (DynamicObject listSelectedRow : newDynamicObjectCollection) {
            String key = sortKeyFunction.apply(listSelectedRow);
            // True when the key is absent from the bucket or its count is still above zero. Keys
            // matched by putBucketListSelectedRowCollection were set to zero, so those rows are
            // not added a second time. The rest follow in their fetched order.
            if ((bucket.containsKey(key) && bucket.get(key) > 0) || !bucket.containsKey(key)) {
                sortedNewDynamicObjectCollection.add(listSelectedRow);
            }
        }
        return sortedNewDynamicObjectCollection;
    }

    /**
     *  将已选数据存入指定桶内，并用于保存排序后的ListSelectedRows集合，以及LinkedHashMap排序后的bucket
     *  @param newDynamicObjectCollection 需要排序的新动态对象集合（未排序）
     *  @param sortedNewDynamicObjectCollection 排序后的动态对象集合
     *  @param bucket 保存排序的桶
     *  @param sortKeyFunction  动态对象转指定主键值的函数
     */
    private void putBucketListSelectedRowCollection(DynamicObjectCollection newDynamicObjectCollection, DynamicObjectCollection sortedNewDynamicObjectCollection, HashMap<String, Integer> bucket, Function<DynamicObject,String> sortKeyFunction) {
        // When several rows share a key, the later one replaces the earlier one, so one row per
        // key is placed.
        Map<String, DynamicObject> listSelectedRowMap = new HashMap<>();
        for (DynamicObject dynamicObject : newDynamicObjectCollection) {
            listSelectedRowMap.put(sortKeyFunction.apply(dynamicObject), dynamicObject);
        }
        // Walks the keys in first-occurrence order. A selected key with no fetched row keeps its
        // count and is not placed.
        for (Map.Entry<String, Integer> entry : bucket.entrySet()) {
            if (listSelectedRowMap.containsKey(entry.getKey())) {
                Integer count = entry.getValue();
                // Counts down to zero; a count of 2 goes 1 and then 0, and one row is added.
                // Replacing the value of an existing key is not a structural change, so iterating
                // entrySet does not throw ConcurrentModificationException.
                while (count > 0) {
                    count--;
                    bucket.put(entry.getKey(), count);
                }
                if (count == 0) {
                    bucket.put(entry.getKey(), count);
                    sortedNewDynamicObjectCollection.add(listSelectedRowMap.get(entry.getKey()));
                }
            }
        }
    }
    /**
     * Uses the SQL mode when either the list show parameter or the global QueryFactory setting
     * turns it on. A show parameter of another type falls back to the global setting.
     */
    private boolean isSqlQuery() {
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            // 列表参数或全局开启了SQL查询时，使用SQL的方式来进行
            return listShowParameter.isSqlQuery() || QueryFactory.isSqlQuery();
        } else {
            return QueryFactory.isSqlQuery();
        }
    }

	/**
	 * Produces the initial payload: "config" holds the flags, the title and the preselected rows,
	 * "data" holds the first page, and "hasMore" says whether more pages follow. It also copies
	 * the origin keys onto the view's show parameter, where endSelect reads them back.
	 */
	Map<String, Object> packageData(DataQueryResult queryResult) {
        Map<String, Object> configMap = new HashMap<>();
        Map<String, Object> listData = new HashMap<>();
        List<Object> pkIds = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : getListShowParameter().getListSelectedRowCollection()) {
            pkIds.add(listSelectedRow.getPrimaryKeyValue());
        }
        // endSelect combines "originFormId" and "originFieldKey" into a page cache key, so both
        // must be set here first.
        getView().getFormShowParameter().setCustomParam("originFieldKey", listShowParameter.getCustomParam("originFieldKey"));
        // The parent form id must not be null, because endsWith is called on it directly.
        String parentFormId = getView().getFormShowParameter().getParentFormId();
        //_mob结尾的移动端表单标识转换为实体标识
        if(parentFormId.endsWith("_mob")){
            FormConfig mobileConfig = FormMetadataCache.getFormConfig(parentFormId);
            parentFormId = mobileConfig.getEntityTypeId();
        }
        getView().getFormShowParameter().setCustomParam("originUseOrg", listShowParameter.getUseOrgId());
        getView().getFormShowParameter().setCustomParam("originFormId", parentFormId);
        // Passes the preselected keys to MulBdPermUtil for this control before the rows are
        // queried.
        MulBdPermUtil.setAuthorizedData(getView(), this.getKey(), pkIds);
        configMap.put("isMust", getListShowParameter().isMustInput());
        configMap.put("isMulti", this.isMulti());
        configMap.put("showModel", this.isShowModal());
        configMap.put("type", getBillFormId());
        configMap.put("title", new LocaleString(this.getView().getFormShowParameter().getCaption()));
        // Clears this page's row cache for the control before the preselected-rows query records
        // new PageRowCacheUtils state.
        PageRowCacheUtils.clearPageRowcache(this.getView().getPageId(), this.getKey());
        // Fetches exactly as many rows as were preselected, with a null control key and the list
        // filters skipped, then orders them by pkIds. With no preselection, the filter is "in" on
        // an empty list and the limit is 0.
        configMap.put("selected",  getRowDatas(getQueryResult(new QFilter(getEntityType().getPrimaryKey().getName(), "in", pkIds), 0, getListShowParameter().getListSelectedRowCollection().size(), null, true), pkIds));
        configMap.put("sft", isShowFrequent());

        listData.put("config", configMap);
        listData.put("data", getRowDatas(queryResult));
        int dataCount = queryResult.getQueryResult().getDataCount();
        // Ceiling division. 45 rows at 20 per page give 2 + 1 = 3 pages.
        int pageCount = dataCount / getPageRow() + (dataCount % getPageRow() > 0 ? 1 : 0);
        if (isSqlQuery()) {
            // In SQL mode, hasMore means the fetched page is full. 20 rows fetched at pageRow 20
            // report true even if nothing follows.
            if (queryResult.getQueryResult().getCollection().size() >= getPageRow()) {
                listData.put("hasMore", true);
            } else {
                listData.put("hasMore", false);
            }
        } else {
            // The first page has a successor when there are at least two pages, which matches the
            // pageIndex + 2 check below with pageIndex 0.
            listData.put("hasMore", 2 <= pageCount);
        }

        return listData;
    }
    /**
     * Builds the paging payload with the zero-based "pageIndex", "data" and "hasMore". With 3
     * pages, page index 1 gives 1 + 2 <= 3, which is true, and page index 2 gives false.
     */
    private Map<String, Object> getNextPageDataResult(DataQueryResult queryResult, int pageIndex) {
        int dataCount = queryResult.getQueryResult().getDataCount();
        int pageCount = dataCount / getPageRow() + (dataCount % getPageRow() > 0 ? 1 : 0);
        List<Map<String, Object>> rowDatas = getRowDatas(queryResult);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("pageIndex", pageIndex);
        if (isSqlQuery()) {
            if (queryResult.getQueryResult().getCollection().size() >= getPageRow()) {
                dataMap.put("hasMore", true);
            } else {
                dataMap.put("hasMore", false);
            }
        } else {
            dataMap.put("hasMore", pageIndex + 2 <= pageCount);
        }
        dataMap.put("data", rowDatas);
        return dataMap;
    }
    /**
     * Reapplies the search text stored in the entry state, so later pages stay inside the current
     * search. A null text means no search has been made yet.
     */
    private void setNextPageData(int pageIndex, String setMethodName){
        ListState entryState = this.getEntryState();
        DataQueryResult queryResult = getQueryResult(getSearchTextFilter(entryState.getSearchText()), pageIndex);
        clientViewProxy.invokeControlMethod(getKey(),setMethodName,
                new Object[] { getNextPageDataResult(queryResult, pageIndex) });
    }
    public void getNextPageData(int pageIndex) {
        // The two public entry points differ only in the client method that receives the page.
        setNextPageData(pageIndex, "setNextPageData");
    }
    public void getSearchNextPageData(int pageIndex) {
        setNextPageData(pageIndex, "setSearchNextPageData");
    }

    @Override
    public void bindData(BindingContext object) {
        if (StringUtils.isEmpty(getBillFormId())) {
            throw new KDBizException(ResManager.loadKDString("单据编码不能为空。", "MobileList_1", BOS_FORM_CORE, new Object[0]));
        }
        clientViewProxy.invokeControlMethod(getKey(),
                "loadGeneralF7Data",
                new Object[] { packageData(getQueryResult(null, 0)) });
        super.bindData(object);
    }
    @Override
    protected ListSelectedRowCollection getSelectedRows(List<Object> pkList) {
        ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
        // the bill form's entity: a form id need not be its entity's name
        EntityType entityType = getEntityType();
        if (isMulti()) {
            for (Object pkValue : pkList) {
                if (StringUtils.isNotBlank(pkValue)) {
                    ListSelectedRow listSelectedRow = getListSelectedRow(pkValue, entityType);
                    listSelectedRows.add(listSelectedRow);
                }
            }
        } else {
            if (StringUtils.isNotBlank(pkList.get(0))) {
                ListSelectedRow listSelectedRow = getListSelectedRow(pkList.get(0), entityType);
                listSelectedRows.add(listSelectedRow);
            }
        }
        return listSelectedRows;
    }
    @Override
    public void endSelect(List<Object> params) {
        if(params.isEmpty()){
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            String parentFormId = (String)showParameter.getCustomParam("originFormId");
            String originFieldKey = (String)showParameter.getCustomParam("originFieldKey");
            // The cache key joins the two origin values set in packageData. For example, "f" and
            // "k" give "f__k".
            String json = this.getView().getPageCache().get(parentFormId+"__"+originFieldKey);
            if(StringUtils.isNotBlank(json)){
                List<String> unRemovablePks = (List<String>)SerializationUtils.fromJsonStringToList(json, String.class);
                params.addAll(unRemovablePks);
            }
        }
        super.endSelect(params);
    }
    /**
     * Falls back to the "name" and "number" key fields. With search type "2" the full-text like
     * gets the text with a trailing "%". Encrypted fields are dropped from the search; if every
     * field is encrypted they are ORed with exact "=" matches of the text as typed (a trailing "%"
     * would never equal a stored value), otherwise the rest use a full-text like.
     */
    private QFilter getSearchTextFilter(String searchText) {
        // Keeps the same "name" fallback as the display, so the searched primary field is the one
        // shown as "mt".
        Map<String,String> keyFields = EntityTypeUtil.getKeyFields(getEntityType());
        String innerPrimaryField = primaryField;
        if(StringUtils.isEmpty(innerPrimaryField)){
            innerPrimaryField = keyFields.get("name");
        }
        String innerSecondField = secondField;
        if(StringUtils.isEmpty(innerSecondField)){
            innerSecondField = keyFields.get("number");
        }
        Map<String, Object> pubSysParam
                = ParameterReader.loadBillParameterObjectFromCache(getEntityType().getName());
        // With no parameter object the type stays "1". A parameter object without "searchtype"
        // gives null, which also does not match "2".
        String searchtype = "1";
        if(pubSysParam != null){
            searchtype = (String)pubSysParam.get("searchtype");
        }
        String finalSearchKey = searchText;
        // Only a text gets the "%": before any search the text is null, which is no search at all.
        if ("2".equals(searchtype) && StringUtils.isNotEmpty(searchText)) {
            finalSearchKey = searchText + "%";
        }
        // Looked up again by entity name, and only used to find the search fields' properties.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(getEntityType().getName());

        List<String> encryptFields = new ArrayList<>(6);
        List<String> searchFields = new ArrayList<>();
        searchFields.add(innerPrimaryField);
        searchFields.add(innerSecondField);
        // Encryption is checked only when there is text to search. With no text, both fields stay
        // in the full-text like.
        if (StringUtils.isNotEmpty(finalSearchKey)) {
        Iterator<String> iterator = searchFields.iterator();
        while (iterator.hasNext()) {//动态移除，收集到加密字段中
            String searchField = iterator.next();
            IDataEntityProperty prop = entityType.findProperty(searchField);
            boolean isEncrypt = PrivacyCenterUtils.isEncryptField(prop);
            if (isEncrypt) {
                iterator.remove();
                encryptFields.add(searchField);
            }
        }
    }
        QFilter searchQFilter = null;
        if (!encryptFields.isEmpty() && searchFields.isEmpty()) {
            for (String encryptField : encryptFields) {
                if (searchQFilter == null) {
                    searchQFilter = new QFilter(encryptField, "=", searchText);
                } else {
                    searchQFilter.or(new QFilter(encryptField, "=", searchText));
                }
            }
        } else {
            // In the mixed case the plain fields alone are searched, and encrypted fields take no
            // part in the match.
            searchQFilter = QFilter.ftlike(finalSearchKey, searchFields.toArray(new String[0]));
        }
        return searchQFilter;
    }

    /**
     * Stores the text for later paging and clears the row cache, so results start again from page
     * 0. The reply uses the same payload shape as the paging calls.
     */
    public void onChange(String searchText) {
        ListState entryState = this.getEntryState();
        entryState.putSearchText(searchText);
        PageRowCacheUtils.clearPageRowcache(this.getView().getPageId(), this.getKey());
        DataQueryResult queryResult = getQueryResult(getSearchTextFilter(searchText), 0);
        clientViewProxy.invokeControlMethod(getKey(),
                "setSearchResultList",
                new Object[] { getNextPageDataResult(queryResult, 0) });
    }
    public void cancel() {
        // Closes the whole view, not just this control.
        this.getView().close();
    }

    /**
     * Queries the stored config directly and bypasses the local cache.
     */
    private static UserConfig getUserConfig(long userID, String key )
    {
        UserConfigQuery userConfigQuery = new UserConfigQuery();
        UserConfig userConfig = userConfigQuery.getUserConfig(key, userID);
        return userConfig;
    }

    /**
     * The cache key is the user id and the setting key joined with a dot. User 42 and key
     * "f.MFormSetting" give "42.f.MFormSetting". Only configs that are found get cached, so a
     * missing one is queried again on every call.
     */
    private static UserConfig getUserConfigByCache(long userID, String key )
    {
        String cacheKey = String.format("%s.%s",userID,key);
        UserConfig userConfig = (UserConfig) UserConfigLocalCache.getCacheData(cacheKey,key);
        if (userConfig == null) {
            userConfig = getUserConfig(userID, key);
            if (userConfig != null) {
                UserConfigLocalCache.cache(cacheKey, userConfig, key);
            }
        }
        return userConfig;
    }

    /**
     * Returns "" when the user has no config for the key.
     */
    private static String getSetting(long userID, String key) {
        UserConfig userConfig = getUserConfigByCache(userID, key);
        if (userConfig != null) {
            return userConfig.getSetting();
        }
        return "";
    }
    /**
     * The mobile setting is read first and the general form setting second.
     */
    protected static final String MFORM_SETTING = "MFormSetting";
    protected static final String FORM_SETTING = "FormSetting";
    /**
     * Works only for base data entities. It reads the parent form's saved setting, walks
     * "__useruistate__", "basedata", the bill form id, "recent" and "myFrequent", queries those
     * base data rows under the list filters and sends each as [id, number, name, position].
     */
    public void getFeqData() {
        String setting = getSetting(Long.parseLong(RequestContext.get().getUserId()),  this.getView().getFormShowParameter().getParentFormId()+"."+MFORM_SETTING);
        if (StringUtils.isBlank(setting)) {
            setting = getSetting(Long.parseLong(RequestContext.get().getUserId()),
                    this.getView().getFormShowParameter().getParentFormId()+"."+FORM_SETTING);
        }
        if(StringUtils.isNotBlank(setting) && getEntityType() instanceof BasedataEntityType){
            Map<String, Object> settingData = (Map<String, Object>)SerializationUtils.fromJsonString(setting, Map.class);


            Map<String, Object> useruistate = (Map<String, Object>)settingData.get("__useruistate__");
            // The setting must contain "__useruistate__". A missing "basedata" entry or a missing
            // entry for this form returns without sending anything.
            if(!useruistate.containsKey("basedata")){
                return;
            }

            Map<String, Object> basedata = (Map<String, Object>)useruistate.get("basedata");

            Map<String, Object> formdata = (Map<String, Object>)basedata.get(this.getBillFormId());
            if(formdata == null){
                return;
            }
            Map<String, Object> recent = (Map<String, Object>)formdata.get("recent");
            List<List<?>> myFrequent = (List<List<?>>)recent.get("myFrequent");


            List<Object> pkIds = new ArrayList<>();
            Map<String, Integer> pkFeq = new HashMap<>();
            int i = 0;
            // Only map items count toward positions. [{id:7}, "x", {id:9}] gives 7 at 0 and 9 at
            // 1, and a repeated id keeps its last position.
            for (Object frequentItem : myFrequent) {
                if(frequentItem instanceof Map){
                    Map<?, ?> map = (Map<?, ?>)frequentItem;
                    Object pkId = map.get("id");
                    pkIds.add(pkId);
                    pkFeq.put(pkId.toString(), i++);
                }
            }

            // Converts the stored ids into the entity's primary key type before they are used in
            // the filter.
            List<Object> realPkList = TypeChange.getRealPkList(getEntityType(), pkIds);
            BasedataEntityType basedataEntityType = (BasedataEntityType)getEntityType();
            FilterParameter listFilterParameter = getListShowParameter().getListFilterParameter();
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.addAll(listFilterParameter.getQFilters());
            // The list filters still apply, so a frequent item the list would exclude is not sent.
            qFilters.add(new QFilter("id", "in", realPkList));

            List<BaseData> baseDatas = BaseDataQuery.queryBaseDataByFilter(basedataEntityType, qFilters.toArray(new QFilter[]{}));


            // Restores the order the items had in "myFrequent", since the query may return them in
            // any order.
            Collections.sort(baseDatas, (o1, o2)->{
                return Integer.compare(pkFeq.get(o1.getId().toString()), pkFeq.get(o2.getId().toString()));
            });


            List<Object> list = new ArrayList<>(10);
            for (BaseData baseData : baseDatas) {
                List<Object> vals = new ArrayList<>();
                vals.add(baseData.getId().toString());
                vals.add(baseData.getNumber());
                vals.add(baseData.getName());
                // The fourth value is the item's position in the frequent list.
                vals.add(pkFeq.get(baseData.getId().toString()));
                list.add(vals);
            }
            clientViewProxy.invokeControlMethod(getKey(), "setFrequentData", new Object[] { list });
        }
    }

    /**
     * Same result from a list the caller supplies instead of the saved setting. An empty list or a
     * non-base-data entity sends nothing.
     */
    public void getFeqData(List<List<?>> myFrequent) {
        if(!myFrequent.isEmpty()&&getEntityType() instanceof BasedataEntityType){
            List<Object> pkIds = new ArrayList<>();
            Map<String, Integer> pkFeq = new HashMap<>();
            int i = 0;
            for (Object frequentItem : myFrequent) {
                if(frequentItem instanceof Map){
                    Map<?, ?> map = (Map<?, ?>)frequentItem;
                    Object pkId = map.get("id");
                    pkIds.add(pkId);
                    pkFeq.put(pkId.toString(), i++);
                }
            }

            List<Object> realPkList = TypeChange.getRealPkList(getEntityType(), pkIds);
            BasedataEntityType basedataEntityType = (BasedataEntityType)getEntityType();
            FilterParameter listFilterParameter = getListShowParameter().getListFilterParameter();
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.addAll(listFilterParameter.getQFilters());
            qFilters.add(new QFilter("id", "in", realPkList));

            List<BaseData> baseDatas = BaseDataQuery.queryBaseDataByFilter(basedataEntityType, qFilters.toArray(new QFilter[]{}));


            Collections.sort(baseDatas, (o1, o2)->{
                return Integer.compare(pkFeq.get(o1.getId().toString()), pkFeq.get(o2.getId().toString()));
            });


            List<Object> list = new ArrayList<>(10);
            for (BaseData baseData : baseDatas) {
                List<Object> vals = new ArrayList<>();
                vals.add(baseData.getId().toString());
                vals.add(baseData.getNumber());
                vals.add(baseData.getName());
                vals.add(pkFeq.get(baseData.getId().toString()));
                list.add(vals);
            }
            clientViewProxy.invokeControlMethod(getKey(), "setFrequentData", new Object[] { list });
        }
    }
}
