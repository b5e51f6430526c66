/*
 * Carries a column filter request: the ListColumnMeta column, the list's entity and the selected
 * values. The constructor turns a null value list into an empty one, but setValues stores whatever
 * it is given, including null.
 */
package kd.bos.list.column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 交给列的比较服务查询过滤的值：列、列表实体与选中的值
 */
public class ComboSearchValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private ListColumnMeta listColumnMeta;
	private String entityName;
	/**
	 * Starts empty, so the no-argument form also has a usable list.
	 */
	private List<String> values = new ArrayList<>();

	public ComboSearchValue() {
	}

	public ComboSearchValue(ListColumnMeta listColumnMeta, String entityName, List<String> values) {
		this.listColumnMeta = listColumnMeta;
		this.entityName = entityName;
		this.values = values != null ? values : new ArrayList<>();
	}

	public ListColumnMeta getListColumnMeta() {
		return listColumnMeta;
	}

	public void setListColumnMeta(ListColumnMeta listColumnMeta) {
		this.listColumnMeta = listColumnMeta;
	}

	/**
	 * 列表的实体标识
	 */
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}
}
