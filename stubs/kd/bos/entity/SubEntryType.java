// Stand-in for the platform's sub-entry type: an entry whose rows belong to an entry row.
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType() {
        setParentColumn("fentryid");
    }

    public SubEntryType(String name) {
        super(name);
        setParentColumn("fentryid");
    }
}
