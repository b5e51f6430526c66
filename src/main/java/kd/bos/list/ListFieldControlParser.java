/*
 * Builds column-settings data from the two helpers held by this parser. getBackListColumns asks
 * the column parser for the columns the client currently shows and expands any flex column's
 * dimensions. It then takes each column's config map and overlays the client width and the client
 * position as order. createFactorySetColumnMap gathers each configured column's designed settings,
 * keyed by field key.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.form.container.Container;

/**
 * 列表列个性化设置（列设置界面、保存用户列设置）的解析：由前端的列信息得到各列的配置，
 * 以及设计时（出厂）的列配置。
 */
class ListFieldControlParser {

	/** 前端列信息中的列标识（字段标识中的"."为"_"） */
	private static final String CLIENT_KEY = "k";
	/** 前端列信息中的列宽 */
	private static final String CLIENT_WIDTH = "w";

	private final BillListColumnParser billListColumnParser;
	private final FlexListColumnDecorater flexListColumnDecorater;

	ListFieldControlParser(BillListColumnParser billListColumnParser, FlexListColumnDecorater flexListColumnDecorater) {
		this.billListColumnParser = billListColumnParser;
		this.flexListColumnDecorater = flexListColumnDecorater;
	}

	/**
	 * 前端当前显示的列（按前端顺序）的列配置：每列一个 Map（键见 IListColumnConfig），
	 * 列宽取前端传来的宽度，序号为列在前端的位置；弹性域列先展开其维度。
	 *
	 * @param listColumns 前端的列信息，每列含 k（列标识），可含 w（列宽）
	 */
	List<Map<String, Object>> getBackListColumns(List<Map<String, Object>> listColumns) {
		List<IListColumn> columns = billListColumnParser.getListGridViewColumns(listColumns);
		MainEntityType entityType = findEntityType(columns);
		List<Map<String, Object>> backListColumns = new ArrayList<>(columns.size());
		int seq = 0;
		for (IListColumn column : columns) {
			// Called before getListColumnConfigMap, so the map reflects the flex column's expanded
			// dimensions.
			flexListColumnDecorater.setFlexListColumnFlexDimensions(column);
			Map<String, Object> config = column.getListColumnConfigMap(entityType);
			Map<String, Object> clientColumn = findClientColumn(listColumns, column);
			if (clientColumn != null && clientColumn.get(CLIENT_WIDTH) != null) {
				// Width is stored in the client's string form; for example, 120 becomes "120".
				config.put(IListColumnConfig.WIDTH, clientColumn.get(CLIENT_WIDTH).toString());
			}
			// The order is the column's index in the parser's result, counting from 0, and it
			// replaces any seq already in the map; for example, the third column gets 2.
			config.put(IListColumnConfig.SEQ, seq++);
			backListColumns.add(config);
		}
		return backListColumns;
	}

	/**
	 * 设计时（出厂）的列配置，按列字段标识，供列设置界面"恢复默认"使用
	 */
	Map<String, Object> createFactorySetColumnMap() {
		Map<String, Object> factorySetColumns = new LinkedHashMap<>(16);
		for (IListColumn column : billListColumnParser.getConfigListColumns()) {
			// When two columns share a field key, the later column's setting replaces the earlier
			// one.
			factorySetColumns.put(ListColumnGroupConfigUtil.getListFieldKey(column),
					column.getFactoryConfigColumnSetting());
		}
		return factorySetColumns;
	}

	private static Map<String, Object> findClientColumn(List<Map<String, Object>> listColumns, IListColumn column) {
		String listFieldKey = ListColumnGroupConfigUtil.getListFieldKey(column);
		if (listFieldKey == null) {
			return null;
		}
		for (Map<String, Object> listColumn : listColumns) {
			Object key = listColumn.get(CLIENT_KEY);
			// Client keys use "_" where field keys use ".", and letter case is ignored; for
			// example, client "entry_qty" matches field key "entry.qty". The first matching client
			// column wins.
			if (key != null && (key.toString().equalsIgnoreCase(listFieldKey.replace('.', '_'))
					|| key.toString().equalsIgnoreCase(listFieldKey))) {
				return listColumn;
			}
		}
		return null;
	}

	/**
	 * 列所在列表的实体：由列所在的列表表格找到单据列表；找不到时为null（列配置中不带实体名称）
	 */
	private static MainEntityType findEntityType(List<IListColumn> columns) {
		for (IListColumn column : columns) {
			Container parent = column.getParent();
			if (parent instanceof ListGridView && ((ListGridView) parent).getParent() != null
					&& ((ListGridView) parent).getParent().getEntityType() instanceof MainEntityType) {
				return (MainEntityType) ((ListGridView) parent).getParent().getEntityType();
			}
		}
		return null;
	}
}
