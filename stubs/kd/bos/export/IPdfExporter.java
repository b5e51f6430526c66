// Stand-in for the platform's grid PDF exporter interface: writes columns and rows into a PDF file.
package kd.bos.export;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.ReportColumn;

public interface IPdfExporter {

    /** Writes the file; answers its download path. */
    String exportPdf(String fileName, PaperSetting paperSetting, Map<String, Object> columnSetting, List<ReportColumn> columns,
            DynamicObjectCollection data);
}
