// Stand-in for the platform's arguments of the create-list-columns event: the columns and column
// groups a list is about to show; plug-ins may add, remove or change them.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;
import kd.bos.list.ListColumnGroup;

public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient List<IListColumn> listColumns;
    private transient List<ListColumnGroup> listGroupColumns;
    private transient List<IListColumn> mergeListColumns = new ArrayList<>();
    private transient List<IListColumn> dynamicTextListColumns = new ArrayList<>();
    private List<String> editableColumnKeys = new ArrayList<>();
    private String totalType;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns, List<ListColumnGroup> listGroupColumns) {
        super(source);
        this.listColumns = listColumns != null ? listColumns : new ArrayList<>();
        this.listGroupColumns = listGroupColumns != null ? listGroupColumns : new ArrayList<>();
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public List<ListColumnGroup> getListGroupColumns() {
        return listGroupColumns;
    }

    /** The merge columns plug-ins add. */
    public List<IListColumn> getMergeListColumns() {
        return mergeListColumns;
    }

    /** The dynamic text columns plug-ins add. */
    public List<IListColumn> getDynamicTextListColumns() {
        return dynamicTextListColumns;
    }

    /** The list field keys of the columns that may be edited in the list. */
    public List<String> getEditableColumnKeys() {
        return editableColumnKeys;
    }

    /** How the grid totals its columns; blank for the default. */
    public String getTotalType() {
        return totalType;
    }

    public void setTotalType(String totalType) {
        this.totalType = totalType;
    }
}
