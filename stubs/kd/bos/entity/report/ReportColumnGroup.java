// Stand-in for the platform's report column group: a header over child columns.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

public class ReportColumnGroup extends AbstractReportColumn {

    private static final long serialVersionUID = 1L;

    private List<AbstractReportColumn> children = new ArrayList<>();

    @CollectionPropertyAttribute(name = "Children", collectionItemPropertyType = AbstractReportColumn.class)
    public List<AbstractReportColumn> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractReportColumn> children) {
        this.children = children;
    }
}
