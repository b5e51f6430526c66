// Stand-in for the platform's event telling plug-ins a list column's header-filter compare types or combo items, which they may change.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.ValueMapItem;
import kd.bos.list.ListColumnCompareType;

public class ListColumnCompareTypesSetEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String listFieldKey;
    private List<ListColumnCompareType> listColumnCompareTypes = new ArrayList<>();
    private List<ValueMapItem> comboItems = new ArrayList<>();

    /** The compare types of a column filtered by compare operators. */
    public ListColumnCompareTypesSetEvent(Object source, List<ListColumnCompareType> listColumnCompareTypes, String listFieldKey) {
        super(source);
        this.listFieldKey = listFieldKey;
        setListColumnCompareTypes(listColumnCompareTypes);
    }

    /** The combo items of a column filtered by picking items. */
    public ListColumnCompareTypesSetEvent(Object source, String listFieldKey, List<ValueMapItem> comboItems) {
        super(source);
        this.listFieldKey = listFieldKey;
        setComboItems(comboItems);
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public List<ListColumnCompareType> getListColumnCompareTypes() {
        return listColumnCompareTypes;
    }

    public void setListColumnCompareTypes(List<ListColumnCompareType> listColumnCompareTypes) {
        this.listColumnCompareTypes = listColumnCompareTypes == null ? new ArrayList<>() : listColumnCompareTypes;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems == null ? new ArrayList<>() : comboItems;
    }
}
