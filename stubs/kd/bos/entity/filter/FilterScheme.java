// Stand-in for the platform's filter scheme: a saved set of filter rows (Base64) of a form, per user, shared or default.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/** Stored as entity "bos_filterscheme" (pk "id", text); its language rows as "bos_filterscheme_l". */
@DataEntityTypeAttribute(name = "bos_filterscheme")
public class FilterScheme implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String formId;
    private String schemeName;
    private String description;
    /** The filter rows, serialized to Base64 (or JSON for reports). */
    private String scheme;
    private String entryEntity;
    private boolean isDefault;
    private boolean isShare;
    private boolean isFixed;
    private long userId;
    private int seq;
    private Date createTime;
    private Date modifyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The scheme's name in the current language. */
    public kd.bos.dataentity.entity.LocaleString getLocaleName() {
        return new kd.bos.dataentity.entity.LocaleString(schemeName);
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    private boolean nextEntryScheme;
    private transient LocaleFilterScheme localeFilterScheme = new LocaleFilterScheme();

    /** Whether the scheme filters the next entry level. */
    public boolean isNextEntryScheme() {
        return nextEntryScheme;
    }

    public void setNextEntryScheme(boolean nextEntryScheme) {
        this.nextEntryScheme = nextEntryScheme;
    }

    /** The scheme's name and description per language (not stored with the scheme's own row). */
    public LocaleFilterScheme getLocaleFilterScheme() {
        if (localeFilterScheme == null) {
            localeFilterScheme = new LocaleFilterScheme();
        }
        return localeFilterScheme;
    }

    public void setLocaleFilterScheme(LocaleFilterScheme localeFilterScheme) {
        this.localeFilterScheme = localeFilterScheme;
    }
}
