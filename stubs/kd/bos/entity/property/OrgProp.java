// Stand-in for the platform's organisation field property: a basedata reference with an org function.
package kd.bos.entity.property;

import kd.bos.entity.MainEntityType;

import kd.bos.orm.query.QFilter;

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

    /**
     * The condition on the orgs the field may take: those with its org function, when it has one
     * and the org entity has an "orgfunc" field; null otherwise.
     */
    public QFilter getBizOrgFilter() {
        if (orgFunc == null || orgFunc.trim().isEmpty()) {
            return null;
        }
        MainEntityType orgType = (MainEntityType) getComplexType();
        return orgType.getProperty("orgfunc") == null ? null : new QFilter("orgfunc", "=", orgFunc);
    }
}
