/*
 * Walks a tree of list controls, recursing into containers, and sets up the flex dimensions of
 * each FlexListColumn it finds. The ControlContext caches ExtendedFlexDimensions by field name, so
 * columns over the same field share one set. On a cache miss the column builds its own set with
 * extendFlexFields, and the result is stored for later columns.
 */
package kd.bos.list;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

class FlexListColumnDecorater {

	private ControlContext controlContext;
	private boolean isDetailEntry;
	private EntityType entityType;

	FlexListColumnDecorater(ControlContext controlContext, boolean isDetailEntry, EntityType entityType) {
		this.controlContext = controlContext;
		this.isDetailEntry = isDetailEntry;
		this.entityType = entityType;
	}

	void setFlexListColumnFlexDimensions(List<Control> permListColumns) {
		for (Control permListColumn : permListColumns) {
			if ((permListColumn instanceof Container)) {
				setFlexListColumnFlexDimensions(((Container) permListColumn).getItems());
			} else if ((permListColumn instanceof IListColumnConfig)) {
				setFlexListColumnFlexDimensions((IListColumnConfig) permListColumn);
			}
		}
	}

	void setFlexListColumnFlexDimensions(IListColumnConfig listColumn) {
		if ((listColumn instanceof FlexListColumn)) {
			FlexListColumn flexListColumn = (FlexListColumn) listColumn;
			FilterField filterField = FilterField.create((MainEntityType) this.entityType, flexListColumn.getListFieldKey());
			// When the list shows detail entries, a flex field that sits on an entry is collapsed
			// rather than given dimensions.
			if ((this.isDetailEntry) && (filterField != null) && ((filterField.getSrcFieldProp().getParent() instanceof EntryType))) {
				flexListColumn.setExpand(false);
				return;
			}
			ExtendedFlexDimensions extendedFlexDimensions = this.controlContext.getExtendedFlexDimensionsList().get(flexListColumn.getFieldName());
			if (extendedFlexDimensions != null) {
				flexListColumn.setExtendedFlexDimensions(extendedFlexDimensions);
			} else {
				flexListColumn.extendFlexFields(this.entityType);
				// Stores whatever extendFlexFields left, which is unchanged when that method
				// returns early.
				this.controlContext.putExtendedFlexDimensions(flexListColumn.getExtendedFlexDimensions());
			}
		}
	}
}
