// Stand-in for the platform's shared filter scheme: the share record of a scheme, whose users are SchemeShareUser rows.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/** Stored as entity "bos_share_filterscheme" (pk "id"). */
@DataEntityTypeAttribute(name = "bos_share_filterscheme")
public class ShareFilterScheme implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String scheme;
    private long userId;
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** The shared scheme's id. */
    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /** The user who shared it. */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
