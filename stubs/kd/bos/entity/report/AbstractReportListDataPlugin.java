// Stand-in for the platform's report data plug-in base: the application's code that queries a report's rows.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    private ReportQueryParam queryParam;
    private Object selectedObj;

    /** The report's rows for the query. */
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

    /** The rows to export; by default those of the query. */
    public DataSet export(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        return query(queryParam, selectedObj);
    }

    /** The rows to export by sheet, when export gives none. */
    public List<ReportExportDataResult> exportWithSheet(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        return null;
    }
}
