// Stand-in for the platform's report batch-query setting: whether the report loads its rows in batches.
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportBatchQueryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean largeData;
    private int maxExcelRowCountPerSheet = 1000000;

    public boolean isLargeData() {
        return largeData;
    }

    public void setLargeData(boolean largeData) {
        this.largeData = largeData;
    }

    public int getMaxExcelRowCountPerSheet() {
        return maxExcelRowCountPerSheet;
    }

    public void setMaxExcelRowCountPerSheet(int maxExcelRowCountPerSheet) {
        this.maxExcelRowCountPerSheet = maxExcelRowCountPerSheet;
    }
}
