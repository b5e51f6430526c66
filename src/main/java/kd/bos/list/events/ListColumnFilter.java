/*
 * Holds one column-header filter condition: the field name, the compare type, a first value, the
 * full value list and the ids. toMapFilter turns it into a filter-row map whose five keys each map
 * to a list. The no-arg constructor starts values and ids as empty lists. The full constructor
 * swaps null lists for empty ones, so a condition built either way begins with non-null lists.
 */
package kd.bos.list.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.LogicOperate;

/**
 * 表头筛选的一行条件：字段、比较类型、值（首个值及全部值）与基础资料的id
 */
public class ListColumnFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Map keys written by toMapFilter, one per filter-row column.
	 */
	private static final String FIELD_NAME = "FieldName";
	private static final String COMPARE = "Compare";
	private static final String VALUE = "Value";
	private static final String ID = "Id";
	private static final String LOGIC = "Logic";

	private String fieldName;
	private CompareTypeEnum compareType;
	private String value;
	private List<String> values = new ArrayList<>();
	private List<Object> ids = new ArrayList<>();

	public ListColumnFilter() {
	}

	public ListColumnFilter(String fieldName, CompareTypeEnum compareType, String value, List<String> values,
			List<Object> ids) {
		this.fieldName = fieldName;
		this.compareType = compareType;
		this.value = value;
		this.values = values != null ? values : new ArrayList<>();
		this.ids = ids != null ? ids : new ArrayList<>();
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * 比较类型，客户端传来的比较类型无法识别时为null
	 */
	public CompareTypeEnum getCompareType() {
		return compareType;
	}

	public void setCompareType(CompareTypeEnum compareType) {
		this.compareType = compareType;
	}

	/**
	 * 第一个值
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public List<Object> getIds() {
		return ids;
	}

	public void setIds(List<Object> ids) {
		this.ids = ids;
	}

	/**
	 * 转为过滤行（FieldName、Compare、Value、Id），与下一行以"或"连接：附加条件是当前列条件的备选
	 */
	public Map<String, List<Object>> toMapFilter() {
		Map<String, List<Object>> map = new HashMap<>(8);
		List<Object> fieldNames = new ArrayList<>(1);
		fieldNames.add(fieldName);
		map.put(FIELD_NAME, fieldNames);
		List<Object> compares = new ArrayList<>(1);
		// A null compare type leaves the Compare list empty instead of holding a null entry.
		if (compareType != null) {
			compares.add(compareType.getId());
		}
		map.put(COMPARE, compares);
		// Values wins whenever it has entries. The single value is used only when values is empty.
		// Example: values [a, b] with value a gives [a, b]. Empty values with value x gives [x].
		// Empty values with a null value gives an empty list.
		List<Object> valueList = new ArrayList<>(values.isEmpty() && value != null ? 1 : values.size());
		if (values.isEmpty() && value != null) {
			valueList.add(value);
		} else {
			valueList.addAll(values);
		}
		map.put(VALUE, valueList);
		// Copied into a new list, so editing the map's Id entry leaves this condition's ids
		// untouched.
		map.put(ID, new ArrayList<>(ids));
		List<Object> logic = new ArrayList<>(1);
		// Every row carries OR, so whatever row follows is joined as an alternative.
		logic.add(LogicOperate.OR.getValue());
		map.put(LOGIC, logic);
		return map;
	}
}
