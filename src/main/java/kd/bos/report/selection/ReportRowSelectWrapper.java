/*
 * Keeps a report list's row selection in its grid entry state, pushes the selected row count to
 * the client, and relays clicks to row click listeners. Selection takes one of two forms: an
 * explicit selRows list, or, after selectAllRows, a select-all flag with a notSelRows list of
 * exclusions. addOrRemoveSelectRow edits whichever list the flag points to. The add, clear and
 * double-click handlers update that state, move the list's current cell to the first row key, then
 * call each listener inside a tracing span. selectAllRows also writes the entry state into the
 * page cache so the selection carries across pages.
 */
package kd.bos.report.selection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.sdk.annotation.SdkInternal;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * 报表引擎行选择包装类
 */
public class ReportRowSelectWrapper {

    private static final String SELECT_ROWS = "selRows";
    private static final String NOT_SELECT_ROWS = "notSelRows";
    private static final String CONTROL_STATES = "controlstates";

    private static final String SPAN_TYPE_PLUGIN = "plugin";

    private ReportList reportList;
    /**
     * Listener list obtained from the report list proxy at construction and reused by every click
     * handler.
     */
    private List<RowClickEventListener> rowClickEventListeners;
    private IClientViewProxy clientViewProxy;

    public ReportRowSelectWrapper(ReportList reportList, IClientViewProxy clientViewProxy) {
        this.reportList = reportList;
        this.clientViewProxy = clientViewProxy;
        rowClickEventListeners = reportList.getReportListProxy().getRowClickListeners();
    }

    /**
     * 跨页-报表表单全选
     */
    @SdkInternal
    public void selectAllRows() {
        // Switching to select-all clears the selected data and both row lists before setting the
        // flag, so exclusions from an earlier select-all do not carry over.
        AbstractGrid.GridState entryState = reportList.getEntryState();
        entryState.put("selDatas", null);
        entryState.put(SELECT_ROWS, new ArrayList<Integer>(0));
        entryState.put(NOT_SELECT_ROWS, new ArrayList<Integer>(0));
        entryState.setSelectAllRows(true);
        saveEntryStates(entryState.getState());

        // The client is told that every row is selected, using the model's total row count.
        Map<String, Object> selectedDataInfo = new HashMap<String, Object>(1);
        int totalCount = reportList.getReportModel().getRowCount();
        selectedDataInfo.put("selectedRowsCount", Integer.valueOf(totalCount));
        this.clientViewProxy.invokeControlMethod(reportList.getKey(), "setSelectedDataInfo", new Object[] { selectedDataInfo });

        IPageCache pageCache = reportList.getView().getPageCache();

        // The page cache holds the comma-separated start indices of the data blocks the client
        // last loaded, plus the block length; those rows are marked selected on the client right
        // away.
        String startIndexStr = pageCache.get("lastGetVirtualDataStartIndex");
        String lengthStr = pageCache.get("lastGetVirtualDataLength");
        if (StringUtils.isNotBlank(startIndexStr) && StringUtils.isNotBlank(lengthStr)) {
            String[] startIndex = startIndexStr.split(",");
            // 每段已加载的行数，不超过总行数
            int length = Integer.parseInt(lengthStr) > totalCount ? totalCount : Integer.parseInt(lengthStr);
            // Each start s yields keys s+1 through s+length; for example, starts "0,50" with
            // length 50 and 200 rows give keys 1 to 100.
            int[] selectedRowKeys = new int[startIndex.length * length];
            int index = 0;
            for (String indexStr : startIndex) {
                int start = Integer.parseInt(indexStr);
                for (int i = 0; i < length; i++) {
                    start++;
                    selectedRowKeys[index++] = start;
                }
            }
            this.clientViewProxy.invokeControlMethod(reportList.getKey(), "updateSelectRows", new Object[] { selectedRowKeys });
        }
    }

    /**
     * 表格-前端取消选择
     */
    @SdkInternal
    public void clearSelection() {
        // Clearing delegates to the list's entry state reset, then sets the client's selected
        // count to zero.
        reportList.clearEntryState();

        Map<String, Object> selectedDataInfo = new HashMap<String, Object>(1);
        selectedDataInfo.put("selectedRowsCount", Integer.valueOf(0));
        this.clientViewProxy.invokeControlMethod(reportList.getKey(), "setSelectedDataInfo", new Object[] { selectedDataInfo });
    }

    /**
     * 表格-前端选择行
     */
    @SdkInternal
    public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowData) {
        // An empty key list does nothing, so no listener fires and the current cell is not moved.
        if (CollectionUtils.isEmpty(rowKeys))
            return;
        addOrRemoveSelectRow(rowKeys, true);
        // Only the first row key moves the current cell and is carried in the event, even when
        // several rows are selected at once.
        reportList.clickCell(reportList.getEntryState().getFocusField(), rowKeys.get(0).intValue());

        // The event's source is the report list (the control clicked), not this wrapper.
        RowClickEvent evt = new RowClickEvent(reportList, rowKeys.get(0).intValue());
        if (rowClickEventListeners != null)
            for (RowClickEventListener l : rowClickEventListeners) {
                // Each listener runs inside its own trace span named after its class. If the
                // listener throws, the span is still closed, a failure while closing is attached
                // as a suppressed exception, and the original error propagates, so the remaining
                // listeners are not called.
                EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".entryRowClick");
                Throwable e = null;
                try {
                    l.entryRowClick(evt);
                } catch (Throwable localThrowable1) {
                    e = localThrowable1;
                    throw localThrowable1;
                } finally {
                    if (span != null)
                        if (e != null)
                            try {
                                span.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        else
                            span.close();
                }
            }
    }

    /**
     * 表格-前端取消选择行
     */
    @SdkInternal
    public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowData) {
        if (CollectionUtils.isEmpty(rowKeys))
            return;
        // Deselecting raises the same entryRowClick event as selecting, built from the same list
        // and first row key.
        addOrRemoveSelectRow(rowKeys, false);
        reportList.clickCell(reportList.getEntryState().getFocusField(), rowKeys.get(0).intValue());

        RowClickEvent evt = new RowClickEvent(reportList, rowKeys.get(0).intValue());
        if (rowClickEventListeners != null)
            for (RowClickEventListener l : rowClickEventListeners) {
                EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".entryRowClick");
                Throwable e = null;
                try {
                    l.entryRowClick(evt);
                } catch (Throwable localThrowable1) {
                    e = localThrowable1;
                    throw localThrowable1;
                } finally {
                    if (span != null)
                        if (e != null)
                            try {
                                span.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        else
                            span.close();
                }
            }
    }

    /**
     * 表格-双击行
     */
    @SdkInternal
    public void doubleClickRow(List<Integer> rowKeys, List<List<Object>> rowData) {
        if (CollectionUtils.isEmpty(rowKeys))
            return;
        addOrRemoveSelectRow(rowKeys, true);
        // A double click also selects the rows, then fires entryRowDoubleClick instead of
        // entryRowClick.
        reportList.doubleClickCell(reportList.getEntryState().getFocusField(), rowKeys.get(0));

        RowClickEvent evt = new RowClickEvent(reportList, rowKeys.get(0));
        if (rowClickEventListeners != null)
            for (RowClickEventListener l : rowClickEventListeners) {
                EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".entryRowDoubleClick");
                Throwable e = null;
                try {
                    l.entryRowDoubleClick(evt);
                } catch (Throwable localThrowable1) {
                    e = localThrowable1;
                    throw localThrowable1;
                } finally {
                    if (span != null)
                        if (e != null)
                            try {
                                span.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        else
                            span.close();
                }
            }
    }

    /**
     * 选择/取消选择行
     */
    @SuppressWarnings("unchecked")
    private List<Integer> addOrRemoveSelectRow(List<Integer> rowKeys, boolean isAdd) {
        AbstractGrid.GridState entryState = reportList.getEntryState();
        List<Integer> rows;
        // In select-all mode the exclusion list is edited in reverse: selecting removes keys from
        // notSelRows and deselecting adds them. The list read from the state is expected to exist;
        // selectAllRows creates both lists.
        if (entryState.isSelectAllRows()) {
            List<Integer> notSelectRows = (List<Integer>) entryState.get(NOT_SELECT_ROWS);
            if (isAdd) {
                notSelectRows.removeAll(rowKeys);
            } else {
                notSelectRows.addAll(rowKeys);
            }
            // Duplicates are dropped, keeping first-occurrence order, and the new list replaces
            // the old one. For example, with 1000 rows in select-all, deselecting [5, 7] stores
            // [5, 7] and reports 998; selecting [5] then leaves [7] and reports 999.
            rows = notSelectRows.stream().distinct().collect(Collectors.toList());
            entryState.put(NOT_SELECT_ROWS, rows);
        } else {
            List<Integer> selectedRows = (List<Integer>) entryState.get(SELECT_ROWS);
            if (isAdd) {
                selectedRows.addAll(rowKeys);
            } else {
                selectedRows.removeAll(rowKeys);
            }
            rows = selectedRows.stream().distinct().collect(Collectors.toList());
            entryState.put(SELECT_ROWS, rows);
        }
        invokeSelectRowsCount(rows, entryState.isSelectAllRows());
        return rows;
    }

    /**
     * 将实际选择的行数通知前端
     */
    private void invokeSelectRowsCount(List<Integer> selectedRows, boolean isSelectAllRows) {
        // The count is total rows minus exclusions in select-all mode, or the size of the explicit
        // list otherwise, and it is sent to the client as a Long.
        long selectedRowsCount;
        if (isSelectAllRows)
            selectedRowsCount = this.reportList.getReportModel().getRowCount() - selectedRows.size();
        else {
            selectedRowsCount = selectedRows.size();
        }
        Map<String, Object> selectedDataInfo = new HashMap<String, Object>(1);
        selectedDataInfo.put("selectedRowsCount", Long.valueOf(selectedRowsCount));
        this.clientViewProxy.invokeControlMethod(reportList.getKey(), "setSelectedDataInfo", new Object[] { selectedDataInfo });
    }

    /**
     * 选择状态发生变化时刷新缓存，跨页选择使用
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void saveEntryStates(Map<String, Object> state) {
        // Within this class only selectAllRows calls this; row-level changes stay in the entry
        // state alone.
        if (StringUtils.isBlank(state))
            return;
        IPageCache pageCache = this.reportList.getView().getPageCache();
        String states = pageCache.get(CONTROL_STATES);
        Object stateMap;
        // The cache holds JSON of a case-insensitive map from entry key to control state; this
        // list's entry replaces any earlier one, while other controls' entries are kept.
        if (StringUtils.isBlank(states)) {
            stateMap = new CaseInsensitiveMap();
        } else
            stateMap = (Map) SerializationUtils.fromJsonString(states, CaseInsensitiveMap.class);

        ((Map) stateMap).put(this.reportList.getEntryKey(), state);
        pageCache.put(CONTROL_STATES, SerializationUtils.toJsonString(stateMap));
    }

}
