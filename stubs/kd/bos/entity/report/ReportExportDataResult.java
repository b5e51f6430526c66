// Stand-in for the platform's export data of one sheet: the sheet name and its data set.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public class ReportExportDataResult {

    private final String sheetName;
    private final DataSet dataSet;

    public ReportExportDataResult(String sheetName, DataSet dataSet) {
        this.sheetName = sheetName;
        this.dataSet = dataSet;
    }

    public String getSheetName() {
        return sheetName;
    }

    public DataSet getDataSet() {
        return dataSet;
    }
}
