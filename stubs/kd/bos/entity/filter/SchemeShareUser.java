// Stand-in for the platform's scheme share user: one user a shared filter scheme is shared with.
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/** Stored as entity "bos_schemeshareuser" (pk "pkid"). */
@DataEntityTypeAttribute(name = "bos_schemeshareuser")
public class SchemeShareUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pkId;
    private Long shareId;
    private long userId;

    public Long getPkId() {
        return pkId;
    }

    public void setPkId(Long pkId) {
        this.pkId = pkId;
    }

    /** The share record (ShareFilterScheme id) the row belongs to. */
    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
