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

    @Override
    public String getClientType() {
        return "combo";
    }

    /** The name of the item with that value; the value itself when no item has it. */
    public String getItemByName(String value) {
        for (kd.bos.entity.ValueMapItem item : getComboItems()) {
            if (item.getValue().equals(value)) {
                return item.getName().getLocaleValue();
            }
        }
        return value;
    }
}
