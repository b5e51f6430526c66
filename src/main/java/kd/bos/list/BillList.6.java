package kd.bos.list;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowClickType;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.events.SelectPageAllRowsEvent;
import kd.bos.list.events.SelectPageAllRowsListener;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

@KSObject
@SdkPublic

public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

	private ListCache listCache;

	BillListSelection billListSelection;

	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	private List<Consumer<ListRowSelectAllEvent>> listRowSelectAllListeners = new ArrayList<>();

	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	private List<SelectPageAllRowsListener> selectPageAllRowsListeners = new ArrayList<>(10);

	private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

	/**
	 * This is passed to every selected-rows parser created below.
	 */
	private boolean clearPageRowCache;

	/**
	 * This is set by setPageRows when the new page size is larger than the old one.
	 */
	private boolean isChangeToBigPageRows;

	ListSelectedRowCollection currentListAllRowCollection;

	private ListSelectedRowCollection selectedRowCollection;

	private ListSelectedRowCollection selectedRows;

	private List<ListField> getSumListFields(String entityName, Collection<ListField> listFields, boolean isDetailEntry,
			List<String> finalUserSummaryFields) {
		List<ListField> sumListFields = new ArrayList<>();
		for (ListField listField : listFields) {
			// A field is summed only if it is in the user's summary list. On a detail entry it
			// must also belong to entityName, and exchange-rate fields are never summed. Every
			// field's summary type is overwritten, so fields left out are reset to NOT.
			if ((!isDetailEntry && finalUserSummaryFields.contains(listField.getListFieldKey()) || isDetailEntry
					&& finalUserSummaryFields.contains(listField.getListFieldKey())
					&& entityName.equalsIgnoreCase(listField.getSrcFieldProp().getParent().getName()))
					&& !(listField.getSrcFieldProp() instanceof ExchangeRateProp)) {
				listField.setSummary(SummaryType.SUM.getValue());
				sumListFields.add(listField);
				if (listField.getControlField() != null) {
					// The control field is added right after its summed field so both are queried
					// together.
					sumListFields.add(listField.getControlField());
				}
			} else {
				listField.setSummary(SummaryType.NOT.getValue());
			}
		}
		return sumListFields;
	}

	private void invokeSelectedRows() {
		invokeSelectedRows(true);
	}

	private void invokeSelectedRows(boolean isLoadNotExistsSelectedRows) {
		Map<String, Object> selectedDataInfo = new HashMap<>();
		if (isLoadNotExistsSelectedRows) {
			// 加载尚未加载的已选行数据
			createBillListSelectedRowsParser().loadNotExistsSelectedRows();
			// The reload refreshes selectedRowCollection and adds summed data before the counts
			// are taken.
			selectedRowCollection = getSelectedRows();
			putSelectedSumData(selectedDataInfo, null);
		}
		// When isLoadNotExistsSelectedRows is false, selectedRowCollection must already be set.
		selectedDataInfo.put("billdatacount", selectedRowCollection.getPrimaryKeyValues().length);
		selectedDataInfo.put("selectedRowsCount", selectedRowCollection.size());

		IListView listView = null;
		if (getView() instanceof IListView) {
			listView = (IListView) getView();
		}
		// Only lookup lists with a tree send the current tree node.
		if (listView != null && listView.getTreeListView() != null && getContext().isLookup()) {
			Object currentNodeId = listView.getTreeListView().getTreeModel().getCurrentNodeId();
			selectedDataInfo.put("currentNodeId", currentNodeId);
		}

		clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", new Object[] { selectedDataInfo });
	}

	private void putSelectedSumData(Map<String, Object> selectedDataInfo, QueryResult queryResult) {
		List<ListField> summaryListFields = getSummaryListFields(getEntityType().getName());
		if (!summaryListFields.isEmpty() && !selectedRowCollection.isEmpty()) {
			// 计算已选行的汇总数据
			packageDataListeners.clear();
			if (queryResult == null) {
				selectedDataInfo.put("selectedSumData",
						getSummaryResultMap(getQueryResult(summaryListFields, selectedRowCollection, false,
								generalFilterParameter(), false, true)));
			} else {
				selectedDataInfo.put("selectedSumData", getSummaryResultMap(queryResult));
			}
		}
	}

	private List<Map<String, Object>> getSummaryResultMap(QueryResult queryResult) {
		List<Map<String, Object>> summaryResultMapList = new ArrayList<>(10);
		if (queryResult != null) {
			Set<String> lstCanNotReadFields = getListCanNotReadFields();
			List<String> sumByRowFields = sumByRowFields(createBillListColumnParser());
			int i = 1;
			for (SummaryResult summaryResult : queryResult.getSummaryResults()) {
				if (summaryResult.getSummary() == SummaryType.SUM.getValue()
						&& sumByRowFields.contains(summaryResult.getFieldName())) {
					summaryResultMapList.add(createSummaryResultMap(lstCanNotReadFields, i, summaryResult));
					i++;
				}
			}
		}
		return summaryResultMapList;
	}

	private Map<String, Object> createSummaryResultMap(Set<String> lstCanNotReadFields, int i,
			SummaryResult summaryResult) {
		Map<String, Object> summaryResultMap = new HashMap<>(16);
		IDataEntityProperty findProperty = getEntityType().findProperty(summaryResult.getFieldName());
		summaryResultMap.put("key", summaryResult.getFieldName());
		if (lstCanNotReadFields.contains(summaryResult.getFieldName())) {
			// Fields the user cannot read show a mask instead of the total.
			summaryResultMap.put("value", "******");
		} else {
			if (findProperty instanceof QtyProp) {
				// Quantity totals drop trailing zeros. This changes the result's precision before
				// toString reads it.
				summaryResult.getNumberPrecision().setStripTrailingZeros(true);
			}
			summaryResultMap.put("value", summaryResult.toString());
		}
		// The property is cast to DecimalProp, so every summed field must map to one.
		summaryResultMap.put("name", ((DecimalProp) findProperty).getDisplayName().toString());
		summaryResultMap.put("seq", i);
		return summaryResultMap;
	}

	@SdkInternal
	public void itemClick(String itemKey, String operationKey) {
		getView().invokeOperation(operationKey);
	}

	@SdkInternal
	public void setPageIndex(int pageIndex) {
		GridState entryState = getEntryState();
		resetScrollState(entryState);
		entryState.setCurrentPageIndex(pageIndex);
		firePagerClick(pageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	@SdkInternal
	public void setPageRows(int rows) {
		// Page sizes above 10000 are refused with a notification and leave the state unchanged.
		if (rows > 10000) {
			getView()
					.showErrorNotification(ResManager.loadKDString("最大显示数据为10000，请确认。", "BillList_9", "bos-form-core"));
			return;
		}
		GridState myEntryState = getEntryState();
		// At exactly 10000 rows the scroll position is kept. Larger values were already refused
		// above.
		if (rows < 10000) {
			resetScrollState(myEntryState);
		}
		// 记录每页行数是否改大
		isChangeToBigPageRows = rows > myEntryState.getPageRows().intValue();
		myEntryState.setCurrentPageIndex(1);
		// Listeners get the new row count as an argument while the grid state still holds the old
		// one.
		firePagerClick(myEntryState.getCurrentPageIndex(), rows);
		myEntryState.setPageRows(rows);
		bindData(null, false);
	}

	protected int getSelectedRowsCount(int selectedRowsCount) {
		if (selectedRowCollection == null) {
			selectedRowCollection = getSelectedRows();
		}
		return selectedRowCollection.size();
	}

	public void selectRows(int[] selectedRows) {
		if (selectedRows.length > 0) {
			GridState entryState = getEntryState();
			selectRows(selectedRows,
					isPC1WPageRows(entryState) && entryState.getScrollStart() > 0 ? -1 : selectedRows[0]);
		} else {
			// An empty array clears the whole entry state.
			clearEntryState();
		}
	}

	protected List<Object> getAppendRows() {
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		// Bind listeners run before the list data is read.
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		// Data is read, post-processed and cached, and only then is the control metadata updated.
		Map<String, Object> data = getListData();
		afterGetListData();
		savePageCache();
		updateControlMeta();
		return (List) data.get("rows");
	}

	@SdkInternal
	public void next() {
		GridState entryState = getEntryState();
		resetScrollState(entryState);
		int currentPageIndex = entryState.getCurrentPageIndex().intValue() + 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		firePagerClick(currentPageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	void clearSelectedAllState() {
		GridState entryState = getEntryState();
		// The client is told to clear only when select-all was set.
		if (entryState.isSelectAllRows()) {
			entryState.setSelectAllRows(false);
			clientViewProxy.invokeControlMethod(getEntryKey(), "clearEntryState", new Object[0]);
		}
	}

	/**
	 * 按给定的已选行集合恢复选中状态。
	 *
	 * @param alListSelectedRows
	 */
	@SdkInternal
	public void restoreSelection(ListSelectedRowCollection alListSelectedRows) {
		// The cached selectedRows are dropped so they are rebuilt from the restored selection.
		selectedRows = null;
		selectedRowCollection = createBillListSelectedRowsParser().restoreSelection(alListSelectedRows);
	}

	@NotNull
	private BillListSelectedRowsParser createBillListSelectedRowsParser() {
		BillListSelectedRowsParser billListSelectedRowsParser = new BillListSelectedRowsParser(getListCache(),billListSelection, getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams()), isMultiSelect(), clearPageRowCache, this);
		return billListSelectedRowsParser;
	}

	@SdkInternal
	public void restoreSelection(String excludeItem) {
		// This keeps every cached selection whose primary key text differs from excludeItem.
		// excludeItem must not be null.
		List<Integer> pkRowKeys = createBillListSelectedRowsParser().cacheSelection((t) -> !excludeItem.equals(t.toString()));
		int[] selectedRowKeys = new int[pkRowKeys.size()];
		int i = 0;
		for (Integer rowKey : pkRowKeys) {
			selectedRowKeys[i++] = rowKey;
		}
		selectRows(selectedRowKeys);
	}

	// 只保留不可移除主键对应的选中行
	@SdkInternal
	public void restoreUnRemovablePks(List<String> unRemovablePks) {
		// This keeps only selections whose primary key text is in unRemovablePks. The page cache
		// is saved after the client is updated.
		List<Integer> pkRowKeys = createBillListSelectedRowsParser().cacheSelection(t -> unRemovablePks.contains(t.toString()));
		int[] selectedRowKeys = new int[pkRowKeys.size()];
		int i = 0;
		for (Integer rowKey : pkRowKeys) {
			selectedRowKeys[i++] = rowKey;
		}
		selectRows(selectedRowKeys);
		listCache.savePageCache();
	}

	/**
	 * 按给定主键顺序对缓存的已选行排序并保存。
	 *
	 * @param sortKeys 排序用的主键
	 */
	@SdkInternal
	public ListSelectedRowCollection sortListSelectedRowsByKeys(List<String> sortKeys) {
		ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
		ListSelectedRowCollection sortedNewListSelectRowCollection = SortUtil.getSortedNewListSelectRowCollection(cachedSelectedRows, sortKeys, (t) -> t.toString());
		listCache.putCachedSelectedRows(sortedNewListSelectRowCollection);
		return sortedNewListSelectRowCollection;
	}

	public void selectPageAllRows() {
		GridState entryState = getEntryState();
		// Selecting a whole page only applies to pages of at least 10000 rows. Smaller pages
		// return with no change.
		if (entryState.getPageRows().intValue() < 10000) {
			return;
		}
		entryState.setScrollStart(0);
		entryState.setSelectPageAllRows(true);
		SelectPageAllRowsEvent selectPageAllRowsEvent = new SelectPageAllRowsEvent(this);
		for (SelectPageAllRowsListener selectPageAllRowsListener : selectPageAllRowsListeners) {
			selectPageAllRowsListener.selectPageAllRows(selectPageAllRowsEvent);
		}
		ListSelectedRowCollection listSelectedRowCollection = queryFullScrollPageRows(entryState);
		selectedRowCollection = listSelectedRowCollection;
		createBillListSelectedRowsParser().initSelectedRows(listSelectedRowCollection, getCurrentListAllRowCollection(), null);
		listCache.savePageCache();
		invokeSelectedRows();
		// The row click is raised only when the page returned rows, with row 0 as current.
		if (!listSelectedRowCollection.isEmpty()) {
			ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(listSelectedRowCollection, 0);
			ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, 0, entryState.getCurrentPageIndex(),
					listSelectedRowCollection, currentListSelectedRow);
			listRowClickEvent.setListRowClickType(ListRowClickType.CHECKBOX);
			triggerRowClick(listRowClickEvent);
		}

	}

	private ListSelectedRowCollection queryFullScrollPageRows(GridState entryState) {
		int startLine;
		if (entryState.getCurrentPageIndex().intValue() <= 1) {
			startLine = 0;
		} else {
			// For example, page 3 with 10000 rows per page starts at line 20000. Page 1 or lower
			// starts at 0.
			startLine = (entryState.getCurrentPageIndex().intValue() - 1) * entryState.getPageRows().intValue();
		}
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
		// This always fetches one batch of 10000 rows from startLine.
		querySelectedAllRowsBatchData(listSelectedRowCollection, startLine, 10000, entryState.isSelectAllRows());
		return listSelectedRowCollection;
	}

	public void clearPageSelection() {
		GridState entryState = getEntryState();
		if (entryState.getPageRows().intValue() < 10000) {
			return;
		}
		entryState.setSelectPageAllRows(false);
		SelectPageAllRowsEvent selectPageAllRowsEvent = new SelectPageAllRowsEvent(this);
		for (SelectPageAllRowsListener selectPageAllRowsListener : selectPageAllRowsListeners) {
			selectPageAllRowsListener.selectPageAllRows(selectPageAllRowsEvent);
		}
		// This starts from an empty selection, with this page's rows passed as the third argument.
		createBillListSelectedRowsParser().initSelectedRows(new ListSelectedRowCollection(), null, queryFullScrollPageRows(entryState));
		listCache.savePageCache();
		// invokeSelectedRows reloads selectedRowCollection, so the event below carries the
		// selection as it is after clearing.
		invokeSelectedRows();
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, 0, entryState.getCurrentPageIndex(),
				selectedRowCollection, null);
		listRowClickEvent.setListRowClickType(ListRowClickType.CHECKBOX);
		triggerRowClick(listRowClickEvent);
	}

	/**
	 * The 2-argument overloads reuse the last clickFieldKey, so the click type follows the most
	 * recent 3-argument call.
	 */
	private String clickFieldKey;

	public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas, String fieldKey) {
		clickFieldKey = fieldKey;
		addRowSelection(rowKeys, rowDatas);
	}

	public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		addSelectedRow(listSelectedRowCollection, c -> {
			ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
			// 触发行选择侦听
			ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
					getEntryState().getCurrentPageIndex(), cachedSelectedRows,
					cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
			listRowClickEvent
					.setListRowClickType("__selectByCheckBox__".equals(clickFieldKey) ? ListRowClickType.CHECKBOX
							: ListRowClickType.CELL);
			triggerRowClick(listRowClickEvent);
		});

	}

	private void addSelectedRow(ListSelectedRowCollection listSelectedRowCollection, Consumer<Void> consumer) {
		// Multi-select appends to both the full and current caches. Single-select replaces the
		// cache.
		if (isMultiSelect()) {
			// 多选时追加到已选行缓存
			listCache.putCachedSelectedRowsByPart(listSelectedRowCollection, ListCache.ModifyType.ADD);
			listCache.putCurrentCachedSelectedRowsByPart(listSelectedRowCollection, ListCache.ModifyType.ADD);
		} else {
			listCache.putCachedSelectedRows(listSelectedRowCollection);
		}
		// Listeners run after the cache update but before the client and page cache are refreshed.
		consumer.accept(null);
		invokeSelectedRows();
		listCache.savePageCache();

	}

	/**
	 * 取消(勾选)行
	 *
	 * @param rowKeys
	 */
	public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas, String fieldKey) {
		clickFieldKey = fieldKey;
		clearRowSelection(rowKeys, rowDatas);
	}

	public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		// 构建keyString
		boolean isMergeRow = getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
		Set<String> keyStringList = new HashSet<>(16);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			// With merged rows a match is by primary key alone, so every row sharing that key is
			// cleared. Otherwise the full key string must match.
			keyStringList.add(isMergeRow ? listSelectedRow.getPrimaryKeyValue().toString() : listSelectedRow.keyString());
		}
		// Mobile lists load by scrolling, and the parser is told so here.
		boolean isRollLoading = getView() instanceof IMobileListView;
		createBillListSelectedRowsParser().cacheScrolledSelection((t) -> !keyStringList.contains(isMergeRow ? t.getPrimaryKeyValue().toString() : t.keyString()), rowKeys, isRollLoading);
		ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
		// 触发行选择侦听
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
				getEntryState().getCurrentPageIndex(), cachedSelectedRows,
				cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
		listRowClickEvent.setListRowClickType(
				"__selectByCheckBox__".equals(clickFieldKey) ? ListRowClickType.CHECKBOX : ListRowClickType.CELL);
		triggerRowClick(listRowClickEvent);
		invokeSelectedRows();
		listCache.savePageCache();
	}

	/**
	 * 行双击事件
	 *
	 * @param rowKeys
	 */
	public void doubleClickRow(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		// A double click also selects the row first. Each listener gets its own event.
		addSelectedRow(listSelectedRowCollection, c -> {
			ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
			// 触发行双击侦听
			for (ListRowClickListener l : listRowDoubleClickListeners) {
				ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
						getEntryState().getCurrentPageIndex(), cachedSelectedRows,
						cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
				l.listRowDoubleClick(listRowClickEvent);
			}
		});

	}

	/**
	 * 选中全部行
	 */
	@SdkInternal
	public void selectAllRows() {
		GridState entryState = getEntryState();
		entryState.setSelectAllRows(true);
		entryState.setHasAllRows(false);
		// Select-all empties the not-selected rows list, so no row starts out excluded.
		listCache.putCachedNotSelectedRows(new ListSelectedRowCollection());
		ListRowSelectAllEvent listRowSelectAllEvent = new ListRowSelectAllEvent(this);
		for (Consumer<ListRowSelectAllEvent> listRowSelectAllListener : listRowSelectAllListeners) {
			listRowSelectAllListener.accept(listRowSelectAllEvent);
		}
		ListSelectedRowCollection listSelectedRowCollection = getSelectedRows();
		if (getContext().isLookup()) {
			// 从当前列表全部行中取当前行
			ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(getCurrentListAllRowCollection(),
					entryState.getCurrentPageIndex());
			// In lookup mode the event uses row index -1.
			ListRowClickEvent evt = new ListRowClickEvent(this, -1, entryState.getCurrentPageIndex(),
					listSelectedRowCollection, currentListSelectedRow);
			triggerRowClick(evt);
		}
		// Passing false skips the reload and the summed data, so the counts sent come from
		// selectedRowCollection as already held, not from the rows read above.
		invokeSelectedRows(false);
		savePageCache();
	}

	@SdkInternal
	public void previous() {
		GridState entryState = getEntryState();
		resetScrollState(entryState);
		int currentPageIndex = entryState.getCurrentPageIndex().intValue() - 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		firePagerClick(currentPageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	private void resetScrollState(GridState entryState) {
		entryState.setScrollStart(0);
		// Every page change restarts scrolling at 0 with a limit of 1000 rows.
		entryState.setScrollLimit(1000);
	}

	public ListSelectedRowCollection getCurrentListAllRowCollection() {
		// This is loaded once from the cache and kept, and it never returns null.
		if (currentListAllRowCollection == null) {
			currentListAllRowCollection = listCache.getCurrentListAllRowCollection();
			if (currentListAllRowCollection == null) {
				currentListAllRowCollection = new ListSelectedRowCollection();
			}
		}
		return currentListAllRowCollection;
	}

	static class PkFieldModel {
		private String pkKey;

		private ListField pkField;

		public PkFieldModel(String pkKey, ListField pkField) {
			this.pkKey = pkKey;
			this.pkField = pkField;
		}

		public String getPkKey() {
			return pkKey;
		}

		public ListField getPkField() {
			return pkField;
		}
	}

	@SdkInternal
	@Deprecated
	public QueryResult queryAllData() {
		// This reads from row 0 up to the cached data count in one query.
		return queryAllData(true, false, 0, listCache.getDataCount());
	}

	/**
	 * 批量查询数据
	 *
	 * @param start
	 * @param batchSize
	 * @return
	 */
	@SdkInternal
	public QueryResult queryBatchData(int start, int batchSize) {
		// This overload always queries as for export.
		return queryAllData(true, false, start, batchSize);
	}

	/**
	 * 批量查询数据
	 *
	 * @param forExport
	 * 	是否用于导出
	 * @param start
	 * @param batchSize
	 * @return QueryResult 查询结果
	 */
	@SdkInternal
	public QueryResult queryBatchData(boolean forExport, int start, int batchSize) {
		return queryAllData(forExport, false, start, batchSize);
	}
}
