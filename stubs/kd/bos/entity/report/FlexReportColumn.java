// Stand-in for the platform's flex report column: a flex field whose dimensions may be split into columns.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FlexReportColumn extends ReportColumn {

    private static final long serialVersionUID = 1L;

    private boolean needSplit;

    @SimplePropertyAttribute(name = "NeedSplit")
    public boolean isNeedSplit() {
        return needSplit;
    }

    public void setNeedSplit(boolean needSplit) {
        this.needSplit = needSplit;
    }
}
