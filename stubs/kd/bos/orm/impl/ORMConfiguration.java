// Stand-in for the platform's ORM configuration helpers: what kind of entity a data entity type is.
package kd.bos.orm.impl;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;

public class ORMConfiguration {

    private ORMConfiguration() {
    }

    /** Whether the type is an entry (or sub-entry) of a bill rather than a main entity. */
    public static boolean isEntryEntityType(IDataEntityType type) {
        return type instanceof EntryType;
    }
}
