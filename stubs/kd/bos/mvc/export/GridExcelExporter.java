// Stand-in for the platform's grid Excel exporter: writes a report's columns (groups as merged header rows) and rows into the workbook's sheet.
package kd.bos.mvc.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.export.IExporter;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.report.ReportList;
import kd.bos.report.flex.FlexColumnSplitService;

public class GridExcelExporter implements IExporter<AbstractReportColumn> {

    private SXSSFWorkbook wb;
    private String sheetName;
    private Map<String, Boolean> map;
    private int loopTimes;
    /** The sheet's next row. */
    private int rowIndex;
    private int headerRows;
    private ReportList reportList;

    public void setWb(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    /** The sheet holds the header and the rows only: no title, search condition or merged cells of equal values. */
    public void setCaption(String caption) {
    }

    public void setSearchCondition(String searchCondition) {
    }

    public void setMap(Map<String, Boolean> map) {
        this.map = map;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public void setMergeColumnRules(List<String> mergeColumnRules) {
    }

    public void setSize(int size) {
    }

    public void setLoopTimes(int loopTimes) {
        this.loopTimes = loopTimes;
    }

    public void setReportList(Object reportList) {
        this.reportList = (ReportList) reportList;
    }

    public void export(List<AbstractReportColumn> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider,
            List<RowCellStyle> rowCellStyles) {
        export(columns, data, numberFormatProvider);
    }

    /** The first loop of a sheet writes the header rows, every loop appends its rows. */
    public void export(List<AbstractReportColumn> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
        Sheet sheet = wb.getSheet(sheetName);
        List<ReportColumn> leaves = new ArrayList<>();
        if (loopTimes == 0) {
            rowIndex = 0;
            headerRows = depth(columns);
            for (int i = 0; i < headerRows; i++) {
                sheet.createRow(i);
            }
            writeHeader(sheet, columns, 0, 0, leaves);
            rowIndex = headerRows;
        } else {
            collectLeaves(columns, leaves);
        }
        for (DynamicObject item : data) {
            Row row = sheet.createRow(rowIndex++);
            for (int i = 0; i < leaves.size(); i++) {
                Object value = value(leaves.get(i), item, numberFormatProvider);
                Cell cell = row.createCell(i);
                if (value instanceof Number) {
                    cell.setCellValue(((Number) value).doubleValue());
                } else if (value != null) {
                    cell.setCellValue(String.valueOf(value));
                }
            }
        }
    }

    /**
     * A split flex column's cell is its dimension's value, as the report list's flex split service gives it; a
     * field masked in exports shows its masked value.
     */
    private Object value(ReportColumn column, DynamicObject row, NumberFormatProvider numberFormatProvider) {
        FlexColumnSplitService flex = reportList == null ? null : reportList.getFlexColumnSplitService();
        if (flex == null || !flex.getFlexBaseFieldKeyMap().containsKey(column.getFieldKey())) {
            return GridPdfExporter.masked(column, row, column.getValue(row, numberFormatProvider));
        }
        FlexProp prop = (FlexProp) flex.getEntityType().getProperty(flex.getFlexFieldKey(column.getFieldKey()));
        return flex.getSplitFlexFieldValue(prop, new FlexValueFormatter(null, prop.getName()), row).get(column.getFieldKey());
    }

    public void endExport(int times) {
        wb.getSheet(sheetName).createFreezePane(0, headerRows);
    }

    private boolean isHidden(AbstractReportColumn column) {
        if (column instanceof ReportColumnGroup) {
            List<ReportColumn> leaves = new ArrayList<>();
            collectLeaves(((ReportColumnGroup) column).getChildren(), leaves);
            return leaves.isEmpty();
        }
        ReportColumn col = (ReportColumn) column;
        return col.isHide() || Boolean.TRUE.equals(map == null ? null : map.get(col.getFieldKey()));
    }

    private int depth(List<AbstractReportColumn> columns) {
        int depth = 1;
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumnGroup && !isHidden(column)) {
                depth = Math.max(depth, 1 + depth(((ReportColumnGroup) column).getChildren()));
            }
        }
        return depth;
    }

    private void collectLeaves(List<AbstractReportColumn> columns, List<ReportColumn> leaves) {
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumnGroup) {
                collectLeaves(((ReportColumnGroup) column).getChildren(), leaves);
            } else if (column instanceof ReportColumn && !isHidden(column)) {
                leaves.add((ReportColumn) column);
            }
        }
    }

    /** Writes the captions from the header row given down; a group spans its leaves, a leaf the rows below it. */
    private int writeHeader(Sheet sheet, List<AbstractReportColumn> columns, int level, int col, List<ReportColumn> leaves) {
        for (AbstractReportColumn column : columns) {
            if (!(column instanceof ReportColumn || column instanceof ReportColumnGroup) || isHidden(column)) {
                continue;
            }
            int first = col;
            sheet.getRow(level).createCell(col).setCellValue(column.getCaption() == null ? "" : column.getCaption().getLocaleValue());
            if (column instanceof ReportColumnGroup) {
                col = writeHeader(sheet, ((ReportColumnGroup) column).getChildren(), level + 1, col, leaves);
                if (col - 1 > first) {
                    sheet.addMergedRegion(new CellRangeAddress(level, level, first, col - 1));
                }
            } else {
                leaves.add((ReportColumn) column);
                if (headerRows - 1 > level) {
                    sheet.addMergedRegion(new CellRangeAddress(level, headerRows - 1, col, col));
                }
                col++;
            }
        }
        return col;
    }
}
