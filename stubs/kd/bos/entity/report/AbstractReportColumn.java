// Stand-in for the platform's report column base: a column or a group of columns of a report grid.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.format.FormatObject;

public abstract class AbstractReportColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocaleString caption;

    @SimplePropertyAttribute(name = "Caption")
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    private boolean hideSingleColumnRow;
    private transient FormatObject userFormat;

    /** Whether a group holding only this visible column shows it without the group's header row. */
    @SimplePropertyAttribute(name = "HideSingleColumnRow")
    public boolean isHideSingleColumnRow() {
        return hideSingleColumnRow;
    }

    public void setHideSingleColumnRow(boolean hideSingleColumnRow) {
        this.hideSingleColumnRow = hideSingleColumnRow;
    }

    /** The user's number, date and currency formats the column's values are shown in. */
    public FormatObject getUserFormat() {
        return userFormat;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    /** The column's metadata for the client grid. */
    public abstract Map<String, Object> createColumn();
}
