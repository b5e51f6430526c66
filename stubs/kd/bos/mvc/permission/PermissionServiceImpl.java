// Stand-in for the platform's permission service: field rules from the scenario's parameters.
package kd.bos.mvc.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.mvc.SystemParameters;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.PermissionService;

public class PermissionServiceImpl implements PermissionService {

    /**
     * The scenario key of the field rules: {"fieldControlRules": {"entity id": {"canNotRead": [...],
     * "canNotWrite": [...]}}}; they apply to every user and org.
     */
    public static final String FIELD_CONTROL_RULES = "fieldControlRules";

    /** Null when the scenario configures no field rules for the entity: no rule applies. */
    @Override
    @SuppressWarnings("unchecked")
    public FieldControlRules getFieldControlRules(long userId, String appId, String entityId) {
        Object all = SystemParameters.getValues().get(FIELD_CONTROL_RULES);
        if (!(all instanceof Map) || !(((Map<String, Object>) all).get(entityId) instanceof Map)) {
            return null;
        }
        Map<String, Object> config = (Map<String, Object>) ((Map<String, Object>) all).get(entityId);
        FieldControlRule rule = new FieldControlRule();
        List<String> canNotRead = names(config.get("canNotRead"));
        List<String> canNotWrite = names(config.get("canNotWrite"));
        rule.setCanNotReadRuleFields(canNotRead);
        rule.setCanNotWriteRuleFields(canNotWrite);
        rule.setCanNotReadFields(new HashSet<>(canNotRead));
        rule.setCanNotWriteFields(new HashSet<>(canNotWrite));
        FieldControlRuleDto dto = new FieldControlRuleDto();
        dto.setIncludeSubOrg(true);
        // the rules apply in the org the user is logged in to
        dto.setMainOrgId(kd.bos.context.RequestContext.get().getOrgId());
        dto.setFieldControlRule(rule);
        FieldControlRules rules = new FieldControlRules();
        rules.getFieldControlRuleDtos().add(dto);
        return rules;
    }

    /**
     * The scenario key of the dimension (org) permissions: {"dimensionPermissions": {"entity id":
     * [org ids]}}; they apply to every user and permission item.
     */
    public static final String DIMENSION_PERMISSIONS = "dimensionPermissions";

    /** Every org when the scenario lists none for the entity (no rule restricts the user), else the listed ones. */
    @Override
    @SuppressWarnings("unchecked")
    public HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityId, String permItemId) {
        Object all = SystemParameters.getValues().get(DIMENSION_PERMISSIONS);
        if (!(all instanceof Map) || !(((Map<String, Object>) all).get(entityId) instanceof List)) {
            return new HasPermDimObjResult(true, new ArrayList<>());
        }
        List<Long> orgIds = new ArrayList<>();
        for (Object id : (List<?>) ((Map<String, Object>) all).get(entityId)) {
            orgIds.add(Long.valueOf(String.valueOf(id)));
        }
        return new HasPermDimObjResult(false, orgIds);
    }

    private static List<String> names(Object value) {
        List<String> names = new ArrayList<>();
        if (value instanceof List) {
            for (Object name : (List<?>) value) {
                names.add(String.valueOf(name));
            }
        }
        return names;
    }

    /** The parameter "refusedPermissions": {userId: [permission item ids]}; granted when not listed. */
    public static final String REFUSED_PERMISSIONS = "refusedPermissions";

    @Override
    @SuppressWarnings("unchecked")
    public boolean checkPermission(long userId, String appId, String entityId, String permItemId) {
        Object all = SystemParameters.getValues().get(REFUSED_PERMISSIONS);
        Object refused = all instanceof Map ? ((Map<String, Object>) all).get(String.valueOf(userId)) : null;
        return !(refused instanceof List && ((List<Object>) refused).contains(permItemId));
    }

    /** The parameter "bdDataRules": {base data entity: [field, compare, value]}: the rows users may pick. */
    public static final String BD_DATA_RULES = "bdDataRules";

    @Override
    @SuppressWarnings("unchecked")
    public kd.bos.orm.query.QFilter getDataRuleForBdProp(long userId, String appId, kd.bos.dataentity.metadata.IDataEntityType entityType,
            String propName, String permItemId, List<Long> orgIds, Map<String, Object> params) {
        Object all = SystemParameters.getValues().get(BD_DATA_RULES);
        Object property = ((kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType) entityType).getProperty(propName);
        if (!(all instanceof Map) || !(property instanceof kd.bos.entity.property.IBasedataField)) {
            return null;
        }
        Object rule = ((Map<String, Object>) all).get(((kd.bos.entity.property.IBasedataField) property).getBaseEntityId());
        if (!(rule instanceof List)) {
            return null;
        }
        List<Object> r = (List<Object>) rule;
        return new kd.bos.orm.query.QFilter(String.valueOf(r.get(0)), String.valueOf(r.get(1)), r.get(2));
    }
}
