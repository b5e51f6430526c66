// Stand-in for the platform's basedata field interface: a reference to another entity's object.
package kd.bos.entity.property;

import kd.bos.entity.filter.ColumnParam;

import java.util.Map;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public interface IBasedataField {

    /** The field's key. */
    String getName();

    /** The referenced entity's type. */
    IDataEntityType getComplexType();

    String getBaseEntityId();

    /** The client column type of a sub-field key such as "customer.name". */
    String getClientType(String fieldKey);

    /**
     * The filters the field puts on its F7 (the rows that may be picked) for that app, form and
     * entity, in a list or a bill; none unless the field configures some.
     */
    default List<QFilter> getF7InnerFilters(String appId, String billFormId, String entityId, boolean isList) {
        return new ArrayList<>();
    }

    /** The field's own org field (the org its data is used under), null when it names none. */
    default String getOrgProp() {
        return null;
    }

    /** Lets the field adjust the client config of a filter column made for it; a plain field leaves it as it is. */
    default void afterCreateFilterColumn(Map<String, Object> column, ColumnParam param) {
    }
}
