/*
 * Turns list-page filter input into query conditions: fast-search entries, common filter rows and
 * saved-scheme rows. It also stores, updates and deletes saved filter schemes together with their
 * per-language records and share records. Each input row is a map from keys such as FieldName,
 * Value, Compare, Left, Right and Logic to value lists. The parsers rebuild the rows of the single
 * FilterObject held by the instance, buildFilter compiles them, and getFilterParameter packs the
 * resulting QFilters, select fields and sort SQL into a FilterParameter. Common and scheme parsing
 * also set flags about main-org, bill-status and enable fields, which callers read after the parse
 * call.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.PkSnapshotFactory;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterSchemeL;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.LocaleFilterScheme;
import kd.bos.entity.filter.OrderByField;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.filter.SchemeShareUser;
import kd.bos.entity.filter.ShareFilterScheme;
import kd.bos.entity.filter.SortObject;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.SchemeWriter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.param.ParameterReader;

/**
 * All parse results live in instance fields, so each get*FilterParameter call overwrites the
 * filter rows and the flags left by the previous call.
 */
public class FilterModel implements IFilterModel {

	/**
	 * Must be set before parsing common rows, because the main-org rule reads its permission
	 * control type. It is also used for the bill parameter lookup and the encrypted-field check in
	 * fast search.
	 */
	private MainEntityType dataType;
	/**
	 * Key for every scheme list query, combined with the current request's user id.
	 */
	private String formId;
	private FilterObject filterObject;
	private SortObject sortObject;
	/**
	 * Filled from the raw values of the main-org row during common parsing. setCommonSetting swaps
	 * in a new list, so a list fetched earlier through the getter keeps its old contents.
	 */
	private List<Long> selectedMainOrgIds = new ArrayList<>();

	/**
	 * Filled by getCommonFilterParameter with field name to QFilter value for main-org rows that
	 * have exactly one value; a later call with the same field name overwrites the entry.
	 */
	private Map<String, Object> selectedValues = new HashMap<String, Object>();

	/**
	 * Reset to false at the start of every common parse; getSchemeFilterParameter instead copies
	 * them from its FilterBuilder.
	 */
	private boolean is_ContainMainOrg;// 包含主业务组织
	private boolean is_MainOrgNoLimit;// 主业务组织字段无限制
	private boolean is_ContainBillStatus;// 包含单据状态字段
	private boolean is_ContainUsedStatus;// 包含数据状态字段

	// 字段可用的比较类型，如果没有设置则用系统默认的比较类型
	private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();

	/**
	 * Keys into each input row map. Left, Right, Logic and FieldName are read only at their first
	 * element in common rows, while Value and Compare may carry several entries.
	 */
	private static final String FIELD_NAME = "FieldName";
	private static final String RIGHT = "Right";
	private static final String LEFT = "Left";
	private static final String LOGIC = "Logic";
	private static final String BOS_FORM_CORE = "bos-form-core";
	private static final String VALUE = "Value";// 值列表的键

	public Map<String, List<CompareType>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	@Override
	public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		// The map is passed by reference to compare-type resolution in all three parse paths, so
		// later changes by the caller are seen by later parses.
		this.fieldCompareTypeMap = fieldCompareTypeMap;
	}

	@Override
	public boolean isContainMainOrg() {
		return is_ContainMainOrg;
	}

	@Override
	public boolean isMainOrgNoLimit() {
		return is_MainOrgNoLimit;
	}

	@Override
	public boolean isContainBillStatus() {
		return is_ContainBillStatus;
	}

	@Override
	public boolean isContainUsedStatus() {
		return is_ContainUsedStatus;
	}

	@Override
	public Map<String, Object> getSelectedValues() {
		return selectedValues;
	}

	@Override
	public List<Long> getSelectedMainOrgIds() {
		return selectedMainOrgIds;
	}

	public MainEntityType getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(MainEntityType dataType) {
		this.dataType = dataType;
	}

	public String getFormId() {
		return formId;
	}

	@Override
	public void setFormId(String formId) {
		this.formId = formId;
	}

	@Override
	public SortObject getSortObject() {
		return sortObject;
	}

	@Override
	public void setSortObject(SortObject sortObject) {
		this.sortObject = sortObject;
	}

	/**
	 * Attaches the global filter metadata to the new FilterObject before any row is resolved
	 * against it.
	 */
	public FilterModel() {
		super();
		filterObject = new FilterObject();
		sortObject = new SortObject();
		filterObject.setFilterMetaData(FilterMetadata.get());
	}

	/**
	 * 解析快速过滤条件
	 *
	 * @param fastFilterList
	 *            快速过滤条件，包含字段名称与用户输入的值
	 * @param matchQFilters
	 *            生成的过滤条件
	 */
	@SuppressWarnings("unchecked")
	private void setFastSetting(List<Map<String, List<Object>>> fastFilterList, List<QFilter> matchQFilters) {
		// Rows are cleared even when the input is empty, so rows from an earlier common or scheme
		// parse cannot leak into a fast search.
		filterObject.getFilterRows().clear();
		if (fastFilterList == null || fastFilterList.isEmpty()) {
			return;
		}
		// Each entry adds at most one QFilter to matchQFilters; entries with no valid value or no
		// field name are skipped.
		for (int i = 0; i < fastFilterList.size(); i++) {
			Map<String, List<Object>> dct = fastFilterList.get(i);

			// An entry may name several fields; a value matching any one of them satisfies the
			// entry, because the per-field conditions are joined with or.
			List<Object> filterNames = dct.get(FilterModel.FIELD_NAME);

			List<Object> valueList = dct.get(VALUE);

			List<String> newValueList = FilterUtil.getValidValues(valueList);
			if (newValueList.isEmpty() || filterNames.isEmpty()) {
				continue;
			}

			// 拿到注册字段的全路径名称，查询时需用该列表
			List<String> fullFilterNames = new ArrayList<String>(10);
			for (Object filterName : filterNames) {
				FilterField filterField = FilterBuilder.getFilterField(filterObject, filterName.toString());
				fullFilterNames.add(filterField.getFullFieldName());
			}

			// like查询的值个数上限，默认为5，最大不超过100
			int maxLikeLimits = Integer.getInteger("listQuery.maxLikeLimits", 5);
			// Example: a property value of 250 is cut to 100.
			maxLikeLimits = maxLikeLimits > 100 ? 100 : maxLikeLimits;
			// 超过上限的值改用in查询
			if (newValueList.size() > maxLikeLimits) {
				// Builds "field1 in values or field2 in values ...", chaining each extra field
				// onto the first QFilter. filterNames is non-empty here, so qFilter is never left
				// null.
				QFilter qFilter = null;
				for (String filterName : fullFilterNames) {
					if (qFilter == null)
						qFilter = new QFilter(filterName, "in", newValueList);
					else
						qFilter.or(new QFilter(filterName, "in", newValueList));
				}
				matchQFilters.add(qFilter);
			} else {
				// 读取单据参数中的搜索类型
				Map<String, Object> pubSysParam = ParameterReader
						.loadBillParameterObjectFromCache(getDataType().getName());
				// The default "1" applies only when no bill parameter object is cached. Only "2"
				// turns on the first argument of ftlike.
				String searchtype = pubSysParam != null ? (String) pubSysParam.get("searchtype") : "1";
				
				//将加密字段拆出来，后面进行OR拼接
				List<String> encryptFields = new ArrayList<String>(6);
				//为了不影响到fullFilterNames后面逻辑，先copy
				fullFilterNames = new ArrayList<String>(fullFilterNames);
				// Encrypted fields move from the like list to encryptFields, leaving only plain
				// fields for ftlike.
				Iterator<String> iterator = fullFilterNames.iterator();
				while(iterator.hasNext()){
					String searchField = iterator.next();
					IDataEntityProperty prop = null;
					// FilterField.create may return null; prop then stays null and is still passed
					// to the encryption check.
					FilterField filterField = FilterField.create(dataType, searchField);
					if (filterField != null) {
						prop = filterField.getFieldProp();
					}
					boolean isEncrypt = PrivacyCenterUtils.isEncryptField(prop);
					//加密字段不走like，使用=进行查询
					if(isEncrypt){
						iterator.remove();
						encryptFields.add(searchField);
					}
				}
				
				// One ftlike condition covers all remaining plain fields and all values; if every
				// field was encrypted, it is built over an empty field array.
				QFilter qFilter = QFilter.ftlike("2".equals(searchtype), newValueList.toArray(new String[0]),
						fullFilterNames.toArray(new String[0]));
				
				for(String encryptField : encryptFields){
					// Each encrypted field is or-ed in as an equality against the whole value
					// list.
					qFilter.or(new QFilter(encryptField, "=", newValueList));
				}
				// 加入快速过滤条件
				matchQFilters.add(qFilter);
			}
		}
	}
	
	/**
	 * 通过当前字段的比较类型列表获取filterRow
	 *
	 * @param fieldName
	 *            字段名称
	 * @param newCompareList
	 *            有效的比较类型
	 * @param newValueList
	 *            有效的参数值信息
	 * @param filterField
	 *            字段基础信息
	 * @return 最终产生的filterRow
	 */
	private FilterRow getFilterRowByCompareType(String fieldName, List<String> newCompareList,List<String> newValueList, 
			FilterField filterField, String left, String right, String logic) {
		
		// Walks the compare list and the value list in parallel with index; an unresolved compare
		// type still consumes its value slot. Only the row of the last resolved compare type is
		// returned. Example: compares [a, x, b] with x unresolved and values [v1, v2, v3] give a
		// row a=v1, skip v2, then return the row b=v3. The value list must be at least as long as
		// the position of the last resolved compare.
		FilterRow filterRow = null;
		int index = 0;
		for (Object compare : newCompareList) {
			CompareType compareType = FilterBuilder.getCompareType(fieldName, filterField, compare.toString(),
					fieldCompareTypeMap);
			if (compareType == null) {
				index++;
				continue;
			}

			// 保证比较类型和值能够一一对应
			List<String> constantValueList = new ArrayList<>();
			constantValueList.add(newValueList.get(index++));

			filterRow = new FilterRow(filterField.getMainType(), filterObject, filterField, left, compareType,
					constantValueList, right, FilterBuilder.getFiledLogic(logic));
		}

		return filterRow;
	}
	
	/**
	 * 使用字段默认的比较类型获取filterRow
	 *
	 * @param fieldName
	 *            字段名称
	 * @param valueList
	 *            原始的参数值信息
	 * @param newValueList
	 *            有效的参数值信息
	 * @param filterField
	 *            字段基础信息
	 * @return 最终产生的filterRow
	 */
	private FilterRow getFilterRowByDefaultCompareType(String fieldName, List<Object> valueList,List<String> newValueList, 
			FilterField filterField, String left, String right, String logic) {
		
		// Returns null, meaning no row, when no compare type fits.
		FilterRow filterRow = null;

		CompareType compareType;
		// 字段类型为91、92、93时，两个值使用多值比较类型，否则按第一个值解析比较类型
		if ((filterField.getFieldType() == 91) || (filterField.getFieldType() == 92)
				|| (filterField.getFieldType() == 93)) {
			// For field types 91, 92 and 93, two raw values need both to survive validation; if
			// either is dropped, no row is produced. Any other count parses the first raw value as
			// a compare type name.
			if (valueList.size() == 2) {
				if (newValueList.size() != 2) {
					return null;
				}
				compareType = filterField.getDefaultMultiCompareType();
			} else {
				compareType = FilterBuilder.getCompareType(fieldName, filterField, valueList.get(0).toString(),
						fieldCompareTypeMap);
			}
		} else {
			// 快速过滤的值有多个，则使用多选的比较类型
			if (newValueList.size() > 1) {
				compareType = filterField.getDefaultMultiCompareType();
			} else {
				compareType = filterField.getDefaultCompareType();
			}
		}

		if (compareType == null) {
			return null;
		}

		filterRow = new FilterRow(filterField.getMainType(), filterObject, filterField, left, compareType,
				newValueList, right, FilterBuilder.getFiledLogic(logic));

		return filterRow;
	}

	private void parseMainOrgFilter(MainOrgProp mainOrgProp, FilterField filterField, List<Object> valueList,
			List<String> newValueList) {
		// Decides which field counts as main org. The permission dimension field is used when the
		// control function is on and the key is neither blank nor the literal "null"; otherwise
		// the bill's main-org property is used, compared by name. On a match it sets
		// is_ContainMainOrg and sets is_MainOrgNoLimit when no valid value remains.
		String dimFldKey = getDataType().getPermissionControlType().getDataDimensionField();
		boolean isControlFuction = getDataType().getPermissionControlType().isControlFunction();
		boolean isUseDimField = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
		if (!isUseDimField) {
			if (mainOrgProp != null && filterField.getSrcFieldProp().getName().equals(mainOrgProp.getName())) {
				is_ContainMainOrg = true;
				if (newValueList.isEmpty())
					is_MainOrgNoLimit = true;

				// Raw values are appended only when the first one is non-blank. Example: ["100",
				// "101"] appends ids 100 and 101. A non-numeric value throws NumberFormatException
				// out of the parse.
				if (!valueList.isEmpty() && StringUtils.isNotBlank(valueList.get(0).toString())) {
					for (Object value : valueList) {
						selectedMainOrgIds.add(Long.parseLong(value.toString()));
					}
				}
			}
		} else {// 采用权限维度字段作为主业务组织字段规则
			if (filterField.getSrcFieldProp().getName().equals(dimFldKey)) {
				is_ContainMainOrg = true;
				if (newValueList.isEmpty())
					is_MainOrgNoLimit = true;

				if (!valueList.isEmpty() && StringUtils.isNotBlank(valueList.get(0).toString())) {
					for (Object value : valueList) {
						selectedMainOrgIds.add(Long.parseLong(value.toString()));
					}
				}
			}
		}
	}

	// 将过滤行加入过滤对象，空值比较会被转换为多行
	private void addFilterRows(FilterRow filterRow, FilterField filterField) {
		// A null comparison may expand into several rows; when the conversion returns none, the
		// original row is added unchanged.
		List<FilterRow> newFilterRows = FilterBuilder.convertIsNullFilterRow(filterRow, filterObject, filterField);
		if (!newFilterRows.isEmpty()) {
			filterObject.getFilterRows().addAll(newFilterRows);
		} else {
			filterObject.getFilterRows().add(filterRow);
		}
	}

	/**
	 * Left and Right default to "" and Logic defaults to "0", taking only the first element of
	 * each list. A non-empty valid Compare list selects the explicit compare path; otherwise the
	 * field's default compare types are used.
	 */
	private FilterRow getFilterRowByMap(FilterField filterField, Map<String, List<Object>> dct, List<Object> valueList,
			List<String> newValueList) {
		FilterRow filterRow = null;
		String left = dct.get(LEFT) == null ? "" : dct.get(LEFT).get(0) == null ? "" : dct.get(LEFT).get(0).toString();
		String right = dct.get(RIGHT) == null ? ""
				: dct.get(RIGHT).get(0) == null ? "" : dct.get(RIGHT).get(0).toString();
		String logic = dct.get(LOGIC) == null ? "0"
				: dct.get(LOGIC).get(0) == null ? "0" : dct.get(LOGIC).get(0).toString();

		List<Object> compareList = dct.get("Compare");
		// 有效的比较类型
		List<String> newCompareList = FilterUtil.getValidValues(compareList);
		if (!newCompareList.isEmpty()) {
			filterRow = getFilterRowByCompareType(dct.get(FIELD_NAME).get(0).toString(), newCompareList, newValueList,
					filterField, left, right, logic);
		}else{
			filterRow = getFilterRowByDefaultCompareType(dct.get(FIELD_NAME).get(0).toString(), valueList, newValueList,
					filterField, left, right, logic);		}
		return filterRow;
	}

	/**
	 * An unknown FieldName gives a null filterField and the row is ignored. The main-org,
	 * bill-status and enable flags are set before the empty-value check, so a field listed without
	 * values still records its presence; for main org this is how is_MainOrgNoLimit becomes true.
	 */
	private void parseCommonSettingRow(Map<String, List<Object>> dct, MainOrgProp mainOrgProp,BillStatusProp billStatusProp) {
		// 解析当前行的过滤字段
		FilterField filterField = FilterBuilder.getFilterField(filterObject, dct.get(FIELD_NAME).get(0).toString());
		FilterRow filterRow = null;
		if (filterField != null) {
			List<Object> valueList = dct.get(VALUE);
			List<String> newValueList = FilterUtil.getValidValues(valueList);

			parseMainOrgFilter(mainOrgProp, filterField, valueList, newValueList);
			
			//判断常见过滤条件中是否包含单据状态过滤条件
			if(billStatusProp!=null){
				// The bill-status flag is raised only when the row's source property has the same
				// name as the bill's status property.
				if(StringUtils.isNotBlank(filterField.getSrcFieldProp()) && filterField.getSrcFieldProp().getName().equals(billStatusProp.getName()) ){
					is_ContainBillStatus = true;
				}
			}
			
			// The enable flag is raised only for bill entity types, with a case-insensitive name
			// match.
			if(dataType instanceof BillEntityType){
				if(StringUtils.isNotBlank(filterField.getSrcFieldProp()) && "enable".equalsIgnoreCase(filterField.getSrcFieldProp().getName()) ){
					is_ContainUsedStatus = true;
				}
			}
			
			// 没有有效值时不生成过滤行
			if (newValueList.isEmpty()) {
				return;
			}
			filterRow = getFilterRowByMap(filterField, dct, valueList, newValueList);
		}
		// Recomputes the same main-org rule as parseMainOrgFilter. A matching row is marked
		// setNeedParse(false) before it is added; the property branch matches the name
		// case-insensitively, the dimension branch exactly.
		if (filterRow != null) {
			// 权限配置的数据维度不需要再构建
			String dimFldKey = getDataType().getPermissionControlType().getDataDimensionField();
			boolean isControlFuction = getDataType().getPermissionControlType().isControlFunction();
			boolean isUseDimField = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
			if (!isUseDimField) {
				if (mainOrgProp != null && mainOrgProp.getName()!=null && mainOrgProp.getName()
						.equalsIgnoreCase(filterField.getSrcFieldProp().getName()) && is_ContainMainOrg) {
					filterRow.setNeedParse(false);
				}
			} else {
				if (filterField.getSrcFieldProp().getName().equals(dimFldKey) && is_ContainMainOrg) {
					filterRow.setNeedParse(false);
				}
			}

			addFilterRows(filterRow, filterField);
		}
	}

	/**
	 * 解析常见过滤条件，对于常见过滤条件涉及到对主业务组织的一些特殊处理
	 * 
	 * @param commonFilterList
	 */
	@SuppressWarnings("unchecked")
	private void setCommonSetting(List<Map<String, List<Object>>> commonFilterList) {
		// All parse state is reset before the empty check, so empty input leaves no rows, cleared
		// flags and an empty id list.
		selectedMainOrgIds = new ArrayList<Long>(10);
		is_ContainMainOrg = false;
		is_MainOrgNoLimit = false;
		is_ContainBillStatus = false;
		is_ContainUsedStatus = false;

		filterObject.getFilterRows().clear();
		if (commonFilterList == null || commonFilterList.isEmpty())
			return;
		
		MainOrgProp mainOrgProp = null;
		BillStatusProp billStatusField = null;
		//单据元数据才会存在单据状态字段
		if (dataType instanceof BillEntityType) {		
			mainOrgProp = ((BillEntityType) dataType).getMainOrgProperty();
			BillEntityType billEntityType = (BillEntityType) dataType;
			if(StringUtils.isNotBlank(billEntityType.getBillStatus())){
				// The found property is cast to BillStatusProp; a property of another type throws
				// ClassCastException.
				billStatusField = (BillStatusProp)billEntityType.findProperty(billEntityType.getBillStatus()); 
			}
		}

		// Rows are parsed in input order and each one appends to the shared filter rows and id
		// list.
		for (int i = 0; i < commonFilterList.size(); i++) {
			Map<String, List<Object>> dct = commonFilterList.get(i);
			parseCommonSettingRow(dct, mainOrgProp,billStatusField);
		}

	}

	/*********************** 方案操作 Start **************************************************************/

	/**
	 * 获取方案列表
	 */
	@Override
	public List<FilterScheme> getSchemeList() {
		// Scoped to formId and the current request's user id; the F7 and shared variants below use
		// the same pair.
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getScheme(formId, RequestContext.get().getUserId());
	}
	
	/**
	 * 获取F7方案列表
	 */
	@Override
	public List<FilterScheme> getF7SchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getF7Scheme(formId, RequestContext.get().getUserId());
	}
	
	@Override
	public FilterScheme getScheme(String schemeId){
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getScheme(schemeId);
	}

	/**
	 * 获取共享方案列表
	 */
	@Override
	public List<FilterScheme> getSharedSchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getSharedScheme(formId, RequestContext.get().getUserId());
	}
	
	/**
	 * 获取F7共享方案列表
	 */
	@Override
	public List<FilterScheme> getF7SharedSchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getF7SharedScheme(formId, RequestContext.get().getUserId());
	}

	/**
	 * Reads at most one row of the share table whose scheme column equals schemeId and returns its
	 * id, or null when there is none; the DataSet is closed by try-with-resources.
	 */
	public Long getSharedSchemeId(String schemeId) {
		Long id = null;
		ORM orm = ORM.create();
		try (DataSet ds = orm.queryDataSet("FilterContainer.bos_share_filterscheme", "bos_share_filterscheme",
				"id", new QFilter[]{ new QFilter("scheme", "=", schemeId)},null,1)) {
			DynamicObjectCollection rows = orm.toPlainDynamicObjectCollection(ds);
			if (!rows.isEmpty() && rows.get(0) != null) {
				id = rows.get(0).getLong("id");
			}
		}
		return id;
	}

	/**
	 * Clears both filter rows and sort rows, so the next parse starts without leftover conditions
	 * or ordering.
	 */
	public void clearScheme() {
		filterObject.clearFilterRow();
		sortObject.deleteSortRows();
	}

	public List<FilterScheme> getAllSchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getSchemeList(formId);
	}

	private FilterScheme getFilterSchemeByName(String name) {
		return null;
	}

	public boolean isExistsScheme(String name) {
		FilterScheme scheme = getFilterSchemeByName(name);
		return (scheme != null);
	}

	public void loadInitDefaultScheme() {
		FilterScheme dfscheme = getDefaultScheme();
		load(dfscheme.getId());
	}

	/**
	 * 方案加载信息
	 * 
	 * @param schemeId
	 *            方案Id
	 */
	@Override
	public FilterScheme load(String schemeId) {
		// Only reads the stored scheme; this model's filter and sort rows are not changed.
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getScheme(schemeId);
	}

	private FilterScheme getDefaultScheme() {
		return new FilterScheme();
	}

	/**
	 * 保存方案
	 */
	public boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage) {
		// Passes isSetDefault false, so an existing scheme keeps its stored default flag.
		FilterScheme[] filterSchemes = new FilterScheme[] { filterScheme };
		return saveScheme(filterSchemes, false, errorMessage);
	}
	
	
	/**
	 * Saves all given schemes in one new transaction. For an existing id, the stored scheme is
	 * re-read and its owner, share, fixed, create time, seq and next-entry values replace the
	 * incoming ones; the default flag is replaced too unless isSetDefault is true. A new scheme
	 * gets a sequence id, locale records when it has none, and the current time as create time.
	 */
	private boolean saveScheme(FilterScheme[] filterSchemes, Boolean isSetDefault, StringBuilder errorMessage){
		// requiresNew isolates these writes from any caller transaction, so a rollback here undoes
		// only this save.
		try (TXHandle txHandle = TX.requiresNew("savefilterscheme")) {
			try {
				DataEntityType dataEntityType = (DataEntityType) OrmUtils.getDataEntityType(FilterScheme.class);

				for(FilterScheme filterScheme : filterSchemes){
					// 如果Id不为空，则采用更新
					if (filterScheme.getId() != null) {
						// 如果方案已经删除，提示刷新页面
						SchemeQuery schemeQuery = new SchemeQuery();
						FilterScheme scheme = schemeQuery.getScheme(filterScheme.getId());
						// A scheme deleted since the page loaded throws here; the catch below
						// turns that into the message and a false result.
						if (scheme == null) {
							throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。",
									"FilterContainer_19", BOS_FORM_CORE));
						}
						filterScheme.setUserId(scheme.getUserId());
						filterScheme.setShare(scheme.isShare());
						filterScheme.setFixed(scheme.isFixed());
						if(!isSetDefault){
							filterScheme.setDefault(scheme.isDefault());
						}
						filterScheme.setCreateTime(scheme.getCreateTime());
						filterScheme.setSeq(scheme.getSeq());
						filterScheme.setNextEntryScheme(scheme.isNextEntryScheme());
						
						// Must run after the copies above, because it also rebuilds the locale
						// records from stored data.
						modifyFilterScheme(dataEntityType, filterScheme);

					} else {
						// 新增方案，分配Id
						String schemeId = SequenceReader.getStringSequence(1)[0];
						filterScheme.setId(schemeId);
						// 没有多语言方案时按三种语言创建
						if (filterScheme.getLocaleFilterScheme().isEmpty()) {
							buildeFilterSchemeL(filterScheme, new String[] { "zh_CN", "en_US", "zh_TW" });
						}
						filterScheme.setCreateTime(new Date()); // 获取当前的时间值
					}

					// 保存多语言方案
					saveSchemeL(filterScheme.getLocaleFilterScheme().values().toArray(new FilterSchemeL[0]));
				}

				BusinessDataWriter.save(dataEntityType, filterSchemes);

			} catch (Exception e) {
				errorMessage.append(e.getMessage());
				txHandle.markRollback();
				return false;
			}
		}

		return true;
	}

	/**
	 * 修改QFilterScheme
	 * 
	 * @param dataEntityType
	 * @param filterScheme
	 */
	private void modifyFilterScheme(DataEntityType dataEntityType, FilterScheme filterScheme) {
		// Registers a primary-key snapshot of the scheme on its entity type, as saveSchemeL does
		// for locale records whose id is set, ahead of the later BusinessDataWriter.save.
		PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
		pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(dataEntityType, filterScheme));
		dataEntityType.setPkSnapshot(filterScheme, pkSnapshotSet);
		// 读取已保存的多语言方案，为空时按三种语言创建
		SchemeQuery schemeQuery = new SchemeQuery();
		// Incoming locale records are replaced by the stored ones. If none are stored, records for
		// three languages are built. If the current language is missing, only that language is
		// added. Otherwise only the current language's name and description are refreshed, and
		// every record is re-pointed at the scheme id; other languages keep their stored names.
		LocaleFilterScheme fLs = schemeQuery.getSchemeL(filterScheme.getId());
		filterScheme.setLocaleFilterScheme(fLs);
		if (fLs.isEmpty()) {
			buildeFilterSchemeL(filterScheme, new String[] { "zh_CN", "en_US", "zh_TW" });
		} else {
			// 非空，切换到当前语言
			FilterSchemeL filterSchemeL = fLs.get(RequestContext.get().getLang().toString());
			if (filterSchemeL == null) {
				buildeFilterSchemeL(filterScheme, new String[] { RequestContext.get().getLang().toString() });
			} else {
				// 更新当前语言的名称与描述
				filterSchemeL.setName(filterScheme.getSchemeName());
				filterSchemeL.setDescription(filterScheme.getDescription());

				for (Map.Entry<String, FilterSchemeL> fEntry : fLs.entrySet()) {
					fEntry.getValue().setSchemeId(filterScheme.getId());
				}
			}
		}

		filterScheme.setModifyTime(new Date());
	}
	
	/**
	 * 保存多语言方案
	 */
	private boolean saveSchemeL(FilterSchemeL[] filterSchemeLs) {
		// Records with a pkId get a snapshot; those without get a new sequence id. Exceptions
		// propagate to saveScheme's catch, so the true result is reached only on success.
		DataEntityType dataEntityTypeL = (DataEntityType) OrmUtils.getDataEntityType(FilterSchemeL.class);

		for (FilterSchemeL filterSchemeL : filterSchemeLs) {
			// ID不为空时,采用更新
			if (filterSchemeL.getPkId() != null) {
				PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
				pkSnapshotSet.Snapshots
						.add(PkSnapshotFactory.createDataEntitiesSnapshot(dataEntityTypeL, filterSchemeL));
				dataEntityTypeL.setPkSnapshot(filterSchemeL, pkSnapshotSet);
			} else {
				String schemeId = SequenceReader.getStringSequence(1)[0];
				filterSchemeL.setPkId(schemeId);
			}
		}

		BusinessDataWriter.save(dataEntityTypeL, filterSchemeLs);

		return true;
	}

	/**
	 * Each record reuses the scheme id as both its id and its schemeId and copies the scheme's
	 * name and description; setItem replaces any record already present for that locale. pkId is
	 * left unset, so saveSchemeL assigns one.
	 */
	private void buildeFilterSchemeL(FilterScheme filterScheme, String[] lang) {
		for (String localeId : lang) {
			FilterSchemeL filterSchemeL = new FilterSchemeL();
			filterSchemeL.setId(filterScheme.getId());
			filterSchemeL.setSchemeId(filterScheme.getId());
			filterSchemeL.setLocaleId(localeId);
			filterSchemeL.setName(filterScheme.getSchemeName());
			filterSchemeL.setDescription(filterScheme.getDescription());

			filterScheme.getLocaleFilterScheme().setItem(localeId, filterSchemeL);
		}
	}

	/**
	 * 更新方案
	 */
	public boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
		return updateScheme(schemeId, isDefault, errorMessage, false);
	}

	/**
	 * 更新F7方案
	 */
	public boolean updateF7Scheme(String SchemeId, boolean isDefault, StringBuilder errorMessage) {
		return updateScheme(SchemeId, isDefault, errorMessage, true);
	}
	
	/**
	 * Loads the user's regular or F7 schemes and sets the target's default flag. When setting a
	 * default, every other non-fixed scheme loses its flag, while fixed schemes keep theirs.
	 * Example: A(default), B(fixed, default), C; updateScheme(C, true) leaves A false, B true and
	 * C true. Saving with isSetDefault true keeps these flags from being overwritten by the stored
	 * values.
	 */
	private boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage, boolean isF7) {
		try {
			List<FilterScheme> filterSchemes = (isF7) ? getF7SchemeList() : getSchemeList();
			
			for (FilterScheme filterScheme : filterSchemes) {
				if (schemeId.equals(filterScheme.getId())) {
					filterScheme.setDefault(isDefault);
				} else {
					// 设置新的默认方案时，取消其他非固定方案的默认标识
					if (isDefault && (!filterScheme.isFixed())) {
						filterScheme.setDefault(false);
					}
				}
			}
			if (!saveScheme(filterSchemes.toArray(new FilterScheme[0]), true, errorMessage)) {
				return false;
			}

		} catch (Exception e) {
			errorMessage.append(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * 删除方案
	 */
	public boolean deleteScheme(String schemeid, StringBuilder errorMessage) {
		try {
			SchemeQuery schemeQuery = new SchemeQuery();
			LocaleFilterScheme localeFilterScheme = schemeQuery.getSchemeL(schemeid);
			
			// 收集多语言方案的主键
			List<String> fillterSchemeIds = new ArrayList<>(10);
			for (Map.Entry<String, FilterSchemeL> entry : localeFilterScheme.entrySet()) {
				// Collects the primary key of each locale record so they can be deleted after the
				// scheme row.
				fillterSchemeIds.add(localeFilterScheme.get(entry.getKey()).getPkId());
			}
			
			// When the scheme is shared, its share record and all of that record's user rows are
			// deleted before the scheme itself.
			ShareFilterScheme sharedScheme = schemeQuery.getSharedScheme(schemeid);
			if (sharedScheme != null) {
				List<SchemeShareUser> schemeShareUsers = schemeQuery.getSchemeShareUsers(sharedScheme.getId());

				List<Long> schemeShareUserIds = new ArrayList<>(10);
				for (SchemeShareUser schemeShareUser : schemeShareUsers) {
					schemeShareUserIds.add(schemeShareUser.getPkId());
				}

				BusinessDataWriter.delete(OrmUtils.getDataEntityType(ShareFilterScheme.class),
						new Object[] { sharedScheme.getId() });
				BusinessDataWriter.delete(OrmUtils.getDataEntityType(SchemeShareUser.class),
						schemeShareUserIds.toArray());
			}

			BusinessDataWriter.delete(OrmUtils.getDataEntityType(FilterScheme.class), new Object[] { schemeid });
			
			BusinessDataWriter.delete(OrmUtils.getDataEntityType(FilterSchemeL.class), fillterSchemeIds.toArray());
		} catch (Exception e) {
			errorMessage.append(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * 删除当前用户在共享方案中的共享记录，
	 * 没有共享用户剩余时同时删除共享方案
	 */
	public boolean deleteShareUser(String schemeid, StringBuilder errorMessage) {
		try {
			SchemeQuery schemeQuery = new SchemeQuery();
			ShareFilterScheme sharedScheme = schemeQuery.getSharedScheme(schemeid);
			
			if(sharedScheme == null){
				return true;
			}

			List<SchemeShareUser> schemeShareUsers = schemeQuery.getSchemeShareUsers(sharedScheme.getId());

			List<Long> schemeShareUserIds = new ArrayList<>();
			for (SchemeShareUser schemeShareUser : schemeShareUsers) {
				// Matches share rows to the current user by comparing the request's user id with
				// the decimal string of the row's user id.
				if (RequestContext.get().getUserId().equals(Long.toString(schemeShareUser.getUserId()))) {
					schemeShareUserIds.add(schemeShareUser.getPkId());
				}
			}

			if (schemeShareUserIds.isEmpty()) {
				errorMessage.append(ResManager.loadKDString("方案已不存在，请刷新页面。",
						"FilterContainer_19", BOS_FORM_CORE));
				return false;
			}

			BusinessDataWriter.delete(OrmUtils.getDataEntityType(SchemeShareUser.class), schemeShareUserIds.toArray());

			// Re-reads the share users after the delete to see whether anyone is left.
			schemeShareUsers = schemeQuery.getSchemeShareUsers(sharedScheme.getId());

			if (schemeShareUsers.isEmpty()) {
				SchemeWriter.deleteShareScheme(sharedScheme.getId());
			}

		} catch (Exception e) {
			errorMessage.append(e.getMessage());
			return false;
		}

		return true;
	}

	/*********************** 方案操作 End ***************************************************************/

	/*
	 * 获取快速过滤的where条件
	 */
	@Override
	public FilterParameter getFastFilterParameter(List<Map<String, List<Object>>> fastFilterList) {
		// Input that checkCompare accepts is parsed as scheme rows. Otherwise the fast QFilters
		// come first in matchQFilters, followed by the compiled QFilter of the filter object, and
		// the result carries no sort.
		FilterParameter filterParameter;
		List<QFilter> matchQFilters = new ArrayList<>();
		if (ViewCommonUtil.checkCompare(fastFilterList)) {
			filterParameter = getSchemeFilterParameter(fastFilterList);
		} else {
			setFastSetting(fastFilterList, matchQFilters);
			buildFilter();
			List<String> selectFields = new ArrayList<>(10);
			for (FilterRow filterRow : getFilterObject().getFilterRows()) {
				selectFields.add(filterRow.getFilterField().getFieldName());
			}
			
			matchQFilters.add(filterObject.getFilterResult().getQFilter());
			
			filterParameter = new FilterParameter(selectFields, matchQFilters,null);
		}

		return filterParameter;
	}

	/*
	 * 获取关键字加载的排序信息
	 */
	@Override
	public OrderByParameter getOrderByFilterParameter(List<Map<String, List<Object>>> orderByFilterList) {
		// A new OrderByParameter is built for each qualifying entry, so only the last entry with
		// fields decides the result; null is returned when none qualifies. Every named field is
		// ordered by the first value, which must be a SortType constant name, or valueOf throws
		// IllegalArgumentException.
		OrderByParameter orderByParameter = null;
		if (orderByFilterList == null || orderByFilterList.isEmpty()) {
			return null;
		}

		for (int i = 0; i < orderByFilterList.size(); i++) {
			Map<String, List<Object>> dct = orderByFilterList.get(i);

			List<Object> filterNames = dct.get(FIELD_NAME);

			List<Object> valueList = dct.get(VALUE);

			List<String> newValueList = FilterUtil.getValidValues(valueList);
			if (newValueList.isEmpty()) {
				continue;
			}

			// 拿到注册字段的全路径名称，查询时需用该列表
			List<String> fullFilterNames = new ArrayList<String>(10);
			for (Object filterName : filterNames) {
				FilterField filterField = FilterBuilder.getFilterField(filterObject, filterName.toString());
				fullFilterNames.add(filterField.getFullFieldName());
			}
			if (!fullFilterNames.isEmpty()) {
				orderByParameter = new OrderByParameter();
				// 指定多字段排序，排序方式取第一个值
				for (String fullFilterName : fullFilterNames) {
					orderByParameter.addOrderByField(new OrderByField(fullFilterName, SortType.valueOf(newValueList.get(0))));
				}
			}
		}

		return orderByParameter;
	}

	/**
	 * 从过滤的条件中选择出指定字段的值
	 * @param qFilters
	 * @param fieldName
	 * @return
	 */
	private Object getRealValue(List<QFilter> qFilters, String fieldName) {
		// Returns the value of the first QFilter in the list whose property matches fieldName
		// ignoring case, or null; nested conditions are not searched.
		for (QFilter qFilter : qFilters) {
			if (qFilter.getProperty().equalsIgnoreCase(fieldName)) {
				return qFilter.getValue();
			}
		}
		return null;
	}

	/**
	 * 获取过滤参数
	 * @return
	 */
	private FilterParameter getFilterParameter(){
		// With an OR-query context, the single combined QFilter is used; otherwise the list of
		// QFilters is used. Both forms take the select fields and the sort SQL, so buildFilter
		// must have run first.
		QFilter qFilter = null;
		//处理默认的or条件
		if(this.filterModelContext != null && filterModelContext.isOrQuery()){
			//=====处理or的逻辑
			qFilter = filterObject.getFilterResult().getQFilter();
		}

		List<QFilter> qFilters = filterObject.getFilterResult().getQFilters();
		List<String> selectFields = filterObject.getSelectFields();
		
		FilterParameter filterParameter = (qFilter == null) ? new FilterParameter(selectFields, qFilters, sortObject.getSQLString())
				: new FilterParameter(selectFields, qFilter, sortObject.getSQLString());
		filterParameter.setSelectFieldsWithNotCompare(filterObject.getSelectFieldsWithNotCompare());
		
		return filterParameter;
	}
	
	/*
	 * 获取常见过滤条件所对应的Where条件
	 */
	@Override
	public FilterParameter getCommonFilterParameter(List<Map<String, List<Object>>> commonFilterList) {

		// After building, main-org rows with exactly one value record their compiled value, looked
		// up by full field name, into selectedValues keyed by short field name.
		setCommonSetting(commonFilterList);
		buildFilter();
		FilterParameter filterParameter = getFilterParameter();
		for (FilterRow filterRow : getFilterObject().getFilterRows()) {
			IDataEntityProperty prop = filterRow.getFilterField().getSrcFieldProp();
			if ((prop instanceof MainOrgProp) && (filterRow.getValue().size() == 1)) {
				selectedValues.put(filterRow.getFilterField().getFieldName(), getRealValue(filterParameter.getQFilters(),
						filterRow.getFilterField().getFullFieldName()));
			}
		}
		return filterParameter;
	}

	/*
	 * 获取方案所对应的Where条件
	 */
	@Override
	public FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList) {
		// Row parsing is handed to a FilterBuilder that shares this filter object and compare-type
		// map; its four flags are then copied into this model before building.
		FilterBuilder filterBuilder = new FilterBuilder(dataType, filterObject);
		filterBuilder.setFieldCompareTypeMap(fieldCompareTypeMap);
		filterBuilder.setSchemeSetting(schemeFilterList, true);
		is_ContainMainOrg = filterBuilder.isContainMainOrg();
		is_MainOrgNoLimit = filterBuilder.isMainOrgNoLimit();
		is_ContainBillStatus = filterBuilder.isContainBillStatus();
		is_ContainUsedStatus = filterBuilder.isContainUsedStatus();
		buildFilter();
		
		return getFilterParameter();
	}

	/**
	 * Every parse path builds through here, so input checking is always switched on before the
	 * build.
	 */
	private void buildFilter() {
		filterObject.setCheckInput(true);
		filterObject.buildFilter();
	}
	
	@Override
	public FilterObject getFilterObject() {
		return filterObject;
	}

	/**
	 * Stays null until set; getFilterParameter then treats the query as non-OR.
	 */
	private FilterModelContext filterModelContext;

	@Override
	public void setFilterModelContext(FilterModelContext filterModelContext) {
		this.filterModelContext = filterModelContext;
	}
	
	
}
