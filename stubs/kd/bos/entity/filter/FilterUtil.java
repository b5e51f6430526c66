// Stand-in for the platform's filter helpers: valid values of a row, compare types as sent to the client.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterUtil {

    private FilterUtil() {
    }

    /** The non-null, non-blank values as text, in order; empty for null. */
    public static List<String> getValidValues(List<Object> values) {
        List<String> valid = new ArrayList<>();
        if (values == null) {
            return valid;
        }
        for (Object value : values) {
            if (value != null && !value.toString().trim().isEmpty()) {
                valid.add(value.toString());
            }
        }
        return valid;
    }

    /** Each compare type as the client takes it: id, name, value (operation), needInput, multi, inputCtlType. */
    public static List<Map<String, Object>> getCompareTypeDtos(List<CompareType> compareTypes) {
        List<Map<String, Object>> dtos = new ArrayList<>();
        if (compareTypes == null) {
            return dtos;
        }
        for (CompareType compareType : compareTypes) {
            Map<String, Object> dto = new HashMap<>();
            dto.put("id", compareType.getId());
            dto.put("name", compareType.getName());
            dto.put("value", compareType.getValue());
            dto.put("needInput", compareType.isNeedInput());
            dto.put("multi", compareType.isMulti());
            if (compareType.getInputCtlType() != null) {
                dto.put("inputCtlType", compareType.getInputCtlType());
            }
            dtos.add(dto);
        }
        return dtos;
    }

    /** The filters a base data field's value must meet: the field's own (F7) filters. */
    public static List<kd.bos.orm.query.QFilter> buildBaseDataPropertyQFilters(kd.bos.entity.datamodel.IDataModel model, String entityId,
            kd.bos.entity.property.IBasedataField field, String appId, String permissionItemId) {
        return new java.util.ArrayList<>(field.getF7InnerFilters(appId, null, entityId, false));
    }

    /** The user's data permission filters on the entity; no data permission is configured here. */
    public static List<kd.bos.orm.query.QFilter> buildDataPermFilter(long userId, String appId, String entityId) {
        return new java.util.ArrayList<>();
    }
}
