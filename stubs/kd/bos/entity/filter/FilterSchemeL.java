// Stand-in for the platform's filter scheme language row: a scheme's name and description in one language.
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/** Stored as entity "bos_filterscheme_l" (pk "pkid"). */
@DataEntityTypeAttribute(name = "bos_filterscheme_l")
public class FilterSchemeL implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pkId;
    private String id;
    private String schemeId;
    private String localeId;
    private String name;
    private String description;

    /** The row's own key. */
    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    /** The scheme's id (the row belongs to it). */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    /** The language ("zh_CN", "en_US" ...). */
    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
