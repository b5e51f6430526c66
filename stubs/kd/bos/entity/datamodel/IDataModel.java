// Stand-in for the platform's data model of a page: the data entity the page edits.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

public interface IDataModel {

    MainEntityType getDataEntityType();

    void createNewData();

    DynamicObject getDataEntity();

    IDataEntityProperty getProperty(String name);

    Object getValue(String name);

    void setValue(String name, Object value);

    /** The current user's setting under that key (the user service's); null when never saved. */
    default String getCurrUserSetting(String key) {
        IUserService userService = ServiceFactory.getService(IUserService.class);
        return userService.getSetting(RequestContext.get().getCurrUserId(), key);
    }

    /** Saves a user's setting under that key with the user service; false when the service failed to save it. */
    default boolean setCurrUserSetting(long userId, String key, String value) {
        IUserService userService = ServiceFactory.getService(IUserService.class);
        try {
            userService.setSetting(userId, key, value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The objects of that type with those primary keys, by primary key; keys without an object are left out. */
    default Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pkValues) {
        return BusinessDataReader.loadFromCache(pkValues, type);
    }

    /** The object of that type with that primary key, read with its entries; null when there is none. */
    default Object loadReferenceData(DynamicObjectType type, Object pkValue) {
        return BusinessDataReader.loadSingle(pkValue, type);
    }

    /** Starts setting values as loaded data (no change events here). */
    default void beginInit() {
    }

    /**
     * Empty in this stub, as beginInit is. In the platform's model, beginInit starts a mode in
     * which setValue raises no change events, and endInit ends it.
     */
    default void endInit() {
    }

    /** The rows of that entry of the data entity; null when the entity has no such entry. */
    default DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicObject dataEntity = getDataEntity();
        return dataEntity == null || dataEntity.getDynamicObjectType().getProperty(entryKey) == null ? null
                : (DynamicObjectCollection) dataEntity.get(entryKey);
    }

    /** Adds a row to the entry; answers its index. */
    default int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    default void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    /** Sets the field of an entry row: the row of the entry that holds the field. */
    default void setValue(String name, Object value, int row) {
        for (IDataEntityProperty property : getDataEntityType().getProperties()) {
            if (property instanceof kd.bos.entity.property.EntryProp
                    && ((kd.bos.entity.property.EntryProp) property).getItemType().getProperty(name) != null) {
                getEntryEntity(property.getName()).get(row).set(name, value);
                return;
            }
        }
        setValue(name, value);
    }
}
