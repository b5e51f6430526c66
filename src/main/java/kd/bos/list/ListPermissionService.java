/*
 * Collects the fields the current user may not read on one entity of one app. It asks the
 * permission service for the user's field control rules and merges the non-null rules into one.
 * getCanNotReadFields returns only that merged rule's unreadable-field set. Both methods are
 * stateless, and the class cannot be instantiated.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * 列表服务
 *
 * 
 */
public final class ListPermissionService {

	private ListPermissionService() {
	}

	/**
	 * 获取不可读字段
	 *
	 * @return Set<String>
	 */
	public static Set<String> getCanNotReadFields(String appId, String entityId) {
    	Set<String> lstCanNotReadFields = new HashSet<>();
		PermissionService permissionService = (PermissionService) ServiceFactory.getService(PermissionService.class);
		FieldControlRules fieldControlRules = permissionService.getFieldControlRules(
				RequestContext.get().getCurrUserId(), appId, entityId);

		// When the service returns no rules, the empty set created above is returned, so the
		// caller gets an empty set rather than null in that case.
		if (fieldControlRules != null) {
			FieldControlRule frule = getFieldControlRule(fieldControlRules);

			lstCanNotReadFields = frule.getCanNotReadFields();

		}
		return lstCanNotReadFields;
    }

    /**
     * Starts from a rule whose four collections are empty and adds each DTO's collections to them;
     * a DTO without a rule adds nothing. The read and write field sets drop duplicates across
     * DTOs, but the rule-field lists keep every entry, so two DTOs naming the same rule field
     * yield it twice.
     */
    static FieldControlRule getFieldControlRule(FieldControlRules fieldControlRules) {
        FieldControlRule fieldControlRule = new FieldControlRule();
        fieldControlRule.setCanNotReadRuleFields(new ArrayList<>());
        fieldControlRule.setCanNotWriteRuleFields(new ArrayList<>());
        fieldControlRule.setCanNotReadFields(new HashSet<>());
        fieldControlRule.setCanNotWriteFields(new HashSet<>());
		for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
			FieldControlRule temp = listField.getFieldControlRule();
			if (temp != null) {
                fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
                fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
                fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
                fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
			}
		}
        return fieldControlRule;
    }
}
