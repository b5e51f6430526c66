/*
 * Column type for row operation links, marked as excluded from export.
 */
package kd.bos.report;

import kd.bos.entity.report.ReportColumn;

/**
 * 报表操作列：行上的操作链接，不参与导出
 */
public class ReportOperationColumn extends ReportColumn {

    /**
     * No fields are added; only the serialization id is declared.
     */
    private static final long serialVersionUID = 1L;
}
