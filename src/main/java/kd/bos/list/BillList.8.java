package kd.bos.list;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListColumnSetListener;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListHyperLinkClickListener;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.QueryExceedMaxCountEvent;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountEvent;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataEvent;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.query.ListBillParameter;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 单据列表。
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {
	static Log logger = LogFactory.getLog(BillList.class);
	static Method InteServiceHelper_getUserFormat;
	
	private ListCache listCache;
	private FilterCondition filter;

	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	/**
	 * 列过滤事件监听器
	 */
	private List<ListColumnSetListener> listColumnSetFilterListeners = new ArrayList<>(10);

	/**
	 * 数量超出最大值处理、获取准确数统计使用 <br>
	 */
	private List<QueryExceedMaxCountListener> queryExceedMaxCountListeners = new ArrayList<>();
	private List<QueryRealCountListener> queryRealCountListeners = new ArrayList<>();

	/**
	 * 单据列表汇总事件
	 */
	private List<QuerySumDataListener> querySumDataListeners = new ArrayList<>();
	private BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters;

	/**
	 * 获取基础资料（高级）过滤项
	 *
	 * @param fieldName 字段名
	 * @param searchKey 搜索关键词
	 * @param start 起始位置
	 *
	 */
	@SdkInternal
	private void getBaseDataItems(String fieldName, String searchKey, int start) {
		MainEntityType mainEntityType = (MainEntityType) getEntityType();
		HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(
				getListCache().getFieldKeyMap(), mainEntityType);
		rearrangeAndExetendFlex();
		// 获取创建人字段名称
		String orgFieldName = fieldName;
		fieldName = getCreaterFieldName(mainEntityType, fieldName);

		Map<String,FilterField> flexFilterFields = getFlexFilterFields();
		// 获取过滤字段的真实名称
		String realFilterName = headerFieldNameConverter.getRealFilterName(fieldName, flexFilterFields);
		// 获取过滤字段
		FilterField filterField = EnhancedFilterField.getOrCreateFilterField(mainEntityType, realFilterName, flexFilterFields);

		// If no filter field is found, nothing is sent to the client.
		if (filterField != null) {
			BasedataSearchParser basedataSearchParser = new BasedataSearchParser(
					(IBasedataField) filterField.getLatestParent(),
					getView().getService(IPageCache.class),
					ShowFormHelper.getBizAppId(getView().getFormShowParameter()),
					this, getView() instanceof IListView, getEntityType().getName(),
					listColumnSetFilterListeners);
			String preName = filterField.getSrcFieldKey();
			// The ref key is appended only when both ref keys are set. For example, src key "org"
			// with ref key1 "name" gives "org.name".
			if(StringUtils.isNotBlank(filterField.getRefPropKey1()) && StringUtils.isNotBlank(filterField.getRefPropKey2())) {
				preName += "." + filterField.getRefPropKey1();
			}
			Map<String, Object> data = basedataSearchParser.parse(fieldName, preName, filterField.getFieldProp().getName(), searchKey,
					 start);
			// 返回前端时使用原始字段名
			data.put("k", orgFieldName);
			this.view.getService(IClientViewProxy.class).invokeControlMethod(getKey(),
					"setListHeaderBaseDataItems", new Object[] { data });
		}
	}

	/**
	 * 多表头过滤（高级）刷新列表数据和数量
	 * @param filter 表头过滤条件
	 *               <p>示例数据如下：</p>
	 *               <pre>
	 *                {
	 *                     "bar_qty": [">=", 20],
	 *                     "barcode": ["含"，"bar"]
	 *                 }
	 *               </pre>
	 */
	@SdkInternal
	public void getGridDataByFilter(List<Map<String, List<Object>>> filter){
		// Null or empty input is a no-op. Cached filters are kept and no rebind happens.
		if (filter == null || filter.isEmpty()) {
			return;
		}
		BillListHeaderFilterParser billListHeaderFilterParser = new BillListHeaderFilterParser(
				getListCache().getAppendingListColumnFilters(),
				getClientQueryFilterParameter(), getEntryState(), listRowFilterListeners, (MainEntityType) getEntityType(),
				getContext().getFieldCompareTypeMap(),
				getListCache().getFieldKeyMap(), getListCache().getHeaderSelectFields(), getListCache().getHeaderSelectFieldsWithNotCompare());
		Map<String, ListColumnFilterCollection> appendingListColumnFilters = billListHeaderFilterParser.parse(filter);
		// The parsed filters replace the cached ones before bindData, so the new query uses them.
		getListCache().setAppendingListColumnFilters(appendingListColumnFilters);
		// 多表头过滤项
		this.builderHeaderQFilters = billListHeaderFilterParser.getBuilderHeaderQFilters();

		// 搜索前先取消所有数据的选中
		if (!getContext().isLookup()) {
			clearSelection();
		}
		bindData(null, true);
	}

	@NotNull
	private Map<String, FilterField> getFlexFilterFields() {
		// If two dimension sets share a key, the later putAll overwrites the earlier one.
		Map<String,FilterField> filterFields = new HashMap<>(16);
		// 多表头加上辅助属性
		for (Map.Entry<String,ExtendedFlexDimensions> flexDimensionsEntry : getContext().getExtendedFlexDimensionsList().entrySet()) {
			filterFields.putAll(flexDimensionsEntry.getValue().getFilterFields());
		}
		return filterFields;
	}

	private List<ListHyperLinkClickListener> listHyperLinkClickListeners = new ArrayList<>();

	/**
	 * 超链接点击事件; <br>
	 * 开启了超链接，且设置了超链接列（指定字段），则点击对应字段时触发 <br>
	 *
	 * @param listener
	 */
	@KSMethod
	public void addListHyperLinkClickListener(ListHyperLinkClickListener listener) {
		listHyperLinkClickListeners.add(listener);
	}

	@SdkInternal
	public void mulHyperLinkClick(String colId, int index, String key) {
		ListHyperLinkClickEvent evt = new ListHyperLinkClickEvent(this, colId, index, key);

		// Every listener receives the same event, in registration order.
		for (ListHyperLinkClickListener l : listHyperLinkClickListeners) {
			l.hyperLinkClick(evt);

		}
	}

	/**
	 * 标识，数量监听器是否中断后续处理；<br>
	 * 返回底层应返回的数量；
	 */
	static class QueryCountListenerResult {
		/**
		 * Defaults are not cancelled and a count of 0.
		 */
		private Boolean isCancel = false;
		private int dataCount;

		int getDataCount() {
			return dataCount;
		}

		void setDataCount(int dataCount) {
			this.dataCount = dataCount;
		}

		Boolean isCancel() {
			return isCancel;
		}

		void setCancel(Boolean isCancel) {
			this.isCancel = isCancel;
		}
	}

	private int queryRealCount() {
		// Boolean.getBoolean reads a JVM system property, not configuration. When it is "true", no
		// count query runs and the max-return limit is returned instead, so
		// getRowCountOutRangeInfo compares against that limit.
		if (Boolean.getBoolean("billList.hideCount")) {
			return getMaxReturnData();
		}
		QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
		IListModel model = initQueryCountContext(fireQueryRealCountListenerResult, (t, q) -> fireQueryRealCountListener(t, q));
		// A cancelling QueryRealCountListener supplies the count itself; model.getRealCount() is
		// then never called.
		if (fireQueryRealCountListenerResult.isCancel()) {
			return fireQueryRealCountListenerResult.getDataCount();
		}
		return model.getRealCount();
	}

	private IListModel initQueryCountContext(
			QueryCountListenerResult fireQueryRealCountListenerResult,
			BiConsumer<IListModel, QueryCountListenerResult> triggerFunction) {

		return initSelectFields(t -> {
			rearrangeAndExetendFlex();
			triggerFunction.accept(t, fireQueryRealCountListenerResult);
		}, t -> {
			t.setListFields(getListFields());
		});
	}

	private void fireQueryRealCountListener(IListModel model,
			QueryCountListenerResult fireQueryRealCountListenerResult) {

		QueryRealCountEvent queryRealCountEvent = new QueryRealCountEvent(this, model);
		for (QueryRealCountListener queryRealCountListener : queryRealCountListeners) {
			queryRealCountListener.queryRealCount(queryRealCountEvent);
		}
		// All listeners share one event, so the realcount and cancel flag left by the last
		// listener win.
		fireQueryRealCountListenerResult.setDataCount(queryRealCountEvent.getRealcount());
		fireQueryRealCountListenerResult.setCancel(queryRealCountEvent.isCancel());
	}

	private void fireQueryExceedMaxCountListener(IListModel model, QueryCountListenerResult fireQueryRealCountListenerResult) {
		QueryExceedMaxCountEvent queryExceedMaxCountEvent = new QueryExceedMaxCountEvent(this, model);
		for (QueryExceedMaxCountListener queryExceedMaxCountListener : queryExceedMaxCountListeners) {
			queryExceedMaxCountListener.queryExceedMaxCount(queryExceedMaxCountEvent);
		}
		// The cancel flag is copied every time, but the exceed-max tip is set only when a listener
		// cancels.
		fireQueryRealCountListenerResult.setCancel(queryExceedMaxCountEvent.isCancel());
		if (queryExceedMaxCountEvent.isCancel()) {
			// 监听器取消后续处理时，按事件结果设置超出最大数量的提示
			setExceedMaxCount(queryExceedMaxCountEvent.isExceedMaxCount(), queryExceedMaxCountEvent.getDataCount());
		}
	}

	/**
	 * 初始化列表模型及其查询字段
	 *
	 * @param initListModel 初始化列表模型监听器
	 * @param setListFields 设置字段(列表字段或者,上下文下的)
	 * @return IListModel 列表模型
	 */
	private IListModel initSelectFields(Consumer<IListModel> initListModel, Consumer<IListModel> setListFields) {

		// These listeners fire on every model build, including count and summary queries, not only
		// on data binding.
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}

		setPager();
		// The page row cache is touched and tagged with page id and control key before the model
		// is built.
		PageRowCacheUtils.initTouch();
		PageRowCacheUtils.setPageId(getPageId());
		PageRowCacheUtils.setControlKey(getKey());
		IListModel model = getListModel(initListModel);
		// Field control rules are applied only when more than one main org is selected.
		if (getSelectedMainOrgIds().size() > 1) {
			model.setFieldCotnrolRules(getFieldControlRules());
		}
		model.setFilterParameter(generalFilterParameter());

		// Runs before setListFields, so the second callback can override it; getSummaryResults
		// switches key fields off there for its summary-only query.
		model.setNeedKeyFields(true);
		setListFields.accept(model);

		return model;
	}

	/**
	 * 实际数量大于显示数量时展示数量提示
	 *
	 * @param dataCount 显示数量
	 */
	@SdkInternal
	public void getRowCountOutRangeInfo(int dataCount) {
		int realcount = queryRealCount();
		// The tip is shown only when the real count is strictly greater. An equal count hides it.
		if (realcount > dataCount) {
			Map<String, Object> countTips = new HashMap<>();
			countTips.put("isShow", true);
			countTips.put("tips", new LocaleString(String.format(
					ResManager.loadKDString("符合条件的数据共计%s条。", "BillList_7", "bos-form-core", new Object[0]), realcount)));
			this.clientViewProxy.invokeControlMethod(this.getKey(), "showRealCountTips", new Object[] { countTips });
		} else {
			Map<String, Object> countTips = new HashMap<>();
			countTips.put("isShow", false);
			this.clientViewProxy.invokeControlMethod(this.getKey(), "showRealCountTips", new Object[] { countTips });
		}
	}

	/**
	 * 计算单据列表汇总行合计数据
	 */
	@SdkInternal
	public void getSumData() {
		// 触发列表汇总事件
		QuerySumDataEvent querySumDataEvent = new QuerySumDataEvent(this);
		for (QuerySumDataListener querySumDataListener : querySumDataListeners) {
			querySumDataListener.querySumData(querySumDataEvent);
		}

		List<Map<String, Object>> groupByResults = SumDataViewHelper.assembleSumResults(getSummaryResults(false),
				listCache.getFloatBottomData(), new ArrayList<>(0), getListCanNotReadFields(),
				(MainEntityType) getEntityType());
		// If there are no results, nothing is sent and the client keeps its previous sum row.
		if (!groupByResults.isEmpty()) {
			this.clientViewProxy.invokeControlMethod(this.getKey(), "setFieldSumData", new Object[] { groupByResults });
		}
	}

	/**
	 * 计算汇总行数据接口
	 * @param summaryFields 汇总字段
	 * @return List<SummaryResult> 指定列表的汇总结果
	 */
	@SdkInternal
	public List<SummaryResult> querySummaryResults(String... summaryFields) {
		return getSummaryResults(true, summaryFields);
	}

	private List<SummaryResult> getSummaryResults(boolean isCalledByApi, String... summaryFields) {
		List<Control> childItems = new ArrayList<>(10);
		List<Control> sumListColumns = new ArrayList<>(10);
		List<ListField> listFields = new ArrayList<>(10);
		IListModel model = initSelectFields(t -> {
			// 收集需要汇总的数值列
			rearrangeAndExetendFlex();
			List<Control> collectChildItems = collectChildItems(this);
			childItems.addAll(collectChildItems);
			// With no summaryFields this list is empty, so only columns already marked with
			// summary 1 are collected.
			List<String> summaryFieldList = new ArrayList<>(Arrays.asList(summaryFields));
			for (Control control : childItems) {
				if (control instanceof DecimalListColumn) {
					DecimalListColumn column = (DecimalListColumn) control;
					if (summaryFieldList.contains(column.getListFieldKey())) {
						// This marks the column itself, so it stays a summary column for later
						// calls.
						column.setSummary(1);
					}
					if (column.getSummary() == 1) {
						sumListColumns.add(column);
					}
				}
			}
		}, t -> {
			// Only summary columns are queried, so key fields are not needed; this overrides the
			// earlier true.
			t.setNeedKeyFields(false);
			// 只有汇总的字段才参与
			listFields.addAll(createListColumnToListField().getListFields(sumListColumns));
			t.setListFields(listFields);
		});
		// Multi-currency grouping is set only for the list's own sum row; API callers get the raw
		// results.
		if (!isCalledByApi) {
			model.getListModelContext().setMulCurrencyFields(getShowGroupSumFields(listFields));
		}
		try {
			return model.getSummaryResults();
		} catch (KDBizException bizException) {
			// Only the group-by limit error shows a tip and sends a placeholder total row to the
			// client. Any other KDBizException is swallowed. Both paths return an empty list.
			if ("GroupBySummaryLimited".equals(bizException.getErrorCode().getCode())) {
				getView().showTipNotification(bizException.getMessage());
				List<Map<String, Object>> floatBottomData = new ArrayList<>(10);
				Map<String, Object> sumMap = new HashMap<>(16);
				putHeJi(floatBottomData, sumMap);
				putLoading(model.getListModelContext().getMulCurrencyFields(), sumMap);
				this.clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", new Object[] { floatBottomData });
				this.clientViewProxy.invokeControlMethod(this.getKey(), "resetTotalStatus", new Object[] { true });
				return new ArrayList<>(0);
			}
			return new ArrayList<>(0);
		}
	}


	private int getMaxReturnData() {
		return ListBillParameter.getListMaxReturnData(getEntityType().getName());
	}

	/**
	 * 自动展开/关闭行详情;<br>
	 * 前端需要开启展开详情;<br>
	 *
	 */
	public void autoExpandOrCloseRowDetail(int[] expandArray, int[] foldArray,boolean isOtherFold) {
		IClientViewProxy clientViewProxy = ((IClientViewProxy) this.view.getService(IClientViewProxy.class));
		List<Object> list= new ArrayList<>();
		// The client reads these by position: expand rows, fold rows, then the fold-others flag.
		list.add(expandArray);
		list.add(foldArray);
		list.add(isOtherFold);
		clientViewProxy.invokeControlMethod(getKey(), "expandOrCloseRowDetail", new Object[] { list });
	}

	private List<Consumer<ListRowSortEvent>> listRowSortListeners = new ArrayList<>();

	/**
	 * 列表排序事件
	 *
	 * @param listRowSortListener
	 */
	public void addListRowSortListeners(Consumer<ListRowSortEvent> listRowSortListener) {
		listRowSortListeners.add(listRowSortListener);
	}

	private List<Consumer<ListRowFilterEvent>> listRowFilterListeners = new ArrayList<>();

	/**
	 * 列表搜索事件
	 *
	 * @param listRowFilterListener
	 */
	public void addListRowFilterListeners(Consumer<ListRowFilterEvent> listRowFilterListener) {
		listRowFilterListeners.add(listRowFilterListener);
	}

	// 是否显示已禁用的数据
	private boolean isShowDisabledData = false;

	static {
		try {
			// Looked up once at class load. On failure the error is only logged and the field
			// stays null.
			InteServiceHelper_getUserFormat = Class.forName("kd.bos.servicehelper.inte.InteServiceHelper").getMethod("getUserFormat",
					Long.class);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 *获取是否显示已被禁用的数据
	 * @return
	 */
	@SdkInternal
	@SimplePropertyAttribute(name = "isShowDisabledData")
	public boolean isShowDisabledData() {
		return isShowDisabledData;
	}

	/**
	 * 设置是否显示已被禁用的数据
	 * @param isShowDisabledData
	 */
	@SdkInternal
	public void setShowDisabledData(boolean isShowDisabledData) {
		this.isShowDisabledData = isShowDisabledData;
	}

	/**
	 * 构建列表字段超链接BillListHyperLinkClickEvent，并返回;
	 *
	 * @param fieldName fieldName
	 * @param rowIndex  rowIndex
	 * @return HyperLinkClickEvent
	 */
	@KSMethod
	protected HyperLinkClickEvent createHyperLinkClickEvent (String fieldName, int rowIndex) {
		// 从当前列表所有行中查找点击的行
		ListSelectedRow currentRow = null;
		ListSelectedRowCollection collection = this.getCurrentListAllRowCollection();
		for (ListSelectedRow row : collection) {
			// Rows are matched by row key. If nothing matches, the event carries a null row.
			if (row.getRowKey() == rowIndex) {
				currentRow = row;
				break;
			}
		}
		return new BillListHyperLinkClickEvent(this, fieldName, rowIndex, currentRow);
	}

	public void setScrollLoad(Boolean isScrollLoad) {
		 getEntryState().setScrollLoad(isScrollLoad);
	}

	public Boolean isScrollLoad() {
		return getEntryState().isScrollLoad();
	}

	public void setMaxPageSize(Integer maxPageSize) {
		getEntryState().setMaxPageSize(maxPageSize);
	}

	private Integer getMaxPageSize() {
		return getEntryState().getMaxPageSize();
	}

	/**
	 * 取消选中数据
	 *
	 * @param rowId
	 */
	@SdkInternal
	public void removeSelectRow(String rowId) {
		if (StringUtils.isBlank(rowId)) {
			return;
		}
		// Rows are matched by their string form, and only the first match is used. Its row key is
		// what the client deselects.
		Integer integer = getSelectedRows().stream().filter(row -> row.toString().equals(rowId)).findFirst()
				.map(ListSelectedRow::getRowKey).orElse(null);
		if (integer != null) {
			this.clientViewProxy.invokeControlMethod(this.getKey(), "deselectRows", new Object[] { new int[]{integer} });
		}
		// The cached selection drops the row even when it was not found on the current page.
		this.createBillListSelectedRowsParser().cacheSelection(t -> !rowId.equals(t.toString()));
		// Persists the updated selection so later requests see it.
		listCache.savePageCache();
	}

	/**
	 * 搜索时某属性过滤权限校验
	 * @param currentFieldName 前端传递的过滤字段名
	 */
	@SdkInternal
	public void checkFilterPermission(String currentFieldName) {
		if (StringUtils.isBlank(currentFieldName)) {
			return;
		}
		// 获取当前单据的不可读字段fieldKey
		FieldControlRule frule = ListPermissionService.getFieldControlRule(getFieldControlRules());

		// 转换传入的过滤字段名为fieldKey（需要处理过滤项携带的额外信息）
		QFilterPropertyNameConverter qFilterPropertyNameConverter = new QFilterPropertyNameConverter(getEntityType());
		String fieldKey = qFilterPropertyNameConverter.getRealFieldKey(currentFieldName);

		// 判断不可读字段是否包含当前传入字段的fieldKey
		if (frule.getCanNotReadFields().contains(fieldKey)) {
			String fieldName = qFilterPropertyNameConverter.getRealFieldName(currentFieldName);
			// 如果取不到名称就使用fieldKey代替
			throw new KDBizException(String.format(ResManager.loadKDString("无“%s”字段的查看权限，请更换查询条件进行过滤。", "BillList_8", "bos-form-core",
					new Object[0]), StringUtils.isEmpty(fieldName) ? fieldKey : fieldName));
		}
	}

	/**
	 * 分录数据的卡片视图刷新数据
	 *
	 * @param updateRowData
	 */
	@SdkInternal
	public void rowsRefresh(List<Map<String, Object>> updateRowData) {
		this.clientViewProxy.invokeControlMethod(this.key, "cardRowsRefresh", new Object[]{updateRowData});
	}

	/**
	 * 获取明文
	 * @param row
	 * @param fieldKey
	 * @param pks
	 */
	@SdkInternal
	public void getPlainText(Integer row, String fieldKey, List<Object> pks) {
		ListPrivacyController listPrivacyController = new ListPrivacyController(this);
		listPrivacyController.getPlainText(row, fieldKey, pks);
	}
	@SdkInternal
	public void updateValue(Map<String, List<Object>> map) {
		ListRowEditor rowEditor = new ListRowEditor(this);
		rowEditor.updateValue(map);
	}

	@SdkInternal
	public void confirmCallBack(MessageBoxClosedEvent e) {
		// Only the "noFieldRule" dialog triggers a refresh; other callbacks are ignored.
		if(e.getCallBackId().equals("noFieldRule")){
			refresh();
		}
	}

	@SdkInternal
	public void getFeqData(List<List<?>> myFrequent) {
		new ListFeqData(this).getFeqData(myFrequent);
	}
	private void removeSeqColums(List<Map<String, Object>> listColumns) {
		Iterator<Map<String, Object>> iterator= listColumns.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> map = iterator.next();
			// A missing "k" counts as empty. Only the first "fseq" column is removed.
			String key = map.get("k") == null ? "" : (String) map.get("k");
			if ("fseq".equals(key)) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * 获取创建人字段的显示名称
	 * @param mainEntityType 实体类型
	 * @param fieldName 字段名称
	 * @return 若是 ApproverListColumn 则返回实体的创建人实体字段名称；否则返回原参数字段名称
	 */
	private String getCreaterFieldName(MainEntityType mainEntityType, String fieldName) {
		Control control = getView().getControl(fieldName);
		// Only approver columns are redirected. The first creator property wins, and if there is
		// none the name is returned unchanged. For example, a property "creator" with display prop
		// "name" gives "creator.name".
		if (control instanceof ApproverListColumn) {
			DataEntityPropertyCollection properties = mainEntityType.getProperties();
			for (IDataEntityProperty property : properties) {
				if (property instanceof CreaterProp) {
					return property.getName() + "." + ((CreaterProp) property).getDisplayProp();
				}
			}
		}
		return fieldName;
	}


	/**
	 * 【单据列表】<br>
	 * 从单据列表缓存中获取单据参数值;
	 */
	interface IParameterReader {

		Map<String, Object> loadBillParameterObjectFromCache(String key);
	}
}
