/*
 * Passes each report event to the form's plug-ins, but only to those that are
 * AbstractReportFormPlugin; all other plug-ins are skipped. Every public method wraps a single
 * plug-in call in a lambda and hands it to fireReport. fireReport walks getPlugIns() in order, so
 * the plug-ins receive the same event object or list one after another. Any change that one
 * plug-in makes to a shared argument is therefore visible to the plug-ins after it. resetDataCount
 * is the only method that gathers a value back from the plug-ins.
 */
package kd.bos.report.plugin;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.events.TreeReportListEvent;

/**
 * 报表界面插件代理：把报表事件依次分发给报表界面插件
 */
public class ReportViewPluginProxy extends FormViewPluginProxy {

    /**
     * Runs the call on each plug-in in the order getPlugIns() returns them. If the form has no
     * report plug-ins, every event sent through here does nothing.
     */
    private void fireReport(Consumer<AbstractReportFormPlugin> event) {
        for (IFormPlugin plugIn : getPlugIns()) {
            if (plugIn instanceof AbstractReportFormPlugin) {
                event.accept((AbstractReportFormPlugin) plugIn);
            }
        }
    }

    public void setTreeReportList(TreeReportListEvent event) {
        fireReport(p -> p.setTreeReportList(event));
    }

    /**
     * The same list instance goes to every plug-in, so entries that one plug-in adds or edits are
     * seen by the next.
     */
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        fireReport(p -> p.setSortAndFilter(allColumns));
    }

    public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
        fireReport(p -> p.setCellStyleRules(cellStyleRules));
    }

    /**
     * 最后一个返回非空数的插件决定数据总数
     */
    public Integer resetDataCount() {
        // A one-slot array acts as a mutable local, because the lambda may only capture
        // effectively final variables. If the plug-ins return 10, null and 25, the result is 25.
        // If all of them return null, or no report plug-in exists, the method returns null.
        Integer[] count = new Integer[1];
        fireReport(p -> {
            Integer c = p.resetDataCount();
            if (c != null) {
                count[0] = c;
            }
        });
        return count[0];
    }

    public void setFloatButtomData(List<SummaryEvent> summaryEvents) {
        fireReport(p -> p.setFloatButtomData(summaryEvents));
    }

    public void setMergeColums(List<String> columns) {
        fireReport(p -> p.setMergeColums(columns));
    }

    public void fireAfterCreateColumn(String key, List<AbstractReportColumn> columns, ReportQueryParam queryParam, Object selectedObj) {
        fireReport(p -> p.afterCreateColumn(key, columns, queryParam, selectedObj));
    }

    public void fireSetOtherEntryFilter(FilterInfo filterInfo) {
        fireReport(p -> p.setOtherEntryFilter(filterInfo));
    }

    public void fireLoadOtherEntryFilter(DynamicObject scheme) {
        fireReport(p -> p.loadOtherEntryFilter(scheme));
    }

    public void fireAfterSetModelValue(DynamicObject scheme) {
        fireReport(p -> p.afterSetModelValue(scheme));
    }

    public void fireInitDefaultQueryParam(ReportQueryParam queryParam) {
        fireReport(p -> p.initDefaultQueryParam(queryParam));
    }

    public void fireFormatDisplayFilterField(FormatShowFilterEvent event) {
        fireReport(p -> p.formatDisplayFilterField(event));
    }

    public void fireVerifyQuery(QueryEvent event) {
        fireReport(p -> p.verifyQuery(event));
    }

    /**
     * rowData is a single shared collection, so each plug-in works on the rows as the earlier
     * plug-ins left them.
     */
    public void fireProcessRowData(String ctrlId, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        fireReport(p -> p.processRowData(ctrlId, rowData, queryParam));
    }

    public void fireResetColumns(List<AbstractReportColumn> columns) {
        fireReport(p -> p.resetColumns(columns));
    }

    public void setRowStyles(List<RowCellStyle> rowCellStyles) {
        fireReport(p -> p.setRowStyles(rowCellStyles));
    }
}
