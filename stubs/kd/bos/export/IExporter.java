// Stand-in for the platform's grid exporter interface: writes columns and rows into a workbook sheet.
package kd.bos.export;

import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RowCellStyle;

public interface IExporter<T> {

    void setWb(SXSSFWorkbook wb);

    void setCaption(String caption);

    void setSearchCondition(String searchCondition);

    /** Field key -> hidden, from the user's grid settings. */
    void setMap(Map<String, Boolean> map);

    void setSheetName(String sheetName);

    void setMergeColumnRules(List<String> mergeColumnRules);

    void setSize(int size);

    void setLoopTimes(int loopTimes);

    void setReportList(Object reportList);

    void export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider);

    void export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider, List<RowCellStyle> rowCellStyles);

    /** Ends the sheet after the last of its loops. */
    void endExport(int times);
}
