// Stand-in for the platform's hyperlink click event of a detail (entry) grid row.
package kd.bos.form.events;

import java.util.EventObject;

public class EntryHyperLinkClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object pkId;
    private final Object entryPkId;
    private final String fieldName;

    public EntryHyperLinkClickEvent(Object pkId, Object entryPkId, String fieldName, Object source) {
        super(source);
        this.pkId = pkId;
        this.entryPkId = entryPkId;
        this.fieldName = fieldName;
    }

    public Object getPkId() {
        return pkId;
    }

    public Object getEntryPkId() {
        return entryPkId;
    }

    public String getFieldName() {
        return fieldName;
    }
}
