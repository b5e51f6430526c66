// Stand-in for the platform's organisation field property: a basedata reference with an org function.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {

    private String orgFunc = "";

    public OrgProp() {
        setBaseEntityId("bos_org");
    }

    /** The organisation function (business unit kind) the field's orgs have. */
    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }
}
