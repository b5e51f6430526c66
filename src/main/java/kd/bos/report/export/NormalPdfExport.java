/*
 * Exports the whole report to PDF. It prepares merge columns, builds the report's column list
 * through the proxy, reads every cached row, and hands everything to a PDF exporter class that the
 * report names.
 */
package kd.bos.report.export;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IPdfExporter;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;

/**
 * 报表导出pdf：报表缓存的全部行交给pdf导出器
 */
public class NormalPdfExport extends AbstractReportExport {

    /**
     * Sets the reportList field that all base methods rely on.
     */
    public NormalPdfExport(ReportList reportList) {
        this.reportList = reportList;
    }

    public String exportPdf(PaperSetting info, Map<String, Object> columnSetting) {
        // Must come first: it fills reportListProxy, which the next lines read directly.
        exportInitialize();
        AbstractReportListModel listModel = reportList.getAbstractReportModel();
        List<ReportColumn> cols = reportListProxy.getReportColumnList(reportListProxy.getColumnList(listModel), true);
        // Reads every row, from 0 up to the model's row count.
        DynamicObjectCollection data = getExportDataProvider(listModel).getRowData(0, listModel.getRowCount());
        // The form caption in the current language becomes the title part of the file name.
        String title = reportList.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
        try {
            // The class named by the report is loaded and built through its no-argument
            // constructor.
            IPdfExporter exporter = (IPdfExporter) Class.forName(reportList.getPdfExporter()).newInstance();
            return exporter.exportPdf(getFilename(title), info, columnSetting, cols, data);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown as a KDException with the system error code.
            throw new KDException(e, BosErrorCode.systemError, new Object[] {e.getMessage()});
        }
    }
}
