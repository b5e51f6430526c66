// Stand-in for the platform's date range field editor: a start and an end field.
package kd.bos.form.field;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DateRangeEdit extends FieldEdit {

    private String startDateFieldKey;
    private String endDateFieldKey;

    @SimplePropertyAttribute(name = "StartDateFieldKey")
    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    @SimplePropertyAttribute(name = "EndDateFieldKey")
    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    /** The range filters by its start and end fields. */
    @Override
    public List<String> getFilterKeys() {
        return Arrays.asList(startDateFieldKey, endDateFieldKey);
    }
}
