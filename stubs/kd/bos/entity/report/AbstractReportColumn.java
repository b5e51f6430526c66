// Stand-in for the platform's report column base: a column or a group of columns of a report grid.
package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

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
}
