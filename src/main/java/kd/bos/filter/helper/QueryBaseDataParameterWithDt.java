/*
 * An immutable bundle that pairs a QueryBaseDataParameter with the basedata field and entity types
 * it belongs to, plus free-form custom parameters. Only customParams gets a default: null becomes
 * an empty map, so getCustomParams never returns null. The other references are stored as given
 * and may be null.
 */
package kd.bos.filter.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;

/**
 * 带实体类型的基础资料查询参数：查询参数、发起查询的基础资料字段、基础资料类型、自定义参数、
 * 实际查询的实体类型及该字段是否主业务组织字段
 */
public class QueryBaseDataParameterWithDt {

	private final QueryBaseDataParameter queryBaseDataParameter;
	private final IBasedataField basedataField;
	private final BasedataEntityType basedataEntityType;
	private final Map<String, Object> customParams;
	/**
	 * Kept separately from basedataEntityType, and read when the entity actually being queried is
	 * needed.
	 */
	private final MainEntityType queryEntityType;
	/**
	 * Fixed at construction; there is no setter.
	 */
	private final boolean mainOrgProp;

	public QueryBaseDataParameterWithDt(QueryBaseDataParameter queryBaseDataParameter, IBasedataField basedataField,
			BasedataEntityType basedataEntityType, Map<String, Object> customParams, MainEntityType queryEntityType,
			boolean mainOrgProp) {
		this.queryBaseDataParameter = queryBaseDataParameter;
		this.basedataField = basedataField;
		this.basedataEntityType = basedataEntityType;
		// A non-null map is stored by reference, so later changes made by the caller show through.
		this.customParams = customParams != null ? customParams : new HashMap<>(0);
		this.queryEntityType = queryEntityType;
		this.mainOrgProp = mainOrgProp;
	}

	public QueryBaseDataParameter getQueryBaseDataParameter() {
		return queryBaseDataParameter;
	}

	public IBasedataField getBasedataField() {
		return basedataField;
	}

	public BasedataEntityType getBasedataEntityType() {
		return basedataEntityType;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	/**
	 * 实际查询的实体类型（其标识为查询的实体）
	 */
	public MainEntityType getQueryEntityType() {
		return queryEntityType;
	}

	/**
	 * 查询的字段是否主业务组织字段
	 */
	public boolean isMainOrgProp() {
		return mainOrgProp;
	}
}
