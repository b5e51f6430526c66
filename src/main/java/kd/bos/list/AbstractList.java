/*
 * Base list control that turns primary keys into selected rows and, when a selection ends, hands
 * those rows to the parent view and closes itself; subclasses decide how keys become rows.
 */
package kd.bos.list;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.utils.DbTypeConverter;

/**
 * 列表控件基类：列表状态、按主键构造选中行，结束选择时把选中行返回父页面并关闭。
 */
public abstract class AbstractList extends Control {

	/**
	 * 列表状态，保存在页面缓存中
	 */
	public ListState getEntryState() {
		// Each call creates a new ListState over the page cache and this control's key.
		return new ListState(getView().getPageCache(), getKey());
	}

	/**
	 * 客户端选中的主键对应的选中行
	 */
	protected abstract ListSelectedRowCollection getSelectedRows(List<Object> pkList);

	/**
	 * 按实体主键类型转换主键值后构造选中行
	 */
	protected ListSelectedRow getListSelectedRow(Object pkValue, EntityType entityType) {
		// The key is converted by the primary key's database type before the row is built, so the
		// row carries that type rather than the type the client sent.
		return new ListSelectedRow(DbTypeConverter.safeConvert(entityType.getPrimaryKey().getDbType(), pkValue));
	}

	/**
	 * 结束选择：选中行返回父页面，关闭列表
	 */
	public void endSelect(List<Object> params) {
		getView().returnDataToParent(getSelectedRows(params));
		getView().close();
	}
}
