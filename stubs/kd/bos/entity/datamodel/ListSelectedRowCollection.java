// Stand-in for the platform's selected list rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;

    private boolean clearFlag;

    /** The distinct bill pks, in row order. */
    public Object[] getPrimaryKeyValues() {
        LinkedHashSet<Object> pks = new LinkedHashSet<>();
        forEach(row -> pks.add(row.getPrimaryKeyValue()));
        return pks.toArray();
    }

    public Object[] getEntryPrimaryKeyValues() {
        LinkedHashSet<Object> pks = new LinkedHashSet<>();
        forEach(row -> {
            if (row.getEntryPrimaryKeyValue() != null) {
                pks.add(row.getEntryPrimaryKeyValue());
            }
        });
        return pks.toArray();
    }

    public Object[] getSubEntryPrimaryKeyValues() {
        LinkedHashSet<Object> pks = new LinkedHashSet<>();
        forEach(row -> {
            if (row.getSubEntryPrimaryKeyValue() != null) {
                pks.add(row.getSubEntryPrimaryKeyValue());
            }
        });
        return pks.toArray();
    }

    public boolean isClearFlag() {
        return clearFlag;
    }

    public void setClearFlag(boolean clearFlag) {
        this.clearFlag = clearFlag;
    }
}
