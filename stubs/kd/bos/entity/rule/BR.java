// Stand-in for the platform's business rule: a condition and what happens when it holds.
package kd.bos.entity.rule;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.rule.ClientRuleExecuteContext;

public abstract class BR {

    private String preCondition;

    /** The condition (an expression over the row's fields, e.g. "qty > 10"); blank always holds. */
    @SimplePropertyAttribute(name = "PreCondition")
    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    /** Writes the rule's actions into the context. */
    public abstract void execute(ClientRuleExecuteContext context);
}
