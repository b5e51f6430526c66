/*
 * Runs one page of a lookup search over a base-data field's entity and returns id and
 * display-value pairs for a list column filter. parse collects the fields to match, then stacks
 * several conditions: the search key, a rule excluding blank display values, the user's base-data
 * filter, the field's F7 inner filters, and plugin filters. The query goes through
 * DataPermFilterHelper, which applies the start offset and page size. The listener list is copied
 * at construction, and plugin filters are also read from a cache backed by the page cache.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.filter.FieldPluginQFilterMapCache;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.filter.helper.DataPermFilterHelper;
import kd.bos.filter.helper.QueryBaseDataParameter;
import kd.bos.filter.helper.QueryBaseDataParameterWithDt;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.IPageCache;
import kd.bos.list.events.ListColumnSetFilterEvent;
import kd.bos.list.events.ListColumnSetListener;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;

class BasedataSearchParser {

	private IBasedataField basedataProp;
	private String appId;
	private BillList billList;
	private boolean isList;
	private String entityId;
	/**
	 * Holds a copy of the listeners, so later changes to the caller's list do not affect this
	 * parser.
	 */
	private List<ListColumnSetListener> listColumnSetFilterListeners = new ArrayList<>(10);
	private FieldPluginQFilterMapCache fieldPluginQFilterMapCache;

	/**
	 * isList is unboxed into a primitive field, so it must not be null.
	 */
	BasedataSearchParser(IBasedataField basedataProp, IPageCache pageCache, String appId, BillList billList,
			Boolean isList, String entityId, List<ListColumnSetListener> listColumnSetFilterListeners) {
		this.basedataProp = basedataProp;
		this.appId = appId;
		this.billList = billList;
		this.isList = isList;
		this.entityId = entityId;
		this.listColumnSetFilterListeners.addAll(listColumnSetFilterListeners);
		this.fieldPluginQFilterMapCache = new FieldPluginQFilterMapCache(pageCache);
	}

	/**
	 * fieldName is only echoed back as "k". preName selects the plugin filters. showfield is the
	 * display property, and start is the row offset of this page.
	 */
	Map<String, Object> parse(String fieldName, String preName, String showfield, String searchKey, int start) {
		Map<String, Object> data = new HashMap<>(16);
		BasedataEntityType dt = (BasedataEntityType) basedataProp.getComplexType();
		List<String> showFields = new ArrayList<String>(2);
		showFields.add("id");
		showFields.add(showfield);
		// For example, number property "number", name property "name" and showfield "name" give
		// the search fields [number, name, name].
		List<String> seachFields = new ArrayList<>(10);
		if (StringUtils.isNotBlank(dt.getNumberProperty())) {
			seachFields.add(dt.getNumberProperty());
		}
		if (StringUtils.isNotBlank(dt.getNameProperty())) {
			seachFields.add(dt.getNameProperty());
		}
		seachFields.add(showfield);

		List<QFilter> qFilters = new ArrayList<>(10);
		QFilter searchFilter = BaseDataSearchHelper.getSearchFilter(searchKey, seachFields, dt.getName());
		// When the helper returns no filter, only the remaining conditions limit the rows.
		if (searchFilter != null) {
			qFilters.add(searchFilter);
		}
		//排除显示字段值为空格的数据
		qFilters.add(new QFilter(showfield, "!=", " "));
		IBaseDataService baseDataService = (IBaseDataService) ServiceFactory.getService(IBaseDataService.class);
		// Base-data filter for the current user within appId. When it is null, nothing is added.
		QFilter baseDataFilter = baseDataService.getBaseDataFilter(RequestContext.get().getCurrUserId(), appId,
				dt.getName(), null, false);
		if (baseDataFilter != null) {
			qFilters.add(baseDataFilter);
		}
		qFilters.addAll(basedataProp.getF7InnerFilters(appId, this.billList.getContext().getBillFormId(), entityId, isList));
		addPluginFilters(qFilters, preName);
		// Page size, used both as the query's top size and as the threshold for the "next" flag.
		int limit = 100;// 加载数据的大小

		// One slot for each of the two show fields: [id, display value].
		Map<String, Integer> fieldsIndexMap = new HashMap<String, Integer>(3);
		// These indexes must match the order of showFields, so assembleData puts the id first and
		// the display value second.
		fieldsIndexMap.put("id", 0);
		fieldsIndexMap.put(showfield, 1);
		QueryLookUpdataParameter queryLookUpdataParameter = new QueryLookUpdataParameter(dt, seachFields, showFields,
				searchKey, start, limit, fieldsIndexMap);
		// Selects "id,<showfield>", ordered by id descending.
		String inSelectFields = String.join(",", queryLookUpdataParameter.getShowFields());
		QueryBaseDataParameter queryBaseDataParameter = new QueryBaseDataParameter(qFilters, "id desc", dt.getName(),
				inSelectFields);
		DynamicObjectCollection queryCollection = queryBaseDataCollections(basedataProp, dt, queryBaseDataParameter,
				queryLookUpdataParameter.getStart(), queryLookUpdataParameter.getLimit());
		// 读取成功返回给前端数据
		if (queryCollection != null) {

			// Offset 0 here because start was already applied by the query.
			List<Object> queryLookUpdata = BaseDataSearchHelper.assembleData(showFields, 0, limit, queryCollection,
					fieldsIndexMap);
			data.put("data", queryLookUpdata);
			// A full page means more rows may exist: 100 rows give next=true and 99 give false. An
			// exact final page of 100 still reports true, so the following request comes back
			// empty.
			data.put("next", !queryLookUpdata.isEmpty() && queryLookUpdata.size() >= limit);// 是否返回还有数据标志
			data.put("k", fieldName);
			data.put("size", limit);// 加载数据的大小
			data.put("start", start);// 本次开始加载数据的位置
		}
		// If the query returns null, the map is empty and carries no "k", "start" or paging keys.
		return data;
	}

	/**
	 * Each listener can set a QFilter on the shared event, and any non-null one is appended.
	 * Filters cached for this field name are then appended too.
	 */
	private void addPluginFilters(List<QFilter> qFilters, String fieldName) {
		ListColumnSetFilterEvent listColumnSetFilterEvent = new ListColumnSetFilterEvent(this.billList, fieldName);
		for (ListColumnSetListener listColumnSetFilterListener : listColumnSetFilterListeners) {
			listColumnSetFilterListener.setFilter(listColumnSetFilterEvent);
			if (listColumnSetFilterEvent.getQFilter() != null) {
				qFilters.add(listColumnSetFilterEvent.getQFilter());
			}
		}
		Map<String, List<QFilter>> fieldPluginQFilterMap = fieldPluginQFilterMapCache.get();
		List<QFilter> commonFilterColumnPluginQFilters = fieldPluginQFilterMap.get(fieldName);
		if (commonFilterColumnPluginQFilters != null) {
			qFilters.addAll(commonFilterColumnPluginQFilters);
		}
	}

	private DynamicObjectCollection queryBaseDataCollections(IBasedataField basedataProp, BasedataEntityType dt,
			QueryBaseDataParameter parameterObject, int start, int topSize) {

		// The helper gets start and topSize, so paging happens in the query and not in parse.
		DataPermFilterHelper dataPermFilterHelper = new DataPermFilterHelper(appId, basedataProp.getName(),
				(MainEntityType) basedataProp.getComplexType(), start, topSize, this.billList);
		// The base-data type is passed twice, along with an empty map and a flag for whether the
		// field is the main organisation property.
		QueryBaseDataParameterWithDt queryBaseDataParameterWithDt = new QueryBaseDataParameterWithDt(parameterObject,
				basedataProp, dt, new HashMap<>(0), dt,
				EntityTypeUtil.isMainOrgProp((IDataEntityProperty) basedataProp));
		return dataPermFilterHelper.queryBaseDataCollections(queryBaseDataParameterWithDt);
	}

}
