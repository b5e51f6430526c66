// Stand-in for the platform's amount field property.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

    private String controlPropName;

    /** The currency field whose precision the amount takes, or null. */
    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    @Override
    public String getClientType() {
        return "amount";
    }
}
