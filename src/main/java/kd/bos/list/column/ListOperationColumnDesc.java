/*
 * Supplies the cell value of an operation column. Every row gets the same button list, built fresh
 * on each call from the configured OperationColItem entries.
 */
package kd.bos.list.column;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.OperationColItem;

/**
 * 操作列的列描述：每行的单元格值为该列的操作按钮（标识、名称、操作）。
 */
public class ListOperationColumnDesc extends AbstractColumnDesc {

	private final List<OperationColItem> operationColItems;

	public ListOperationColumnDesc(String key, String fieldName, IDataEntityProperty srcFieldProp,
			List<OperationColItem> operationColItems) {
		super(key, fieldName, srcFieldProp);
		// Null becomes an empty list, and getValue then returns an empty list for every row.
		this.operationColItems = operationColItems == null ? new ArrayList<>() : operationColItems;
	}

	public List<OperationColItem> getOperationColItems() {
		return operationColItems;
	}

	/**
	 * 本行显示的操作按钮，每个为 {key, name, operationKey}
	 */
	@Override
	public Object getValue(DynamicObject rowData) {
		// rowData is not read. Each call builds new maps, so changing one row's list leaves the
		// other rows untouched.
		List<Map<String, Object>> items = new ArrayList<>(operationColItems.size());
		for (OperationColItem item : operationColItems) {
			// LinkedHashMap keeps the key, name, operationKey order in the output.
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("key", item.getKey());
			map.put("name", item.getName());
			map.put("operationKey", item.getOperationKey());
			items.add(map);
		}
		return items;
	}
}
