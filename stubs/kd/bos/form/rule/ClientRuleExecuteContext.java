// Stand-in for the platform's client rule context: where a business rule writes the actions the client applies when its condition holds.
package kd.bos.form.rule;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class ClientRuleExecuteContext {

    private final IDataModel model;
    private final String preCondition;
    private final List<Map<String, Object>> clientRules;

    public ClientRuleExecuteContext(IDataModel model, String preCondition, List<Map<String, Object>> clientRules) {
        this.model = model;
        this.preCondition = preCondition;
        this.clientRules = clientRules;
    }

    public IDataModel getModel() {
        return model;
    }

    /** The rule's condition, evaluated by the client on each row. */
    public String getPreCondition() {
        return preCondition;
    }

    /** The actions written so far, each a map with its "type", "cond" and what it applies. */
    public List<Map<String, Object>> getClientRules() {
        return clientRules;
    }
}
