// Stand-in for the platform's field permission rules of a user on an entity.
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldControlRules implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FieldControlRuleDto> fieldControlRuleDtos = new ArrayList<>();

    public List<FieldControlRuleDto> getFieldControlRuleDtos() {
        return fieldControlRuleDtos;
    }

    public void setFieldControlRuleDtos(List<FieldControlRuleDto> fieldControlRuleDtos) {
        this.fieldControlRuleDtos = fieldControlRuleDtos;
    }
}
