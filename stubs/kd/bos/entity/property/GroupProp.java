// Stand-in for the platform's group field property: a reference to the record's group, the group entity giving the nodes of a tree list.
package kd.bos.entity.property;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class GroupProp extends BasedataProp {

    private boolean needRefreshTree = true;

    /** Whether the tree list reloads its tree after a group changes (default true). */
    public boolean isNeedRefreshTree() {
        return needRefreshTree;
    }

    public void setNeedRefreshTree(boolean needRefreshTree) {
        this.needRefreshTree = needRefreshTree;
    }

    /** The group entity. */
    public BasedataEntityType getEntityType() {
        return (BasedataEntityType) EntityMetadataCache.getDataEntityType(getBaseEntityId());
    }

    /** The table of the group entity. */
    public String getGroupTableName() {
        return getEntityType().getAlias();
    }
}
