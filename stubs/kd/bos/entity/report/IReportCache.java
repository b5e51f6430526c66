// Stand-in for the platform's report cache: what a report page keeps between requests, by page id.
package kd.bos.entity.report;

public interface IReportCache {

    ReportQueryParam getReportQueryParam(String pageId);

    void setReportQueryParam(String pageId, ReportQueryParam param);

    ReportTaskParam getReportTaskParam(String pageId, String ctrlId);

    void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param);

    /** The selected object the query was submitted with. */
    Object getOtherQueryParam(ReportTaskParam param, String pageId);

    void setOtherQueryParam(String pageId, Object selectedObj);

    /** The result of the page's report list query; null before the first query. */
    ReportTaskResult getReportTaskResult(String pageId, String ctrlId);

    void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result);

    void setProgress(String pageId, int progress);


    /** Keeps the error an export of the page ended with. */
    void setExceptionMsg(String pageId, String message);
}
