package kd.bos.report.export;

/**
 * 报表导出常量
 */
public class ReportExportConstants {

    /**
     * 一次导出的最大行数
     */
    public static final int MAX_EXPORT_DATASIZE = 1000000;

    private ReportExportConstants() {
    }
}
