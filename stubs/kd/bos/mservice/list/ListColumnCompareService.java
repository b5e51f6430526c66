// Stand-in for the workflow's list-column compare service (approver column): its compare types, and the bills whose current approvers match; the host runs no workflow, so no bill waits for an approver.
package kd.bos.mservice.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.list.column.ComboSearchValue;
import kd.bos.list.column.ListColumnComboItem;
import kd.bos.list.column.ListColumnCompare;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.orm.query.QFilter;

public class ListColumnCompareService {

    /** The compare types of the column: an approver's name equal to or containing the value. */
    public ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta) {
        List<ListColumnComboItem> items = new ArrayList<>();
        items.add(new ListColumnCompare("67", "等于", "=", null));
        items.add(new ListColumnCompare("59", "包含", "like", null));
        return new ListColumnCompares(listColumnMeta, items);
    }

    /**
     * The filter of the bills whose current approvers match the values: their pks; with no
     * workflow running there are none, so the filter matches no bill.
     */
    public QFilter search(ComboSearchValue comboSearchValue) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(comboSearchValue.getEntityName());
        List<Object> pks = new ArrayList<>();
        return new QFilter(entityType.getPrimaryKey().getName(), "in", pks);
    }
}
