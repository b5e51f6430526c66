/*
 * Holds the export row limit, read once from the system property and defaulting to 1000000 when
 * the property is absent or not a number.
 */
package kd.bos.report.export;

/**
 * 报表导出常量
 */
public class ReportExportConstants {

    /**
     * 一次导出的最大行数，系统参数bos.reportList.maxExportDataSize，缺省百万
     */
    public static final int MAX_EXPORT_DATASIZE = Integer.getInteger("bos.reportList.maxExportDataSize", 1000000);

    private ReportExportConstants() {
    }
}
