// Stand-in for the platform's report query parameter: the filter, sort, tree flag and custom values of one query.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.report.queryds.ReportFilterFieldConfig;

public class ReportQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private FilterInfo filter = new FilterInfo();
    private Map<String, Object> customParam = new HashMap<>();
    private String sortInfo;
    private String sortSource;
    private boolean treeReportList;
    private ReportFilterFieldConfig reportFilterFieldConfig;
    private ReportBatchQueryInfo byBatchInfo = new ReportBatchQueryInfo();

    private String formId;

    /** The report form the query is for (set by the engine's report model). */
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    /** The order the report's rows are sorted by ("amount desc"); null when unsorted. */
    public String getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
    }

    public String getSortSource() {
        return sortSource;
    }

    public void setSortSource(String sortSource) {
        this.sortSource = sortSource;
    }

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }

    public ReportFilterFieldConfig getReportFilterFieldConfig() {
        return reportFilterFieldConfig;
    }

    public void setReportFilterFieldConfig(ReportFilterFieldConfig reportFilterFieldConfig) {
        this.reportFilterFieldConfig = reportFilterFieldConfig;
    }

    public ReportBatchQueryInfo byBatchInfo() {
        return byBatchInfo;
    }
}
