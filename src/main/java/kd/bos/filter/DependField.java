/*
 * Describes one dependency of a filter field on another field, through a join property.
 * getDependFilter turns the values picked in the depended field into an "in" or "not in" QFilter
 * on the join property. Fields and constructors only hold the names that query uses.
 */
package kd.bos.filter;

import java.util.List;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.TypeChange;
import kd.bos.orm.query.QFilter;

/**
 * 基础资料过滤字段的依赖：本字段的可选数据受所依赖字段（dependFieldName）已选值的限定，
 * 通过本字段基础资料上的关联属性（joinPropertyName）关联。
 */
public class DependField {

	private String fieldName;

	private String dependFieldName;

	private String joinPropertyName;

	public DependField() {
	}

	/**
	 * @param dependFieldName 所依赖的字段
	 * @param joinPropertyName 关联属性
	 */
	public DependField(String dependFieldName, String joinPropertyName) {
		// This constructor leaves fieldName null; set it through the setter or use the
		// three-argument constructor.
		this.dependFieldName = dependFieldName;
		this.joinPropertyName = joinPropertyName;
	}

	/**
	 * @param fieldName 受依赖限定的字段
	 * @param dependFieldName 所依赖的字段
	 * @param joinPropertyName 关联属性
	 */
	public DependField(String fieldName, String dependFieldName, String joinPropertyName) {
		this(dependFieldName, joinPropertyName);
		this.fieldName = fieldName;
	}

	/**
	 * 受依赖限定的字段
	 */
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * 所依赖的字段
	 */
	public String getDependFieldName() {
		return dependFieldName;
	}

	public void setDependFieldName(String dependFieldName) {
		this.dependFieldName = dependFieldName;
	}

	/**
	 * 关联属性
	 */
	public String getJoinPropertyName() {
		return joinPropertyName;
	}

	public void setJoinPropertyName(String joinPropertyName) {
		this.joinPropertyName = joinPropertyName;
	}

	/**
	 * 所依赖字段的已选值对本字段基础资料的限定：本字段基础资料上的关联属性（关联属性字段路径去掉首段，
	 * 如 material.group 取 group）按比较符取等于或不等于已选值（按所依赖基础资料的主键类型转换）；
	 * 未选值时为null
	 *
	 * @param dependFilterField 所依赖字段
	 * @param joinPropertyFilterField 关联属性字段
	 * @param compareType 所依赖字段的比较符标识，可为null
	 * @param value 所依赖字段的已选值
	 * @param basedataEntityType 所依赖字段的基础资料实体
	 * @param entityType 过滤面板的实体
	 */
	QFilter getDependFilter(FilterField dependFilterField, FilterField joinPropertyFilterField, String compareType,
			List<Object> value, BasedataEntityType basedataEntityType, MainEntityType entityType) {
		// With no picked values or no join field, there is nothing to limit, and the caller gets
		// null instead of a filter.
		if (value == null || value.isEmpty() || joinPropertyFilterField == null) {
			return null;
		}
		String joinName = joinPropertyFilterField.getFieldName();
		int dot = joinName.indexOf('.');
		// Keeps the part after the first dot: "material.group" has its dot at index 8 and gives
		// "group"; a name with no dot, or one starting with a dot, is kept whole.
		String property = dot > 0 ? joinName.substring(dot + 1) : joinName;
		// A null or unknown compare-type id gives null here, and the filter then includes the
		// values.
		CompareType compare = FilterMetadata.get().getCompareType(compareType);
		// Only the operates "<>" and "not in" make an excluding filter; every other compare type
		// makes an including one.
		boolean exclude = compare != null && ("<>".equals(compare.getOperate()) || "not in".equals(compare.getOperate()));
		// The values are converted by TypeChange against the depended base data entity before they
		// go into the filter.
		return new QFilter(property, exclude ? "not in" : "in", TypeChange.getRealPkList(basedataEntityType, value));
	}
}
