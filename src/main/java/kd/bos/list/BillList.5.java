package kd.bos.list;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.TypeChange;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.EntryHyperLinkClickListener;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowClickType;
import kd.bos.list.events.QueryBillDataCountEvent;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 单据列表类
 * 
 */
@KSObject
@SdkPublic
@SuppressWarnings("deprecation")
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

	
	// 展示当前用户最后一次分录查询的结果行。用于页面刷新之后分录全选的选中操作
	private ListCache listCache;

	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

	// 用于分录行查询的分录标志
	private String innerSelectEntryEntity;

	private boolean isIncludeParent = true;

	private String defaultView;

	private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

	private ControlContext context = null;

	private List<Consumer<ListFieldsControlEvent>> listFieldsControlListeners = new ArrayList<>();

	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();
	private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();
	private List<ListRowClickListener> listRowClickListeners = new ArrayList<>();
	private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();
	private List<QueryBillDataCountListener> queryBillDataCountListeners = new ArrayList<>();
	private List<EntryHyperLinkClickListener> entryHyperLinkClickListeners = new ArrayList<>(10);
	
	private String entityId;
	private String billFormId;
	
	private boolean clearPageRowCache;
	private String clickFieldKey;

	/**
	 * Carries the cancel flag and the count that listeners set. Cancel starts as false, so the
	 * query goes ahead when no listener acts.
	 */
	static class QueryCountListenerResult {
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

	/**
	 * 是否有分录控件
	 */
	@SdkInternal
	public boolean isDetailEntry() {
		// 当前单据存在分录
		boolean isDetailEntry = false;
		// Only the first ListGridView child counts, and without one the result is false.
		for (Control control : getItems()) {
			if (isListGridView(control)) {
				ListGridView listGridView = (ListGridView) control;
				isDetailEntry = listGridView.isDetailEntry();
				break;
			}
		}
		return isDetailEntry;
	}

	public Map<String, Object> getQingData(int startRow, int limit){
		IListModel model = getListModel();
		Map<String,Object> data = model.getQingData(startRow, limit);
		// The total count is added only when startRow is 1, so later pages carry no dataCount.
		if(startRow == 1){
			data.put("dataCount", model.getDataCount());
		}
		return data;
	}

	/**
	 * 获得真正的计数。调用成功后，页面记录真实计数的变量会被更新。 真实计数查询可能比较耗时，类似于查询过滤条件查询，调用时应在点击事件，grid加载等处按需调用。
	 * 
	 */
	public void getRealCount() {
		clientViewProxy.invokeControlMethod(getKey(), "setListRealPageCount",
				new Object[]{createSetListRealPageCountParams()});
	}

	/**
	 * 查询是否超出最大返回行数，并通知前端
	 */
	@SdkInternal
	public void queryExceedMaxCount() {

		// 系统属性 billList.hideCount 为 true 时不查询实际计数
		String hideCountKey = "billList.hideCount";
		// Boolean.getBoolean reads a JVM system property and is true only for the text "true", in
		// any case. The count query is then skipped and the list reports that the maximum was not
		// exceeded, with the maximum as the count.
		if(Boolean.getBoolean(hideCountKey)){
			setExceedMaxCount(false,getMaxReturnData());
			return;
		}

		QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
		IListModel model = initQueryCountContext(fireQueryRealCountListenerResult,
				(t, f) -> {
					fireQueryExceedMaxCountListener(t, f);
				});
		// A cancelling listener stops the query, and nothing is sent to the client.
		if (fireQueryRealCountListenerResult.isCancel()) {
			return;
		}

		int maxCount = model.queryMaxCount();
		setExceedMaxCount(maxCount > getMaxReturnData(), maxCount);
	}

	/**
	 * When the maximum is exceeded, only the capped count is cached and the real page count is not
	 * pushed. Otherwise the given count is cached and sent. The exceed flag is always sent last.
	 */
	private void setExceedMaxCount(boolean isExceedMaxCount, int dataCount) {
		if (isExceedMaxCount) {
			listCache.putDataCountImdediately(getMaxReturnData());
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isExceedMaxCount", isExceedMaxCount);
		if (!isExceedMaxCount) {
			listCache.putDataCountImdediately(dataCount);
			clientViewProxy.invokeControlMethod(getKey(), "setListRealPageCount",
					new Object[]{createGetRealCountParams(dataCount)});
		}
		clientViewProxy.invokeControlMethod(getKey(), "setExceedMaxCount", new Object[]{params});
	}

	private Map<String, Object> createSetListRealPageCountParams() {
		// The real count query runs before anything is cached, and its result is cached as the
		// list data count.
		int realcount = queryRealCount();
		Map<String, Object> hm = createGetRealCountParams(realcount);
		listCache.putDataCountImdediately(realcount);
		return hm;
	}

	private Map<String, Object> createGetRealCountParams(int realcount) {
		GridState entryState = getEntryState();
		Map<String, Object> hm = new HashMap<>();
		int maxReturnData = getMaxReturnData();
		// Page count is capped at the maximum return size, but datacount keeps the real number.
		// With 12000 rows, a maximum of 10000 and 10 page rows, the client gets 1000 pages and a
		// datacount of 12000.
		hm.put("pagecount", getPageCount(entryState, realcount > maxReturnData ? maxReturnData : realcount));
		hm.put("datacount", realcount);
		return hm;
	}

	private int getPageCount(GridState entryState, int realcount) {
		// Pages are rounded up, so a partial last page still counts. With 25 rows and 10 page rows
		// this gives 2 + 1 = 3. The page row count must not be zero.
		return realcount / entryState.getPageRows()
				+ (realcount % entryState.getPageRows() > 0 ? 1 : 0);
	}

	/**
	 * 获取单据总记录数，调用成功后，页面的billDataCount变量会自动被更新
	 */
	public void getBillDataCount() {
		int billDataCount = queryBillDataCount();
		listCache.putBillDataCountImdediately(billDataCount);
		clientViewProxy.invokeControlMethod(getKey(), "setBillDataCount", new Object[]{billDataCount});
	}

	public int queryBillDataCount() {
		QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
		IListModel model = initQueryCountContext(fireQueryRealCountListenerResult,
				(t, q) -> {
					fireQueryBillDataCountListener(t, q);
				});
		// When a listener cancels, the count it placed on the event is returned instead of the
		// model's count.
		if (fireQueryRealCountListenerResult.isCancel()) {
			return fireQueryRealCountListenerResult.getDataCount();
		}
		return model.getBillDataCount();
	}

	private void fireQueryBillDataCountListener(IListModel model,
												final QueryCountListenerResult fireQueryRealCountListenerResult) {
		QueryBillDataCountEvent queryBillDataCountEvent = new QueryBillDataCountEvent(model);
		for (QueryBillDataCountListener queryBillDataCountListener : queryBillDataCountListeners) {
			queryBillDataCountListener.queryBillDataCount(queryBillDataCountEvent);
		}
		// Count and cancel flag are copied after all listeners have run, so the last listener to
		// set them wins.
		fireQueryRealCountListenerResult.setDataCount(
				queryBillDataCountEvent.getBillDataCount());
		fireQueryRealCountListenerResult.setCancel(queryBillDataCountEvent.isCancel());
	}

	/**
	 * 获取ListGridViewKey
	 */
	@SdkInternal
	public String getListGridViewKey() {
		// 当前单据存在分录
		String parentViewKey = "";
		// Returns an empty string when there is no ListGridView, so callers can compare it without
		// a null check.
		for (Control control : getItems()) {
			if (isListGridView(control)) {
				ListGridView listGridView = (ListGridView) control;
				parentViewKey = listGridView.getKey();
				break;
			}
		}
		return parentViewKey;
	}

	protected List<Map<String, Object>> getBackListColumns(List<Map<String, Object>> listColumns) {
		ListFieldControlParser listFieldControlParser = new ListFieldControlParser(createBillListColumnParser(),
				createFlexListColumnDecorater());
		return listFieldControlParser.getBackListColumns(listColumns);
	}

	private void fireListFieldsControlEvent(List<Map<String, Object>> listColumns) {
		ListFieldsControlEvent listFieldsControlEvent = new ListFieldsControlEvent(this, listColumns);
		for (Consumer<ListFieldsControlEvent> listFieldsControlListener : listFieldsControlListeners) {
			listFieldsControlListener.accept(listFieldsControlEvent);
		}
	}

	/**
	 * 页面列表宽度调整，回调函数
	 */
	public void saveGridViewWidth(Map<String, Object> setting) {
		String settingStr = getModel().getCurrUserSetting(getSettingKey());
		Map<String, Object> settingMap;
		if (StringUtils.isNotBlank(settingStr)) {
			// The stored setting is merged with the new values, and keys in the new setting
			// overwrite stored ones.
			settingMap = (Map<String, Object>) SerializationUtils.fromJsonString(settingStr, Map.class);
			settingMap.putAll(setting);
		} else {
			settingMap = new HashMap<String, Object>(setting);
		}

		getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), getSettingKey(),
				SerializationUtils.toJsonString(settingMap));
	}

	private String getSettingKey() {
		return this.getBillFormOrEntityId() + ".ListSetting";
	}

	@SdkInternal
	public void postColsInfo(List<Map<String, Object>> listColumns) {
		// Sequence columns are removed before listeners see the columns and before they are saved.
		this.removeSeqColums(listColumns);
		fireListFieldsControlEvent(listColumns);
		IUserService userService = (IUserService) getView().getService(IUserService.class);
		userService.setSetting(RequestContext.get().getCurrUserId(), this.getBillFormOrEntityId(),
				SerializationUtils.toJsonString(getBackListColumns(listColumns)));
	}

	/**
	 * 打开列表自定义页面
	 * 
	 * @param listColumns
	 *            列表列信息
	 */
	@SdkInternal
	public void listFieldsControl(List<Map<String, Object>> listColumns) {
		fireListFieldsControlEvent(listColumns);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_listfieldscontrol");// 设置要打开的表单id
		parameter.getOpenStyle().setShowType(ShowType.Modal);// 设置打开方式为模态
		CloseCallBack closeCallBack = new CloseCallBack();// 设置回调
		closeCallBack.setControlKey(this.getKey());
		closeCallBack.setActionId("listFieldsControl");// 设置回调时的标识，便于识别
		parameter.setCloseCallBack(closeCallBack);

		parameter.setCustomParam("entityId", this.getBillFormOrEntityId());
		List<Map<String, Object>> backListColumns = getBackListColumns(listColumns);
		parameter.setCustomParam("listColumns", backListColumns);
		ListFieldControlParser listFieldControlParser = new ListFieldControlParser(createBillListColumnParser(),
				createFlexListColumnDecorater());
		parameter.setCustomParam("factorySetColumns", listFieldControlParser.createFactorySetColumnMap());
		// isLookUp is false when no control context has been set.
		parameter.setCustomParam("isLookup", isLookUp());
		parameter.setCustomParam("ListFieldsControlKey", getListFieldsControlColumnsKey());
		parameter.setCustomParam("UserSummaryFieldsKey", getUserSummaryFieldsKey());
		parameter.setCustomParam("SummaryFieldId", getSummaryFieldId());
		parameter.setCustomParam("SummaryFieldIds", getSummaryFieldIds());
		// Tells the opened form whether the current view was shown as a list.
		parameter.setCustomParam("isList", getView().getFormShowParameter() instanceof ListShowParameter);
		// 是否支持自定义合计
		parameter.setCustomParam("isEnableCustomSum", isEnableCustomSum());
		this.getView().showForm(parameter);
	}

	private String getBillFormOrEntityId() {
		// A form id cached in listCache takes priority only when it differs from the entity id,
		// ignoring case. Otherwise the billFormId field is used, and entityId is the last
		// fallback.
		if (StringUtils.isNotBlank(listCache)
				&& StringUtils.isNotBlank(listCache.getBillFormId())
				&& !listCache.getBillFormId()
				.equalsIgnoreCase(this.getEntityId())) {
			return listCache.getBillFormId();
		} else if(StringUtils.isNotBlank(this.billFormId)){
			return this.billFormId;
		} else {
			return this.entityId;
		}
	}

	boolean isLookUp() {
		return context == null ? false : context.isLookup();
	}

	// 作为table的列使用时，找出对应的listField，并使用监听事件传来的列宽，后台处理完毕后放入到listFieldsControlColumns中
	private void setListFieldControlColWidth(List<Map<String, Object>> listColumns) {
		String parentViewKey = getListGridViewKey();
		int seq = 0;
		// beforeCreateListColumnsArgs must already be set when this runs.
		for (IListColumn showListColumn : beforeCreateListColumnsArgs.getListColumns()) {
			if (showListColumn.getListFieldKey() != null && (StringUtils.isEmpty(showListColumn.getParentViewKey())
					|| parentViewKey.equalsIgnoreCase(showListColumn.getParentViewKey()))) {
				for (Map<String, Object> map : listColumns) {
					// Client keys use underscores where list field keys use dots, so "entry.qty"
					// matches "entry_qty", ignoring case.
					if (map.get("k").toString().equalsIgnoreCase(showListColumn.getListFieldKey().replace('.', '_'))) {
						showListColumn.setWidth(new LocaleString(map.get("w").toString()));
						showListColumn.setSeq(seq);
						this.getListFieldsControlColumns()
								.add(showListColumn.getListColumnConfigMap((MainEntityType) this.getEntityType()));
						break;
					}
				}
				// seq counts every column of this grid that has a field key, matched or not, so it
				// reflects the column's position in the grid.
				seq++;
			}
		}
	}

	/**
	 * 用户自定义列宽度时的后台处理，此处处理后将数据存入到用户配置的缓存里面
	 * 
	 * @param columnKey
	 *            列标识
	 * @param width
	 *            列宽
	 */
	@SdkInternal
	public void postColWidth(String columnKey, String width) {
		List<Map<String, Object>> listColumns = new ArrayList<>();
		Map<String, Object> listColumn = new HashMap<>();
		listColumn.put("k", columnKey);
		listColumn.put("w", width);
		listColumns.add(listColumn);
		fireListFieldsControlEvent(listColumns);
		boolean isExist = false;
		// A column already in the user's stored configuration only has its width replaced.
		// Otherwise the entry is rebuilt from the current list columns.
		if (!this.getListFieldsControlColumns().isEmpty()) {
			// 如果宽度调整过，取到的listfieldcontrolcolumns不为空，否则为空
			for (Map<String, Object> userConfigListColumn : this.getListFieldsControlColumns()) {
				// map包含宽度
				for (Map<String, Object> map : listColumns) {
					if (userConfigListColumn.get("listFieldKey") != null
							&& map.get("k").toString().equalsIgnoreCase(
									userConfigListColumn.get("listFieldKey").toString().replace('.', '_'))) {
						userConfigListColumn.put("width", map.get("w").toString());
						isExist = true;
						break;
					}
				}
			}
		}
		if (!isExist) {
			this.setListFieldControlColWidth(listColumns);
		}
		IUserService userService = (IUserService) getView().getService(IUserService.class);
		// These widths are stored under the entity type name, whereas postColsInfo stores under
		// getBillFormOrEntityId.
		userService.setSetting(Long.parseLong(RequestContext.get().getUserId()), getEntityType().getName(),
				SerializationUtils.toJsonString(getListFieldsControlColumns()));
	}

	/**
	 * 设置默认显示视图
	 */
	@SdkInternal
	public void setListViewDefaultView() {
		if(StringUtils.isNotBlank(defaultView)){
			clientViewProxy.invokeControlMethod(getKey(),"setListView",new Object[]{defaultView});
		}
	}

	/**
	 * 保存页面缓存
	 */
	private void savePageCache() {
		listCache.savePageCache();
	}

	private void bindData() {
		Map<String,Object> data = getListData();
		IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		clientViewProxy.setEntryProperty(getKey(), "data", data);
		afterGetListData();
	}

	private void afterGetListData(){
		// Number formats are sent before selections are restored, and an empty map is sent when
		// the query result has no format provider.
		setNumFmtInfoToClient();
		restoreSelectedRows();
		invokeSelectedRows();
	}

	private void restoreSelectedRows() {
		ListSelectedRowCollection aListSelectedRows = createBillListSelectedRowsParser()
				.getAllListSelectedRow(getListModel().getQueryResult().getCollection());
		GridState entryState = getEntryState();
		// Under PC scroll loading with 10000 page rows, rows already loaded before a non-zero
		// scroll start are kept and the new page's rows are added. Every other case replaces the
		// cached row collection.
		if (isPC1WPageRows(entryState)
				&& entryState.getScrollStart() != 0) {
			aListSelectedRows.addAll(listCache.getCurrentListAllRowCollection());
		}
		listCache.putCurrentListAllRowCollection(aListSelectedRows);
		restoreSelection(aListSelectedRows);
	}

	boolean isPC1WPageRows(GridState entryState) {
		// isScrollLoad returns a Boolean, so it is checked for null before unboxing.
		return entryState.isScrollLoad() != null && entryState.isScrollLoad()
				&& entryState.getPageRows() == 10000
				&& !(getView().getFormShowParameter() instanceof MobileListShowParameter);
	}

	private void setNumFmtInfoToClient() {
		IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		Map<String, Object> numFmtInfo = new HashMap<>();
		NumberFormatProvider numberFormatProvider = getListModel().getProvider().getQueryResult().getNumberFormatProvider();
		if(numberFormatProvider!=null){
			numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
			numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
			numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
		}
		clientViewProxy.setEntryProperty(getKey(), "fmtinfo", numFmtInfo);
	}

	/**
	 * 页面绑定数据
	 * 
	 * @param bctx
	 *            绑定请求参数上下文
	 */
	@Override
	public void bindData(BindingContext bctx) {
		// The default view is applied only for a real binding context, not a null one.
		if (bctx != null) {
			// bctx不为空时设置默认显示视图
			this.setListViewDefaultView();
		}
		// The public one-argument form always clears the page row cache.
		this.bindData(bctx, true);
		updateControlMeta();
	}
	
	/**
	 * 页面绑定数据
	 *
	 * @param bctx
	 *            绑定请求参数上下文
	 * @param clearPageRowCache
	 * 			  是否清除缓存
	 */
	public void bindData(BindingContext bctx, boolean clearPageRowCache){
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		// isIncludeParent is reset on every bind, so a value changed during a previous request
		// does not carry over.
		this.isIncludeParent = true;
		// 每次绑定数据时，设置缓存的是否清空标识。
		this.setPageCache(clearPageRowCache);
		this.clearPageRowCache = clearPageRowCache;
		bindData();

		// Only a full refresh re-registers compare-type listeners on the grid view and calls the
		// parent binding, and the parent binding also requires isLoadData.
		if (clearPageRowCache){
			for (Control control : getItems()) {
				if (isListGridView(control)) {
					((ListGridView) control).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
				}
			}
			if(isLoadData()){
				super.bindData(bctx);
			}
		}
		
		AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
		for (AfterBindDataListener afterBindDataListener : afterBindDataListeners) {
			afterBindDataListener.afterBindData(afterBindDataEvent);
		}
		// The page cache is saved after the after-bind listeners so that their changes are kept.
		this.savePageCache();
	}

	/**
	 * 分录双击事件
	 * 
	 * @param rowIndex
	 *            双击时候的行位置
	 */
	@SdkInternal
	public void entryRowDoubleClick(Integer rowIndex) {
		ListRowClickEvent evt = this.createListRowClickEvent(rowIndex);
		// 处理自定义监听事件的调用
		for (ListRowClickListener l : listRowDoubleClickListeners) {
			l.listRowDoubleClick(evt);
		}
		// 最后再执行chosedrows的监听事件
		this.invokeSelectedRows();

		this.savePageCache();
	}

	private void triggerRowClick(ListRowClickEvent evt) {
		// 后台事件
		for (ListRowClickListener l : listRowClickListeners) {
			l.listRowClick(evt);
		}
	}

	private ListSelectedRow getCurrentSelectedRow(
			ListSelectedRowCollection listSelectedRowCollection, Integer row) {
		// 查找当前行的ListSelectedRow
		ListSelectedRow currentListSelectedRow = null;
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			// Returns null when no selected row has this row key.
			if (listSelectedRow.getRowKey() == row) {
				currentListSelectedRow = listSelectedRow;
				break;
			}
		}
		return currentListSelectedRow;
	}

	private ListRowClickEvent createListRowClickEvent(Integer row) {
		GridState gridState = getEntryState();
		ListSelectedRowCollection listSelectedRowCollection = createBillListSelectedRowsParser()
				.initSelectedRows(new ListSelectedRowCollection(), null, null);
		ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(listSelectedRowCollection,
				row);
		return new ListRowClickEvent(this, row, gridState.getCurrentPageIndex(),
				listSelectedRowCollection, currentListSelectedRow);
	}

	/**
	 * hyperLinkClick
	 * 
	 * @param pkStr  pkStr
	 * @param entryPkStr   entryPkStr
	 * @param fieldName fieldName
	 */
	public void entryHyperLinkClick(String pkStr, String entryPkStr, String fieldName) {
		// Both key strings are converted with the main entity type before listeners receive them.
		final Object realPk = TypeChange.getRealPk(getEntityType(), pkStr);
		final Object entryPkObject = TypeChange.getRealPk(getEntityType(), entryPkStr);
		EntryHyperLinkClickEvent entryHyperLinkClickEvent = new EntryHyperLinkClickEvent(realPk, entryPkObject, fieldName, this);
		for (EntryHyperLinkClickListener entryHyperLinkClickListener : entryHyperLinkClickListeners) {
			entryHyperLinkClickListener.hyperLinkClick(entryHyperLinkClickEvent);
		}
	}

	/**
	 * Grid row click.
	 * 
	 * @param row
	 *            the row
	 * @param fieldKey
	 *            the clicked field key
	 */
	public void entryRowClick(Integer row, String fieldKey) {
		this.clickFieldKey = fieldKey;
		this.entryRowClick(row);
	}
	
	/**
	 * 分录行点击事件
	 * 
	 * @param row
	 *            点击的行
	 */
	public void entryRowClick(Integer row) {
		ListRowClickEvent evt = this.createListRowClickEvent(row);
		// A checkbox click is recognised only by the reserved field key. The one-argument overload
		// does not reset clickFieldKey, so it keeps the value from the last two-argument call.
		evt.setListRowClickType("__selectByCheckBox__".equals(this.clickFieldKey)?ListRowClickType.CHECKBOX:ListRowClickType.CELL);
		// 处理自定义监听事件的调用
		this.triggerRowClick(evt);
		// ListYzjChat runs only when ParameterHelper.isNeedOpenYzjClient is true, and receives the
		// clicked row, which may be null.
		if (ParameterHelper.isNeedOpenYzjClient()) {
			new ListYzjChat(this).chat(evt.getCurrentListSelectedRow());
		}
		// 最后再执行chosedrows的监听事件
		this.invokeSelectedRows();

		this.savePageCache();
	}
	
	private ListGridView getListGridView() {
		ListGridView listGridView = null;
		for (Control control : getItems()) {
			if (isListGridView(control)) {
				listGridView = (ListGridView) control;
				break;
			}
		}
		return listGridView;
	}

	/**
	 * 获取参与合计的列表字段
	 */
	private List<ListField> getSummaryListFields(String entityName) {
		ListGridView listGridView = getListGridView();
		boolean isDetailEntry = false;
		if (listGridView != null && listGridView.isDetailEntry()) {
			isDetailEntry = listGridView.isDetailEntry();
		}
		// This side effect sets innerSelectEntryEntity to the entity name for detail-entry lists.
		if (isDetailEntry) {
			this.innerSelectEntryEntity = this.getEntityType().getName();
		}
		BillListColumnParser billListColumnParser = createBillListColumnParser();
		List<String> sumByRowFields = sumByRowFields(billListColumnParser);
		List<IListColumn> finalValidListColumns = billListColumnParser
				.getListGridViewColumns(new ArrayList<>(0));
		Map<String, ListField> fieldSet = new LinkedHashMap<>();
		for (IListColumn iListColumn : finalValidListColumns) {
			// Only columns that are both on the grid and chosen for summing contribute fields. The
			// LinkedHashMap keeps column order and one entry per key.
			if (sumByRowFields.contains(iListColumn.getListFieldKey())) {
				iListColumn.addFieldSet(fieldSet, this.getEntityType(),
						this.isDetailEntry() && this.isIncludeParent,
						this.getView().getFormShowParameter() instanceof ListShowParameter,
						this.isLookUp());
			}
		}
		return this.getSumListFields(entityName, fieldSet.values(), isDetailEntry, sumByRowFields);
	}

	/**
	 * 用户合计字段与设计器合计字段中，属于当前列表列的字段
	 */
	@NotNull
	private List<String> sumByRowFields(BillListColumnParser billListColumnParser) {
		List<String> listColumnKeys = new BillListColumnParser(getListGridViewKey(), billListColumnParser.getEntryListColumns(),
				beforeCreateListColumnsArgs.getListGroupColumns()).getListColumnKeys();
		List<String> myUserSummaryFields = getUserSummaryFields();
		List<String> designerSummaryFields = designerSummaryFields();
		List<String> sumByRowFields = new ArrayList<>(10);
		// User fields come before designer fields. A key present in both lists is added twice.
		for (String userSummaryField : myUserSummaryFields) {
			if (listColumnKeys.contains(userSummaryField)) {
				sumByRowFields.add(userSummaryField);
			}
		}
		for (String designerSummaryField : designerSummaryFields) {
			if (listColumnKeys.contains(designerSummaryField)) {
				sumByRowFields.add(designerSummaryField);
			}
		}
		return sumByRowFields;
	}


}
