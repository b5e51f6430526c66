// Stand-in for the platform's multi-select basedata property: a collection of references.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty {

    private String baseEntityId;
    private String orgFunc = "";

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }
}
