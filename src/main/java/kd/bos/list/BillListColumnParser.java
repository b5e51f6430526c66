/*
 * Works out which columns a bill list grid shows and in what order, by merging the designed
 * columns and column groups with a user's saved column settings. Callers set the entity, user
 * settings, grid view, entry entities and blacklist through the setters, then call
 * parseShowListColumns, getListGridViewColumns or getPermListColumns. getAllListColumns is the
 * common source: it attaches user settings to groups and gives ungrouped columns the grid as
 * parent, changing the shared column and group objects that later calls read. Ordering compares
 * keys in which the dots of a list field key become underscores. Grouped columns are resolved by
 * walking parentViewKey links through a map of groups keyed by group key.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.CompareType;
import kd.bos.form.control.Control;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.util.CollectionUtils;
import kd.bos.utils.SortUtil;

class BillListColumnParser {

	/**
	 * Map key under which a user setting entry stores the list field key it applies to;
	 * getAllListColumns compares it with each group's list field key, ignoring case.
	 */
	private static final String LIST_FIELD_KEY = "listFieldKey";
	/* 当前用户配置列数据 */
	private List<Map<String, Object>> listFieldsControlColumns;
	/*当前配置列表分录标识*/
	private String listGridViewKey;
	/*当前列表列对象*/
	private List<IListColumn> listColumns;
	/* 列表分组列对象 */
	private List<ListColumnGroup> listGroupColumns;
	/*当前列表实体*/
	private EntityType entityType;
	/*是否包含父实体*/
	private boolean isIncludeParent = true;
	/* 视图分录实体 */
	private List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();
	/* 列表视图 */
	private ListGridView listGridView;
	/* 选中的分录实体 */
	private List<EntryEntityDto> selectedEntryEntityDtos = new ArrayList<>(10);
	/* 黑名单列表 */
	private List<String> blackFields = new ArrayList<>(10);

	/**
	 * Compare types per field, handed to each column group that getAllListColumns matches with a
	 * user setting.
	 */
	private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>(16);

	/* 是否配置分录 */
	private boolean isDetailEntry;

	/*显示列对象*/
	private List<IListColumn> showListColumns;

	List<Map<String, Object>> getListFieldsControlColumns() {
		return listFieldsControlColumns;
	}

	void setListFieldsControlColumns(List<Map<String, Object>> listFieldsControlColumns) {
		this.listFieldsControlColumns = listFieldsControlColumns;
	}

	EntityType getEntityType() {
		return entityType;
	}

	void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	/**
	 * When true, getEntryListColumns passes the selected entry entities to ViewCommonUtil;
	 * otherwise it passes the detail grid entry entities.
	 */
	void setIncludeParent(boolean includeParent) {
		isIncludeParent = includeParent;
	}

	void setDetailGridEntityEntryEntities(List<EntryEntityDto> detailGridEntityEntryEntities) {
		this.detailGridEntityEntryEntities = detailGridEntityEntryEntities;
	}

	String getListGridViewKey() {
		return listGridViewKey;
	}

	void setListGridView(ListGridView listGridView) {
		this.listGridView = listGridView;
	}

	void setSelectedEntryEntityDtos(List<EntryEntityDto> selectedEntryEntityDtos) {
		this.selectedEntryEntityDtos = selectedEntryEntityDtos;
	}

	List<String> getBlackFields() {
		return blackFields;
	}

	void setBlackFields(List<String> blackFields) {
		this.blackFields = blackFields;
	}

	void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap;
	}

	void setDetailEntry(boolean detailEntry) {
		isDetailEntry = detailEntry;
	}

	/**
	 * Takes only the grid key, the designed columns and the groups. listFieldsControlColumns must
	 * be set before getAllListColumns runs whenever any group exists, because it is iterated once
	 * for each group.
	 */
	BillListColumnParser(String listGridViewKey, List<IListColumn> listColumns, List<ListColumnGroup> listGroupColumns) {
		super();
		this.listGridViewKey = listGridViewKey;
		this.listColumns = listColumns;
		this.listGroupColumns = listGroupColumns;
	}

	/**
	 * Null until parseShowListColumns has run.
	 */
	List<IListColumn> getShowListColumns() {
		return showListColumns;
	}

	/**
	 * 初始化字段设置的列对象
	 * 
	 * @return 排序后的显示列对象
	 */
	List<IListColumn> parseShowListColumns() {
		// 1.获取全部字段对象
		List<IListColumn> newListColumns = this.getEntryListColumns();
		BillListUserSettingParser billListUserSettingParser = new BillListUserSettingParser(listFieldsControlColumns);
		List<String> designListColumnKeys = this.getListColumnKeys();
		// 排序信息,用户的优先，设计的其次
		List<String> sortListColumnKeys = SortUtil.sortListByKeys(
				billListUserSettingParser.getUserListColumnKeys(),
				designListColumnKeys);
		// Each column's seq becomes its position in the sorted keys. It is looked up first by its
		// list field key with dots turned to underscores, then by its parent group's key. For
		// example, entry.qty becomes entry_qty and, with keys [billno, entry_qty], gets seq 1. An
		// unmatched entity sequence column gets -1, and any other unmatched column keeps its
		// current seq.
		for (IListColumn listColumn : newListColumns) {
			String key;
			if (StringUtils.isNotBlank(listColumn.getListFieldKey())) {
				key = listColumn.getListFieldKey().replace('.', '_');
			} else {
				// Assumes every IListColumn here is also a Control; a blank list field key falls
				// back to the control key.
				key = ((Control) listColumn).getKey();
			}
			if (StringUtils.isNotBlank(key) && sortListColumnKeys.contains(key)) {
				listColumn.setSeq(sortListColumnKeys.indexOf(key));
			} else if (listColumn.getParent() instanceof ListColumnGroup
					&& sortListColumnKeys.contains(listColumn.getParent().getKey())) {
				listColumn.setSeq(sortListColumnKeys.indexOf(listColumn.getParent().getKey()));
			} else if (listColumn.getSeqColType() == SeqColumnType.EntitySeq) {
				listColumn.setSeq(-1);
			}
		}
		// Reorders the columns by the seq values set above; the result is also kept for
		// getShowListColumns.
		newListColumns = ViewCommonUtil.orderBySeq(newListColumns);
		showListColumns = newListColumns;
		return showListColumns;
	}

	/**
	 * Detail entry mode limits the columns to those ViewCommonUtil returns for the entity and
	 * entry entities; otherwise every designed column is used.
	 */
	List<IListColumn> getConfigListColumns() {
		List<IListColumn> showListColumns;
		// 获取当前配置列
		if (isDetailEntry) {
			showListColumns = this.getEntryListColumns();
		} else {
			showListColumns = this.getAllListColumns();
		}
		return showListColumns;
	}

	/**
	 * 获取有效的列对象集合
	 * 
	 * @param listColumns
	 *            配置列
	 * @return 有效列对象
	 */
	List<IListColumn> getValidListColumns(List<Map<String, Object>> listColumns) {
		// Keys come from the "k" entries of the given settings, ordered first by user settings and
		// then by design. The outer loop over these keys sets the order of the result.
		List<String> sortedListColumnKeys = this.getSortedListColumnKeys(listColumns);
		// 当前页面设置的所有列
		List<IListColumn> showListColumns = this.getConfigListColumns();
		// 分组列集合
		HashMap<String, ListColumnGroup> listColumnGroupMap = getListColumnGroupMap();
		// 有效的列配置
		List<IListColumn> validListColumns = new ArrayList<>(showListColumns.size());
		// 列KEY出现次数
		Map<String, Integer> repeatKeyMap = new HashMap<>(16);

		for (String listColumnKey : sortedListColumnKeys) {
			Integer count = repeatKeyMap.get(listColumnKey);
			if (count == null) {
				count = 1;
			} else {
				count++;
			}
			repeatKeyMap.put(listColumnKey, count);
			Map<String, Integer> innerRepeatKeyMap = new HashMap<>(16);
			for (IListColumn listColumn : showListColumns) {
				Integer innerCount = innerRepeatKeyMap.get(listColumnKey);
				if (innerCount == null) {
					innerCount = 1;
				} else {
					innerCount++;
				}
				repeatKeyMap.put(listColumnKey, innerCount);

				String listFieldKey = ListColumnGroupConfigUtil.getListFieldKey(listColumn);
				// First match: the field key equals the config key ignoring case, in its dotted or
				// underscored form, and the column sits directly in this grid or has no parent
				// view key.
				if (count.equals(innerCount) && (StringUtils.isEmpty(listColumn.getParentViewKey())
						|| this.listGridViewKey.equalsIgnoreCase(listColumn.getParentViewKey()))
						&& (listColumnKey.equalsIgnoreCase(listFieldKey.replace('.', '_'))
								|| listColumnKey.equalsIgnoreCase(listFieldKey))) {
					validListColumns.add(listColumn);
				} else if (count.equals(innerCount)
						&& (listColumnKey.equals(listFieldKey.replace('.', '_')) || listColumnKey.equalsIgnoreCase(listFieldKey))
						&& listColumn.getParent() != null && listColumn.getParent() instanceof ListColumnGroup) {
					// Second match, for a column inside a group: here the underscored comparison
					// is case sensitive. The column is kept only when its topmost group belongs to
					// this grid or has no parent view key.
					ListColumnGroup listColumnGroup = (ListColumnGroup) listColumn.getParent();
					// 最顶层分组对象
					ListColumnGroup findedTopListColumnGroup = this.findTopListColumnGroup(listColumnGroup,
							listColumnGroupMap);
					if (this.listGridViewKey.equalsIgnoreCase(findedTopListColumnGroup.getParentViewKey())
							|| StringUtils.isBlank(findedTopListColumnGroup.getParentViewKey())) {
						validListColumns.add(listColumn);
					}
				}
			}
		}
		return validListColumns;
	}

	/**
	 * 查找顶层分组对象
	 * 
	 * @param listColumnGroup
	 *            列配置分组
	 * @return 顶层分组对象
	 */
	ListColumnGroup findTopListColumnGroup(ListColumnGroup listColumnGroup,
			HashMap<String, ListColumnGroup> listColumnGroupMap) {
		// 父分组视图KEY不为空
		if (StringUtils.isNotBlank(listColumnGroup.getParentViewKey())) {
			// Climbs while the parent view key names a known group. A key that is blank or names
			// no group, such as the grid key, ends the climb and returns the current group.
			ListColumnGroup parentListColumnGroup = listColumnGroupMap.get(listColumnGroup.getParentViewKey());
			if (parentListColumnGroup != null) {
				return findTopListColumnGroup(parentListColumnGroup, listColumnGroupMap);
			}
		}
		return listColumnGroup;
	}

	/**
	 * 获取业务对象的列对象
	 * 
	 * @return 列对象集合
	 */
	List<IListColumn> getEntryListColumns() {
		List<IListColumn> listColumns = this.getAllListColumns();
		// Besides the entry entities chosen by isIncludeParent, the blacklist is passed along so
		// ViewCommonUtil can filter the columns.
		return ViewCommonUtil.getEntityFields(this.entityType, listColumns,
				listFieldsControlColumns, this.isIncludeParent ? selectedEntryEntityDtos : this.detailGridEntityEntryEntities,
				this.isIncludeParent, this.blackFields);
	}

	/**
	 * 获取所有列对象
	 * 
	 * @return 列对象集合
	 */

	List<IListColumn> getAllListColumns() {
		List<IListColumn> listColumns = new ArrayList<IListColumn>(10);
		// The new list holds the designed column objects themselves, so the parent and fixed
		// settings made below stay on those shared objects.
		listColumns.addAll(this.listColumns);
		// 遍历分组设置分组列
		for (ListColumnGroup listColumnGroup : listGroupColumns) {
			String listFieldKey = ListColumnGroupConfigUtil.getListFieldKey(listColumnGroup);
			// Only the first user setting whose listFieldKey equals the group's list field key,
			// ignoring case, is attached; a group with no match keeps its earlier settings.
			for (Map<String, Object> listColumn : this.listFieldsControlColumns) {
				if (listFieldKey != null && listColumn.get(LIST_FIELD_KEY) != null
						&& listFieldKey.equalsIgnoreCase(listColumn.get(LIST_FIELD_KEY).toString())) {
					listColumnGroup.setUserConfigColumnSettings(listColumn);
					listColumnGroup.setFieldCompareTypeMap(this.fieldCompareTypeMap);
					break;
				}
			}
		}
		// 遍历列
		for (IListColumn iListColumn : listColumns) {
			// 设置未分组的所有列分组内容
			// 设置父对象
			if (iListColumn.getParent() == null) {
				// Ungrouped columns are hung under the grid view itself, so later checks against
				// listGridViewKey treat them as direct grid columns.
				iListColumn.setParent(this.listGridView);
				iListColumn.setParentViewKey(this.listGridViewKey);
			}
		}
		if (this.listGridView != null && CollectionUtils.isNotEmpty(listColumns)) {
			// Freeze settings are applied to groups and columns only when a grid view is set and
			// there is at least one column.
			GridConfigRenderUtils.setListColumnFixed(this.listGroupColumns, this.listGridView.getFreezeList());
			GridConfigRenderUtils.setListColumnFixed(listColumns, this.listGridView.getFreezeList());
		}

		return listColumns;
	}

	/**
	 * 获取排好序的列KEY集合，用户设置排第一，设计其次
	 * 
	 * @param listColumns
	 *            用户配置列
	 */
	private List<String> getSortedListColumnKeys(List<Map<String, Object>> listColumns) {
		// 排序信息
		List<String> listColumnKeys = getListColumnKeys(listColumns);
		// 用户排序〉设计排序
		BillListUserSettingParser billListUserSettingParser = new BillListUserSettingParser(
				listFieldsControlColumns);
		List<String> userListColumnKeys = billListUserSettingParser.getUserListColumnKeys();
		// Empty user keys skip the user sort, leaving the deduplicated config key order.
		if (!userListColumnKeys.isEmpty()) {
			listColumnKeys = SortUtil.sortListByKeys(
					listColumnKeys, userListColumnKeys);
		}
		// The new parser shares this parser's grid key, columns and groups, which are all that the
		// no-argument getListColumnKeys reads.
		BillListColumnParser billListColumnParser = new BillListColumnParser(this.listGridViewKey, this.listColumns,
				this.listGroupColumns);
		// 设计字段排序信息
		List<String> designListColumnKeys = billListColumnParser.getListColumnKeys();
		return SortUtil.sortListByKeys(listColumnKeys, designListColumnKeys);
	}

	/**
	 * 获取当前用户配置所有列KEY集合
	 * 
	 * @param listColumns
	 *            用户配置列
	 * @return 列KEY集合
	 */
	private List<String> getListColumnKeys(List<Map<String, Object>> listColumns) {
		List<String> listColumnKeys = new ArrayList<String>();
		for (Map<String, Object> userListColumn : listColumns) {
			// Each entry must hold a non-null "k"; duplicates are dropped and first occurrences
			// keep their order.
			if (!listColumnKeys.contains(userListColumn.get("k").toString())) {
				listColumnKeys.add(userListColumn.get("k").toString());
			}
		}
		return listColumnKeys;
	}
	/**
	 * 获取当前页面设置字段KEY(分组字段Key+\个人字段KEY)
	 * @return 字段KEY集合
	 */
	List<String> getListColumnKeys(){
		List<String> designListColumnKeys = new ArrayList<String>();
		HashMap<String, ListColumnGroup> listColumnGroupMap = getListColumnGroupMap();
		// A valid column adds its underscored field key; a grouped column instead brings in its
		// whole top-level group tree, once. For example, group G1 under this grid holding group G2
		// with field a.b yields G1, G2, a.b.
		for (IListColumn listColumn : this.listColumns) {
			if (isValidListFieldsControlColumn(listColumn)) {
				designListColumnKeys.add(ListColumnGroupConfigUtil.getListFieldKey(listColumn).replace('.', '_'));
			} else if ( listColumn.getParent() != null && listColumn.getParent() instanceof ListColumnGroup) {
				ListColumnGroup parentListColumnGroup = (ListColumnGroup) listColumn.getParent();				
				this.addListColumnGroupKeyToDesign(designListColumnKeys, listColumnGroupMap, listColumn, parentListColumnGroup);
			} 
		}
		return designListColumnKeys;
	}

	private void addListColumnGroupKeyToDesign(List<String> designListColumnKeys,
			HashMap<String, ListColumnGroup> listColumnGroupMap, IListColumn listColumn,
			ListColumnGroup parentListColumnGroup) {

		// Walks up from the column's group to the group whose parent view key is this grid. That
		// group's tree is added only if its key is not in the list yet.
		String listColumnGroupParentViewKey = parentListColumnGroup.getParentViewKey();
		// 主分组，向后添加所有字段
		if (this.listGridViewKey.equalsIgnoreCase(listColumnGroupParentViewKey)
				&& !designListColumnKeys.contains(parentListColumnGroup.getKey())) {
			this.addChildDesignListColumnKeys(designListColumnKeys, parentListColumnGroup);
		} else {
			// A group already added, or a chain that ends at no known group, adds nothing.
			ListColumnGroup listColumnGroup = listColumnGroupMap.get(listColumnGroupParentViewKey);
			if (listColumnGroup != null) {
				this.addListColumnGroupKeyToDesign(designListColumnKeys, listColumnGroupMap, listColumn,
						listColumnGroup);
			}
		}
	}

	private void addChildDesignListColumnKeys(List<String> designListColumnKeys,
			ListColumnGroup parentListColumnGroup) {
		designListColumnKeys.add(parentListColumnGroup.getKey());
		for (Control control : parentListColumnGroup.getItems()) {
			if (control instanceof IListColumn) {
				// Child field keys are added as returned, without turning dots into underscores.
				designListColumnKeys.add(ListColumnGroupConfigUtil.getListFieldKey((IListColumnConfig) control));
			} else if (control instanceof ListColumnGroup) {
				this.addChildDesignListColumnKeys(designListColumnKeys, (ListColumnGroup) control);
			}
		}
	}

	private boolean isValidListFieldsControlColumn(IListColumn iListColumn) {
		// && binds tighter than ||, so a null parent view key is valid by itself, while a column
		// under this grid is valid only when it is not an entity sequence column.
		return iListColumn.getParentViewKey() == null
				|| this.listGridViewKey.equalsIgnoreCase(iListColumn.getParentViewKey())
				&& iListColumn.getSeqColType() != SeqColumnType.EntitySeq;
	}
	
	/**
	 * 获取当前页面设计的分组字段名称key+分组Key
	 * @return 分组集合
	 */
	HashMap<String, ListColumnGroup> getListColumnGroupMap(){
		HashMap<String, ListColumnGroup> listColumnGroupMap = new HashMap<String, ListColumnGroup>(
				this.listGroupColumns.size());
		for (ListColumnGroup listColumnGroup : this.listGroupColumns) {
			// When several groups share a key, only the last one stays in the map.
			listColumnGroupMap.put(listColumnGroup.getKey(), listColumnGroup);
		}
		return listColumnGroupMap;
	}
	/**
	 * 获取列表最终展现的列对象
	 * @param listColumns 配置列
	 * @return 去掉黑名单后的列对象
	 */
	List<IListColumn> getListGridViewColumns(List<Map<String, Object>> listColumns) {
		List<IListColumn> validListColumns = this.getValidListColumns(listColumns);
		// 最终集合
		List<IListColumn> finalValidListColumns = new ArrayList<IListColumn>();
		// 去掉黑名单列
		for (IListColumn listColumn : validListColumns) {
			// Blacklist entries are compared with the raw list field key, dots included.
			if (!this.blackFields.contains(listColumn.getListFieldKey())) {
				finalValidListColumns.add(listColumn);
			}
		}
		return finalValidListColumns;
	}
	/**
	 * 根据排序后的列对象，获取用户设置前的列对象集合
	 * @return 列及分组控件集合
	 */

	List<Control> getPermListColumns() {
		List<IListColumn> showListColumns = this.parseShowListColumns();
		// 创建栈结构
		Stack<Control> columnStack = new Stack<Control>();
		HashMap<String, ListColumnGroup> listColumnGroupMap = this.getListColumnGroupMap();

		// 栈结构进栈
		for (int i = showListColumns.size() - 1; i >= 0; i--) {
			// Walking the sorted columns backwards leaves the first column on top. Each column is
			// pushed below its chain of parent groups, nearest group first and topmost group last.
			// For columns [c1 in G2 in G1, c2 in grid], the stack reads G1, G2, c1, c2 from the
			// top.
			IListColumn column = showListColumns.get(i);
			columnStack.push((Control) column);
			if (!this.listGridViewKey.equals(column.getParentViewKey())) {
				pushParentListColumnGroup(columnStack, listColumnGroupMap, column.getParentViewKey());
			}
		}
		List<Control> permListColumnControls = new ArrayList<>();
		// 已加入的分组KEY，避免重复添加分组
		Set<String> groupKeys = new HashSet<String>();
		while (!columnStack.isEmpty()) {
			// Direct grid columns are emitted unchanged. A top-level group is emitted once, with
			// its items cleared, and popChildColumns then rebuilds its contents from the entries
			// beneath it. In the example above, the result is [G1 holding G2 holding c1, c2].
			Control control = columnStack.pop();
			if (control instanceof IListColumn && (StringUtils.isEmpty(((IListColumn) control).getParentViewKey())
					|| this.listGridViewKey.equals(((IListColumn) control).getParentViewKey()))) {
				permListColumnControls.add(control);
			} else if ((control instanceof ListColumnGroup)
					&& this.listGridViewKey.equals(((ListColumnGroup) control).getParentViewKey())) {
				// 推入过滤分组
				if (groupKeys.add(control.getKey())) {
					((ListColumnGroup) control).getItems().clear();
					permListColumnControls.add(control);
				}
				// Runs even when the group was already emitted, so the same group object collects
				// the children of every column pushed under it.
				popChildColumns(columnStack, control,groupKeys);
			}
		}
		return permListColumnControls;
	}

	private void popChildColumns(Stack<Control> columnStack, Control control,Set<String> groupKeys) {
		// Pops exactly one entry, matching the push order. A column whose parent view key is this
		// group is added with settings taken from the group's user config. A nested group is added
		// and cleared only the first time its key is seen, and then its own child is popped
		// recursively.
		Control childControl = columnStack.pop();
		Map<String, Object> childItemSetting = ListColumnGroupConfigUtil.getChildItemSetting(new ArrayList<Map<String, Object>>(10),
				((ListColumnGroup) control).getUserConfigColumnSettings());
		if (childControl instanceof IListColumn
				&& control.getKey().equals(((IListColumn) childControl).getParentViewKey())) {
			ListColumnGroupConfigUtil.setListColumnSetting(childItemSetting, (IListColumn) childControl);
			((ListColumnGroup) control).getItems().add(childControl);
		} else if (childControl instanceof ListColumnGroup
				&& control.getKey().equals(((ListColumnGroup) childControl).getParentViewKey())) {
			if(groupKeys.add(childControl.getKey())) {
				((ListColumnGroup) control).getItems().add(childControl);
				((ListColumnGroup) childControl).getItems().clear();				
			}
			ListColumnGroupConfigUtil.setListColumnGroupSetting(childItemSetting, (IListColumnConfig) childControl);
			popChildColumns(columnStack, childControl,groupKeys);
		}
	}

	private void pushParentListColumnGroup(Stack<Control> columnStack, HashMap<String, ListColumnGroup> listColumnGroupMap, String parentViewKey) {
		// Stops at a key that names no group, such as the grid key, so only the group chain above
		// the column is pushed.
		ListColumnGroup listColumnGroup = listColumnGroupMap.get(parentViewKey);
		if(listColumnGroup!= null) {
			columnStack.push(listColumnGroup);
			pushParentListColumnGroup(columnStack, listColumnGroupMap,listColumnGroup.getParentViewKey());
		}
	}
}
