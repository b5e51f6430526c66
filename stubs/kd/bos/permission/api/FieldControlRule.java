// Stand-in for the platform's field permission rule: the fields a user may not read or write.
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldControlRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> canNotReadRuleFields = new ArrayList<>();
    private List<String> canNotWriteRuleFields = new ArrayList<>();
    private Set<String> canNotReadFields = new HashSet<>();
    private Set<String> canNotWriteFields = new HashSet<>();

    /** The rule's own not-readable field entries, as the rule lists them. */
    public List<String> getCanNotReadRuleFields() {
        return canNotReadRuleFields;
    }

    public void setCanNotReadRuleFields(List<String> canNotReadRuleFields) {
        this.canNotReadRuleFields = canNotReadRuleFields;
    }

    public List<String> getCanNotWriteRuleFields() {
        return canNotWriteRuleFields;
    }

    public void setCanNotWriteRuleFields(List<String> canNotWriteRuleFields) {
        this.canNotWriteRuleFields = canNotWriteRuleFields;
    }

    /** The field keys the user may not read. */
    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }

    public void setCanNotReadFields(Set<String> canNotReadFields) {
        this.canNotReadFields = canNotReadFields;
    }

    /** The field keys the user may not change. */
    public Set<String> getCanNotWriteFields() {
        return canNotWriteFields;
    }

    public void setCanNotWriteFields(Set<String> canNotWriteFields) {
        this.canNotWriteFields = canNotWriteFields;
    }
}
