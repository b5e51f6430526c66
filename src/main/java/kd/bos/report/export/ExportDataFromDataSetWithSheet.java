package kd.bos.report.export;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportExportDataResult;
import kd.bos.report.ReportList;

/**
 * Exports several DataSets one after another, one sheet each, and gives repeated sheet names
 * numeric suffixes.
 */
public class ExportDataFromDataSetWithSheet extends ExportDataFromDataSet {
    private List<ReportExportDataResult> dataSetBySheet;
    private Map<String, Integer> sheetNameMap;
    private int current;

    @Override
    public DataSet getDataSet() {
        // When the active DataSet is drained, the next sheet's data is loaded and the check
        // repeats, so drained sheets are passed over; current advances only then.
        if (this.dataSet != null && this.dataSet.hasNext() || current + 1 >= dataSetBySheet.size()) {
            return this.dataSet;
        } else {
            setNexSheetData(++current);
            return getDataSet();
        }
    }

    public ExportDataFromDataSetWithSheet(List<ReportExportDataResult> dataSet, MainEntityType entityType, List<ReportColumn> columns,
                                          String pageId, String ctrlId, ReportList reportList) {
        // The list must not be empty. The first entry supplies the initial DataSet and sheet name.
        super(dataSet.get(0).getDataSet(), dataSet.get(0).getSheetName(), entityType, columns, pageId, ctrlId, reportList);
        String sheetName = dataSet.get(0).getSheetName();
        this.sheetNameMap = new HashMap<>(dataSet.size());
        // The first name is registered with count 1, so the next sheet with the same name gets
        // suffix 1; a blank first name became "sheet1", so the next blank one gets 2.
        if (StringUtils.isBlank(sheetName)) {
            sheetNameMap.put("sheet", 2);
        } else {
            sheetNameMap.put(sheetName, 1);
        }
        this.dataSetBySheet = dataSet;
    }

    @Override
    public boolean moveToNextSheet() {
        // Returns false once every sheet has been used.
        if (++current >= this.dataSetBySheet.size()) {
            return false;
        }
        setNexSheetData(current);
        return true;
    }

    private void setNexSheetData(int index) {
        ReportExportDataResult data = dataSetBySheet.get(index);
        this.dataSet = data.getDataSet();
        String sheetName = data.getSheetName();
        Integer integer;
        // Named sheets "Sales", "Sales", "Sales" become "Sales", "Sales1", "Sales2". Blank names
        // become "sheet" followed by a number.
        if (StringUtils.isBlank(sheetName)) {
            sheetName = "sheet";
            integer = sheetNameMap.getOrDefault(sheetName, 1);
        } else {
            integer = sheetNameMap.getOrDefault(sheetName, 0);
        }
        sheetNameMap.put(sheetName, integer + 1);
        if (integer > 0) {
            sheetName = sheetName + integer;
        }
        this.setSheetName(sheetName);
    }
}
