/*
 * Base class for report form plugins. It declares one empty method for each event that report
 * lists and filters raise, so a plugin overrides only the ones it needs. Most hooks work by
 * changing the object or list passed in; resetDataCount is the only one whose return value
 * matters.
 */
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.events.TreeReportListEvent;

/**
 * 报表界面插件基类：报表列表、过滤器在各环节触发的事件，默认不做处理
 */
public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

    /**
     * Override to set the tree flag and the expand column on the event.
     */
    public void setTreeReportList(TreeReportListEvent event) {
    }

    /**
     * Override to set the sort and filter flags on each column's event.
     */
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
    }

    /**
     * Override to add rules to the given list.
     */
    public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
    }

    /**
     * 返回非空时替换报表的数据总数
     */
    public Integer resetDataCount() {
        // Null keeps the count the report has already worked out.
        return null;
    }

    /**
     * Override to change each column's summary display value.
     */
    public void setFloatButtomData(List<SummaryEvent> summaryEvents) {
    }

    /**
     * Override to add the keys of the columns to merge into the given list.
     */
    public void setMergeColums(List<String> columns) {
    }

    public void afterCreateColumn(String key, List<AbstractReportColumn> columns, ReportQueryParam queryParam, Object selectedObj) {
    }

    public void setOtherEntryFilter(FilterInfo filterInfo) {
    }

    public void loadOtherEntryFilter(DynamicObject scheme) {
    }

    public void afterSetModelValue(DynamicObject scheme) {
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    public void formatDisplayFilterField(FormatShowFilterEvent event) {
    }

    /**
     * Setting cancel on the event stops the query.
     */
    public void verifyQuery(QueryEvent event) {
    }

    /**
     * Override to change the rows in place.
     */
    public void processRowData(String ctrlId, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }

    public void resetColumns(List<AbstractReportColumn> columns) {
    }

    public void setRowStyles(List<RowCellStyle> rowCellStyles) {
    }
}
