// Stand-in for the platform's grid control base: a container of columns that pages its rows,
// keeps the grid state the client reports (page, rows per page, selection, focus, scroll window,
// sort) and sends its data to the client through the client proxy.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.PagerClickEvent;
import kd.bos.form.control.events.PagerClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class AbstractGrid extends Container {

    private int pageRow = 20;
    private final List<PagerClickListener> pagerClickListeners = new ArrayList<>();
    protected List<kd.bos.form.control.events.RowClickEventListener> rowClickEventListeners = new ArrayList<>();
    private List<java.util.Map<String, String>> freezeList = new ArrayList<>();

    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
        rowClickEventListeners.add(listener);
    }

    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    /** The client clicked a hyperlink cell: the grid's event for it goes to the hyperlink listeners. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent event = createHyperLinkClickEvent(fieldName, rowIndex);
        for (HyperLinkClickListener listener : hyperLinkClickListeners) {
            listener.hyperLinkClick(event);
        }
    }

    /** The event of a hyperlink click: the field and the row; a grid may add the row's data. */
    protected HyperLinkClickEvent createHyperLinkClickEvent(String fieldName, int rowIndex) {
        return new HyperLinkClickEvent(this, fieldName, rowIndex);
    }

    /** The columns frozen at the left. */
    public List<java.util.Map<String, String>> getFreezeList() {
        return freezeList;
    }

    /** The client clicked a cell: it becomes the focused cell. */
    public void clickCell(String fieldKey, int row) {
        GridState state = getEntryState();
        state.put(GridState.FOCUS_FIELD, fieldKey);
        state.put(GridState.FOCUS_ROW, row);
    }

    /** The client double-clicked a cell: it becomes the focused cell. */
    public void doubleClickCell(String fieldKey, Integer row) {
        clickCell(fieldKey, row);
    }

    /** The rows per page of the metadata; a new grid state starts with it. */
    @SimplePropertyAttribute(name = "PageRow")
    @DefaultValueAttribute("20")
    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public void addPagerClickListener(PagerClickListener listener) {
        pagerClickListeners.add(listener);
    }

    /** Tells the pager click listeners of the page and rows per page asked for. */
    protected void firePagerClick(int pageIndex, int pageRows) {
        PagerClickEvent event = new PagerClickEvent(this, pageIndex, pageRows);
        for (PagerClickListener listener : pagerClickListeners) {
            listener.pagerClick(event);
        }
    }

    /** The key under which the client knows the grid's rows (the control's key). */
    public String getEntryKey() {
        return getKey();
    }

    /**
     * The grid state of this page, which the client keeps across requests: at first the first page, the
     * metadata's rows per page, nothing selected.
     */
    public GridState getEntryState() {
        return getClientProxy().getEntryStates().computeIfAbsent(getEntryKey(), k -> {
            GridState entryState = new GridState();
            entryState.setCurrentPageIndex(1);
            entryState.setPageRows(pageRow > 0 ? pageRow : 20);
            // the client reports its selected rows with every request, none at first
            entryState.put(GridState.SELECTED_ROWS, new ArrayList<Integer>());
            return entryState;
        });
    }

    /** Forgets the selected rows and the focus the client reported; the page, sort and select-all state stay. */
    public void clearEntryState() {
        GridState state = getEntryState();
        state.remove(GridState.SELECTED_ROWS);
        state.remove(GridState.SELECTED_DATAS);
        state.remove(GridState.FOCUS_ROW);
        state.remove(GridState.FOCUS_FIELD);
        state.remove(GridState.ROW_DATA);
    }

    /** Selects the rows (indexes on the page) and focuses one (-1: none), here and on the client. */
    public void selectRows(int[] selectRows, int focusRow) {
        GridState state = getEntryState();
        List<Integer> rows = new ArrayList<>(selectRows.length);
        for (int row : selectRows) {
            rows.add(row);
        }
        state.put(GridState.SELECTED_ROWS, rows);
        state.put(GridState.FOCUS_ROW, focusRow);
        clientViewProxy.invokeControlMethod(getEntryKey(), "selectRows", selectRows, focusRow);
    }

    /** Binds the grid's child controls and sends its page state (page index, rows per page) to the client. */
    @Override
    public void bindData(BindingContext bindingContext) {
        super.bindData(bindingContext);
        GridState state = getEntryState();
        Map<String, Object> pageState = new LinkedHashMap<>();
        pageState.put("pageindex", state.getCurrentPageIndex());
        pageState.put("pagerows", state.getPageRows());
        clientViewProxy.setEntryProperty(getEntryKey(), "state", pageState);
    }

    /** The client reports its grid state (a map: "selRows", "focusRow", "focusField", "selDatas", "rowData" ...); it is kept. */
    @Override
    @SuppressWarnings("unchecked")
    public void postBack(Object value) {
        super.postBack(value);
        if (value instanceof Map) {
            getEntryState().putAll((Map<String, Object>) value);
        }
    }

    /** The grid's configuration for the client: the control's, with the rows per page. */
    @Override
    public Map<String, Object> createClientConfig() {
        Map<String, Object> config = super.createClientConfig();
        config.put("pagerow", pageRow);
        return config;
    }

    /** The state of a grid: typed values under fixed keys, and whatever else the client or the control keeps. */
    public static class GridState extends LinkedHashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        public static final String PAGE_INDEX = "pageindex";
        public static final String PAGE_ROWS = "pagerows";
        public static final String SELECTED_ROWS = "selRows";
        public static final String SELECTED_DATAS = "selDatas";
        public static final String ROW_DATA = "rowData";
        public static final String FOCUS_ROW = "focusRow";
        public static final String FOCUS_FIELD = "focusField";
        public static final String SELECT_ALL_ROWS = "selectAllRows";
        public static final String HAS_ALL_ROWS = "hasAllRows";
        public static final String SELECT_PAGE_ALL_ROWS = "selectPageAllRows";
        public static final String SCROLL_START = "scrollStart";
        public static final String SCROLL_LIMIT = "scrollLimit";
        public static final String SCROLL_LOAD = "isScrollLoad";
        public static final String MAX_PAGE_SIZE = "maxPageSize";
        public static final String SORT_INFO = "sortInfo";
        public static final String COLUMN_QFILTER = "columnQFilter";
        public static final String OLD_CONDITION = "oldCondition";
        public static final String KEEP_PAGE_DATA = "keepPageData";

        /** The state's values, as kept in the page cache. */
        public Map<String, Object> getState() {
            return this;
        }

        public Integer getCurrentPageIndex() {
            return intValue(PAGE_INDEX, 1);
        }

        public void setCurrentPageIndex(int pageIndex) {
            put(PAGE_INDEX, pageIndex);
        }

        public Integer getPageRows() {
            return intValue(PAGE_ROWS, 20);
        }

        public void setPageRows(int pageRows) {
            put(PAGE_ROWS, pageRows);
        }

        /** The indexes (on the page) of the rows the client selected; empty when none. */
        public int[] getSelectedRows() {
            Object value = get(SELECTED_ROWS);
            if (value instanceof int[]) {
                return (int[]) value;
            }
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                int[] rows = new int[list.size()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = ((Number) list.get(i)).intValue();
                }
                return rows;
            }
            return new int[0];
        }

        /** The focused row's index on the page; -1 when none. */
        public int getFocusRow() {
            return intValue(FOCUS_ROW, -1);
        }

        /** The key of the focused cell's column; null when none. */
        public String getFocusField() {
            Object value = get(FOCUS_FIELD);
            return value == null ? null : value.toString();
        }

        public boolean isSelectAllRows() {
            return boolValue(SELECT_ALL_ROWS, false);
        }

        public void setSelectAllRows(boolean selectAllRows) {
            put(SELECT_ALL_ROWS, selectAllRows);
        }

        /** True when the rows of a select-all have been read. */
        public boolean isHasAllRows() {
            return boolValue(HAS_ALL_ROWS, false);
        }

        public void setHasAllRows(boolean hasAllRows) {
            put(HAS_ALL_ROWS, hasAllRows);
        }

        public boolean isSelectPageAllRows() {
            return boolValue(SELECT_PAGE_ALL_ROWS, false);
        }

        public void setSelectPageAllRows(boolean selectPageAllRows) {
            put(SELECT_PAGE_ALL_ROWS, selectPageAllRows);
        }

        /** The first row of the scroll window within the page. */
        public int getScrollStart() {
            return intValue(SCROLL_START, 0);
        }

        public void setScrollStart(int scrollStart) {
            put(SCROLL_START, scrollStart);
        }

        /** The rows of the scroll window. */
        public int getScrollLimit() {
            return intValue(SCROLL_LIMIT, 1000);
        }

        public void setScrollLimit(int scrollLimit) {
            put(SCROLL_LIMIT, scrollLimit);
        }

        /** Whether the page loads its rows by scrolling; null while not set. */
        public Boolean isScrollLoad() {
            Object value = get(SCROLL_LOAD);
            return value == null ? null : Boolean.valueOf(value.toString());
        }

        public void setScrollLoad(Boolean scrollLoad) {
            put(SCROLL_LOAD, scrollLoad);
        }

        /** The largest rows per page the user may choose; null while not set. */
        public Integer getMaxPageSize() {
            Object value = get(MAX_PAGE_SIZE);
            return value == null ? null : ((Number) value).intValue();
        }

        public void setMaxPageSize(Integer maxPageSize) {
            put(MAX_PAGE_SIZE, maxPageSize);
        }

        /** The order by of a column sort ("billno asc,id desc"); null when not sorted. */
        public String getSortInfo() {
            return stringValue(SORT_INFO);
        }

        public void setSortInfo(String sortInfo) {
            put(SORT_INFO, sortInfo);
        }

        /** The header (column) filters, serialized; null when none. */
        public String getColumnQFilter() {
            return stringValue(COLUMN_QFILTER);
        }

        public void setColumnQFilter(String columnQFilter) {
            put(COLUMN_QFILTER, columnQFilter);
        }

        /** The header filter conditions last applied, as JSON; null when none. */
        public String getOldCondition() {
            return stringValue(OLD_CONDITION);
        }

        public void setOldCondition(String oldCondition) {
            put(OLD_CONDITION, oldCondition);
        }

        /** True (the default): the selections of other pages are kept when the page changes. */
        public boolean isKeepPageData() {
            return boolValue(KEEP_PAGE_DATA, true);
        }

        private String stringValue(String name) {
            Object value = get(name);
            return value == null ? null : value.toString();
        }

        private int intValue(String name, int defaultValue) {
            Object value = get(name);
            return value instanceof Number ? ((Number) value).intValue()
                    : value == null ? defaultValue : Integer.parseInt(value.toString());
        }

        private boolean boolValue(String name, boolean defaultValue) {
            Object value = get(name);
            return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
        }
    }
}
