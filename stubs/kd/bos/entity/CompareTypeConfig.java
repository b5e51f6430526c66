// Stand-in for the platform's compare type configuration of a field: the extra compare types it offers.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class CompareTypeConfig {

    private List<CompareTypeField> compareTypeFields = new ArrayList<>();

    public List<CompareTypeField> getCompareTypeFields() {
        return compareTypeFields;
    }

    public void setCompareTypeFields(List<CompareTypeField> compareTypeFields) {
        this.compareTypeFields = compareTypeFields;
    }
}
