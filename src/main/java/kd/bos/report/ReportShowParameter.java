/*
 * Form show parameter that can carry a report query parameter, so the report opens with that
 * query.
 */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

/**
 * 报表显示参数：可带入查询参数，打开时直接按其查询
 */
public class ReportShowParameter extends FormShowParameter {

    /**
     * Stays null unless a caller sets it.
     */
    private ReportQueryParam reportQueryParam;

    public ReportQueryParam getReportQueryParam() {
        return reportQueryParam;
    }

    public void setReportQueryParam(ReportQueryParam reportQueryParam) {
        this.reportQueryParam = reportQueryParam;
    }
}
