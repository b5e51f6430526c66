// Stand-in for the platform's client rule context of a report list: also knows the report's model.
package kd.bos.form.rule;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.IReportListModel;

public class ReportClientRuleExecuteContext extends ClientRuleExecuteContext {

    private final IReportListModel reportModel;

    public ReportClientRuleExecuteContext(IReportListModel reportModel, IDataModel model, String preCondition, List<Map<String, Object>> clientRules) {
        super(model, preCondition, clientRules);
        this.reportModel = reportModel;
    }
}
