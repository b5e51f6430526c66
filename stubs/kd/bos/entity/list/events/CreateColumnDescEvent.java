// Stand-in for the platform's event by which a list model asks for the description of a column
// it cannot derive from a field (operation and template text columns).
package kd.bos.entity.list.events;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class CreateColumnDescEvent {

    private AbstractColumnDesc columnDesc;

    public AbstractColumnDesc getColumnDesc() {
        return columnDesc;
    }

    public void setColumnDesc(AbstractColumnDesc columnDesc) {
        this.columnDesc = columnDesc;
    }
}
