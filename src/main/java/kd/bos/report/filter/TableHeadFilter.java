/*
 * Applies the report's column header filters. It reads the cached query parameter for the page,
 * replaces its header filter items with the conditions sent from the client, stores the parameter
 * back in the cache, and refreshes the report.
 */
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.ReportList;

/**
 * 报表表头过滤：把前端的列过滤条件存入查询参数，按其刷新报表
 */
public class TableHeadFilter {

    /**
     * Map keys for each column's condition as the client sends them. Each key maps to a list.
     */
    private static final String FIELD_NAME = "FieldName";
    private static final String COMPARE = "Compare";
    private static final String VALUE = "Value";

    private final ReportList reportList;

    public TableHeadFilter(ReportList reportList) {
        this.reportList = reportList;
    }

    /**
     * 每列一个条件：FieldName、Compare（比较符id，默认等于）、Value；Value为空的列不过滤
     */
    public void filter(List<Map<String, List<Object>>> filter) {
        // The report cache is keyed by page id, so the parameter read and the one written back are
        // the same entry.
        String pageId = reportList.getView().getPageId();
        ReportQueryParam param = reportList.getReportCache().getReportQueryParam(pageId);
        List<FilterItemInfo> items = new ArrayList<>();
        for (Map<String, List<Object>> column : filter) {
            List<Object> names = column.get(FIELD_NAME);
            List<Object> values = column.get(VALUE);
            // A column with no field name or no value is skipped, so it adds no condition.
            if (names == null || names.isEmpty() || values == null || values.isEmpty()) {
                continue;
            }
            List<Object> compares = column.get(COMPARE);
            // When no compare id is sent, the fixed id "67" is used; otherwise the first one is
            // used as a string.
            String compare = compares == null || compares.isEmpty() ? "67" : String.valueOf(compares.get(0));
            // One value is passed as it is, and several are passed as a list. For example, ["A"]
            // gives "A", and ["A", "B"] gives a new list [A, B].
            Object value = values.size() == 1 ? values.get(0) : new ArrayList<>(values);
            items.add(new FilterItemInfo(String.valueOf(names.get(0)), value, compare));
        }
        // The whole item list is replaced, so a column left out of this call loses any earlier
        // header filter.
        param.getFilter().setTableHeadFilterItems(items);
        // The updated parameter is stored back in the cache before refresh is called.
        reportList.getReportCache().setReportQueryParam(pageId, param);
        reportList.refresh();
    }
}
