package kd.bos.report.export;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.report.AbstractReportListModel;

/**
 * Exports rows held by the report list model. Index and count requests go straight to the model.
 */
public class ExportDataFromCache implements ExportDataProvider {
    private AbstractReportListModel listModel;
    private Boolean largeData;

    public ExportDataFromCache(AbstractReportListModel listModel) {
        this.listModel = listModel;
    }

    @Override
    public DynamicObjectCollection getRowData(int startIndex, int length) {
        int realLength = length;
        // When the limit applies, reads are clamped so they never pass MAX_EXPORT_DATASIZE. A
        // start at or beyond it yields null rather than an empty collection.
        if (isExceededExportLimit()) {
            if (startIndex >= ReportExportConstants.MAX_EXPORT_DATASIZE) {
                return null;
            } else {
                realLength = ReportExportConstants.MAX_EXPORT_DATASIZE - startIndex;
                //不超过本次读取长度
                if (realLength > length) {
                    realLength = length;
                }
            }
        }
        return listModel.getRowData(startIndex, realLength);
    }

    @Override
    public boolean isLast(int currentCount) {
        // Finished once the caller has taken at least the model's total row count, or the export limit.
        if (currentCount >= listModel.getRowCount()
            || isExceededExportLimit() && currentCount >= ReportExportConstants.MAX_EXPORT_DATASIZE) {
            return true;
        }
        return false;
    }

    @Override
    public int getRowCount() {
        return listModel.getRowCount();
    }

    @Override
    public boolean isExceededExportLimit() {
        return getRowCount() > ReportExportConstants.MAX_EXPORT_DATASIZE;
    }

    @Override
    public boolean isWriteFileByRedis() {
        //大数据报表
        //行数大于缓存文件阈值
        //总行数大于最大导出数据量
        if (isLargeData() || getRowCount() > getExportFileBatchSize()
            || this.getRowCount() > ReportExportConstants.MAX_EXPORT_DATASIZE) {
            return false;
        }
        return true;
    }

    @Override
    public String getSheetName() {
        return "sheet1";
    }

    private boolean isLargeData() {
        // Read once from the query's batch info and cached in the Boolean field.
        if (largeData == null) {
            largeData = listModel.getReportQueryParam().byBatchInfo().isLargeData();
        }
        return largeData;
    }

    /**
     * get the number of report file rows which export to file once.
     *
     * @return the number of report file rows
     */
    private static int getExportFileBatchSize() {
        // The system property can override this. The default is 1,000,000 rows.
        return Integer.getInteger("bos.reportList.exportFileBatchSize", 1000000);
    }
}
