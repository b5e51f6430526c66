// Stand-in for the platform's report filter field setting of the designer.
package kd.bos.entity.report.queryds;

import java.io.Serializable;

public class ReportFilterFieldConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}
