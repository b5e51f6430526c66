// Stand-in for the platform's selected list rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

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

    /** The rows as JSON (an array of row objects), as list caches keep them. */
    public String serialize() {
        return JSON.toJSONString(this, SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * The rows of {@link #serialize()}'s JSON; pk values read back as whole numbers are longs (the
     * platform's pks), text pks stay text.
     */
    public static ListSelectedRowCollection deSerialize(String text) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        if (text == null || text.trim().isEmpty()) {
            return rows;
        }
        List<ListSelectedRow> parsed = JSON.parseArray(text, ListSelectedRow.class);
        if (parsed != null) {
            for (ListSelectedRow row : parsed) {
                row.setPrimaryKeyValue(toLong(row.getPrimaryKeyValue()));
                row.setEntryPrimaryKeyValue(toLong(row.getEntryPrimaryKeyValue()));
                row.setSubEntryPrimaryKeyValue(toLong(row.getSubEntryPrimaryKeyValue()));
                row.setQueryEntityPrimayKeyValue(toLong(row.getQueryEntityPrimayKeyValue()));
                row.setBillTypeID(toLong(row.getBillTypeID()));
                rows.add(row);
            }
        }
        return rows;
    }

    private static Object toLong(Object value) {
        return value instanceof Integer || value instanceof Short || value instanceof Byte ? Long.valueOf(((Number) value).longValue()) : value;
    }

    public boolean isClearFlag() {
        return clearFlag;
    }

    public void setClearFlag(boolean clearFlag) {
        this.clearFlag = clearFlag;
    }
}
