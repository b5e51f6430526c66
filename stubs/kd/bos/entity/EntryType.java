// Stand-in for the platform's entry type: the rows of a bill's entry, in their own table.
package kd.bos.entity;

public class EntryType extends EntityType {

    private String parentColumn = "fid";

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }

    /** The column of the entry table holding the parent row's primary key. */
    public String getParentColumn() {
        return parentColumn;
    }

    public void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }
}
