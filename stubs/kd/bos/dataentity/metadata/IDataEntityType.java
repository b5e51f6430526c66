// Stand-in for the platform's data entity type: a name, a table and its properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    /** The database table of the type. */
    String getAlias();

    LocaleString getDisplayName();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    /** The entity type that holds this one (an entry's bill), or null. */
    IDataEntityType getParent();

    Object createInstance();
}
