// Stand-in for the platform's data model of a page: the data entity the page edits.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    IDataEntityProperty getProperty(String name);

    Object getValue(String name);

    void setValue(String name, Object value);
}
