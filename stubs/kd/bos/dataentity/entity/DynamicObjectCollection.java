// Stand-in for the platform's collection of dynamic entities (entry rows, query results).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A list of rows of one item type; add and addNew set the row's parent to the collection's parent
 * when one is given.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType type;
    private final transient Object parent;

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> items) {
        this(type, parent);
        addAll(items);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    /** Adds a new row of the item type and answers it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (parent != null) {
            row.setParent(parent);
        }
        return super.add(row);
    }
}
