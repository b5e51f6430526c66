/*
 * Queries one page of candidate rows for a base-data field and adds the current user's data rule
 * for that field. The constructor fixes the app, field name, fallback entity type, start row, page
 * size and calling control for a single query. queryBaseDataCollections picks the entity name,
 * copies the parameter's filters, appends the data rule and drops nulls, then runs an ORM query
 * bounded by start and topSize. The static getDataPermFilter asks the permission service for the
 * rule and is also called by CommonFilterColumn.
 */
package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * 按数据权限查询基础资料字段的备选数据（一页）
 */
public class DataPermFilterHelper {

	private static final Log log = LogFactory.getLog(DataPermFilterHelper.class);

	private final String appId;
	private final String fieldName;
	private final MainEntityType basedataEntityType;
	private final int start;
	private final int topSize;
	private final Control control;

	/**
	 * @param appId 应用
	 * @param fieldName 基础资料字段
	 * @param basedataEntityType 基础资料类型
	 * @param start 起始行
	 * @param topSize 行数
	 * @param control 发起查询的控件（列表或过滤面板）
	 */
	public DataPermFilterHelper(String appId, String fieldName, MainEntityType basedataEntityType, int start, int topSize,
			Control control) {
		this.appId = appId;
		this.fieldName = fieldName;
		this.basedataEntityType = basedataEntityType;
		this.start = start;
		this.topSize = topSize;
		this.control = control;
	}

	/**
	 * 查询从起始行起的一页备选数据，附加当前用户对该基础资料字段的数据权限（未配置时不限制）
	 */
	public DynamicObjectCollection queryBaseDataCollections(QueryBaseDataParameterWithDt parameter) {
		QueryBaseDataParameter queryParameter = parameter.getQueryBaseDataParameter();
		// Entity name precedence: the parameter's explicit name, then the name of the query entity
		// type, then the base-data type passed to the constructor.
		String entityName = queryParameter.getEntityName() != null ? queryParameter.getEntityName()
				: parameter.getQueryEntityType() != null ? parameter.getQueryEntityType().getName()
						: basedataEntityType.getName();
		// Copied so that the data rule added below does not change the parameter's own filter
		// list.
		List<QFilter> qFilters = new ArrayList<>(queryParameter.getQFilters());
		qFilters.add(getDataPermFilter(appId, parameter.getBasedataField(), control, parameter.getCustomParams()));
		// getDataPermFilter returns null when no rule is configured, so null entries are removed
		// before the array is built.
		qFilters.removeIf(qFilter -> qFilter == null);
		log.debug(String.format("query %s for field %s of %s (app %s): start %s, size %s, filters %s", entityName,
				fieldName, control == null ? null : control.getKey(), appId, start, topSize, qFilters));
		// start and topSize from the constructor bound the page, and the parameter supplies the
		// select fields and the ordering.
		return ORM.create().query(entityName, queryParameter.getSelectFields(), qFilters.toArray(new QFilter[0]),
				queryParameter.getOrderBy(), start, topSize);
	}

	/**
	 * 当前用户对基础资料字段的数据权限，未配置时为null
	 *
	 * @param control 发起查询的控件（列表或过滤面板），其页面的权限项
	 */
	public static QFilter getDataPermFilter(String appId, IBasedataField basedataField, Control control,
			Map<String, Object> customParams) {
		// The base-data field must also be an IDataEntityProperty, because its parent and name
		// identify the property the rule is looked up for.
		IDataEntityProperty property = (IDataEntityProperty) basedataField;
		// The rule is for the current request's user. Without a control no permission item is
		// passed, and the empty list is a fresh list for each call.
		return ServiceFactory.getService(PermissionService.class).getDataRuleForBdProp(
				RequestContext.get().getCurrUserId(), appId, property.getParent(), property.getName(),
				control == null ? null : control.getView().getFormShowParameter().getPermissionItemId(),
				new ArrayList<>(0), customParams);
	}
}
