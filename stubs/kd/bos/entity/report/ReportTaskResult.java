// Stand-in for the platform's report task result: the rows a report query gave, and their columns.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ReportTaskResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObjectCollection rows;
    private List<ReportColumn> reportColumnList = new ArrayList<>();

    /** All rows of the query, in query order. */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    public List<ReportColumn> getReportColumnList() {
        return reportColumnList;
    }

    public void setReportColumnList(List<ReportColumn> reportColumnList) {
        this.reportColumnList = reportColumnList;
    }
}
