// Stand-in for the platform's message proxy: sends values picked in a value picker back to a client filter control.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class MessageProxy {

    private MessageProxy() {
    }

    /**
     * Calls the control's client method with {fieldName, clientType, rowIndex, ids, values}: the
     * picked ids and their shown values.
     */
    public static void sendBaseDataSetValueAction(String key, String fieldName, IFormView view, int clientType, int rowIndex,
            String clientMethodName, List<?> ids, List<?> values) {
        Map<String, Object> param = new HashMap<>();
        param.put("fieldName", fieldName);
        param.put("clientType", clientType);
        param.put("rowIndex", rowIndex);
        param.put("ids", new ArrayList<>(ids));
        param.put("values", new ArrayList<>(values));
        view.getService(IClientViewProxy.class).invokeControlMethod(key, clientMethodName, param);
    }

    /**
     * As the other form, the ids being the rows' primary keys and the values the fieldKey
     * property (the base data's name when fieldKey is not one of its properties) of the rows'
     * objects, read from the base data; rows whose object no longer exists are left out.
     */
    public static void sendBaseDataSetValueAction(String key, String fieldKey, String fieldName, BasedataEntityType basedataEntityType,
            ListSelectedRowCollection rows, IFormView view, int clientType, int rowIndex, String clientMethodName) {
        sendRowValues(key, fieldName, basedataEntityType, fieldKey, basedataEntityType.getNameProperty(), rows, view, clientType,
                rowIndex, clientMethodName);
    }

    /**
     * As the base data form for picked bills: the values are the fieldKey property (the bill
     * number when fieldKey is not one of the bill's properties) of the rows' bills, read from the
     * bill's table; rows whose bill no longer exists are left out.
     */
    public static void sendRefBillSetValueAction(String key, String fieldKey, String fieldName, BillEntityType billEntityType,
            ListSelectedRowCollection rows, IFormView view, int clientType, int rowIndex, String clientMethodName) {
        sendRowValues(key, fieldName, billEntityType, fieldKey, billEntityType.getBillNo(), rows, view, clientType, rowIndex,
                clientMethodName);
    }

    /**
     * The rows' objects of that entity, read through the cache (rows whose object is gone are left
     * out): their pks as ids and their fieldKey property (else the fallback property) as values.
     */
    private static void sendRowValues(String key, String fieldName, MainEntityType type, String fieldKey, String fallbackKey,
            ListSelectedRowCollection rows, IFormView view, int clientType, int rowIndex, String clientMethodName) {
        List<Object> pks = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            pks.add(row.getPrimaryKeyValue());
        }
        Map<Object, DynamicObject> objects = BusinessDataReader.loadFromCache(pks.toArray(), type);
        IDataEntityProperty property = type.getProperty(fieldKey);
        if (property == null) {
            property = type.getProperty(fallbackKey);
        }
        List<Object> ids = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (DynamicObject object : objects.values()) {
            ids.add(String.valueOf(object.getPkValue()));
            Object value = property == null ? null : object.get(property);
            values.add(value == null ? "" : value.toString());
        }
        sendBaseDataSetValueAction(key, fieldName, view, clientType, rowIndex, clientMethodName, ids, values);
    }
}
