// Stand-in for the platform's report filter field hidden by default in the common filter settings.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ReportFilterDefaultField {

    private String fieldKey;
    private boolean userHide;
    private boolean initialHide;

    @SimplePropertyAttribute(name = "FieldKey")
    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @SimplePropertyAttribute(name = "UserHide")
    public boolean isUserHide() {
        return userHide;
    }

    public void setUserHide(boolean userHide) {
        this.userHide = userHide;
    }

    @SimplePropertyAttribute(name = "InitialHide")
    public boolean isInitialHide() {
        return initialHide;
    }

    public void setInitialHide(boolean initialHide) {
        this.initialHide = initialHide;
    }
}
