// Stand-in for the platform's report list model API: the columns and rows of a report list.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IReportListModel {

    List<AbstractReportColumn> getColumns();

    int getRowCount();

    /** The row at that index (from 0). */
    DynamicObject getRowData(int index);

    DynamicObjectCollection getRowData(int start, int length);

    ReportQueryParam getReportQueryParam();

    Object getOtherQueryParam();
}
