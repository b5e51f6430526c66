/*
 * Immutable holder for one base data row, as built by BaseDataQuery.queryBaseDataByFilter.
 */
package kd.bos.list.query.impl;

/**
 * 基础资料的一条数据：主键、编码与名称。
 */
public class BaseData {

	/**
	 * The primary key stays an Object because its type depends on the entity.
	 */
	private final Object id;
	private final String number;
	private final String name;

	public BaseData(Object id, String number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
	}

	public Object getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
