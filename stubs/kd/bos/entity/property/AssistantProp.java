// Stand-in for the platform's assistant data field property (a reference to an assistant data item).
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {

    private String asstTypeId;

    /** The assistant data group (type) whose items the field takes. */
    public String getAsstTypeId() {
        return asstTypeId;
    }

    public void setAsstTypeId(String asstTypeId) {
        this.asstTypeId = asstTypeId;
    }
}
