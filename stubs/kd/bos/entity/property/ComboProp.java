// Stand-in for the platform's combo (drop-down) field property, with its items.
package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {

    private List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp() {
        setPropertyType(String.class);
        setDbType(Types.VARCHAR);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    /** The caption of the item whose value that is; the value itself when no item has it. */
    public String getItemByName(String value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue() != null && item.getValue().equals(value)) {
                return item.getName() == null ? value : item.getName().getLocaleValue();
            }
        }
        return value;
    }

    @Override
    public String getClientType() {
        return "combo";
    }
}
