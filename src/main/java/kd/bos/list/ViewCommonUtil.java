/*
 * Static helpers for building list views over an entity: they collect list columns and column
 * groups from container trees, work out which entry entities those columns or filter columns
 * touch, and merge cached per-user column settings (sequence and display options) into the
 * columns. Columns flow from createContainerListColumns or createBeforeCreateListColumnArgs,
 * through getEntityFields, to orderBySeq. Along the way, getEntityEntryList narrows the entry list
 * and getFullEntryEntityDtos widens it with parent entries. Other helpers fill editor maps for
 * combo and decimal columns, decode visibility bit flags, and build filter-field metadata for
 * natural-language search through AisEntityService.
 */
package kd.bos.list;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ais.mservice.AisEntityService;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.SchemeFilterView;
import kd.bos.filter.model.NlpAnalysisHttpRequest;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;

public class ViewCommonUtil {
	
	private static final Log log = LogFactory.getLog(ViewCommonUtil.class);

	/**
	 * Only static members exist; the private constructor blocks instantiation.
	 */
	private ViewCommonUtil() {
	}

	/**
	 * Resolves fieldName on the entity and appends the first DTO, not already collected, whose key
	 * equals the name of the property's parent entity; an unknown field adds nothing. The contains
	 * checks keep validEntryEntityDtos free of duplicates.
	 */
	private static void addValidEntryEntityDtos(EntityType entityType, String fieldName,
			List<EntryEntityDto> entryEntityDtos, List<EntryEntityDto> validEntryEntityDtos) {
		IDataEntityProperty fieldProp = entityType.findProperty(fieldName);

		if (fieldProp != null) {
			for (EntryEntityDto entryEntityDto : entryEntityDtos) {

				if (validEntryEntityDtos.contains(entryEntityDto)) {
					continue;
				}

				if (fieldProp.getParent().getName().equals(entryEntityDto.getKey())) {
					validEntryEntityDtos.add(entryEntityDto);
					break;
				}

			}
		}
	}

	/**
	 * 获取FilterColumn里包含的分录实体列表
	 * 
	 * @param entityType
	 * @param filterColumns
	 * @return
	 */
	public static List<EntryEntityDto> getValidEntryListByFilterColumn(EntityType entityType,
			List<FilterColumn> filterColumns) {
		List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);

		List<EntryEntityDto> validEntryEntityDtos = new ArrayList<EntryEntityDto>();
		// Each filter column's entry entity key is matched exactly, case-sensitively, against the
		// entity's entries; matches keep filter-column order before being widened with parent
		// entries.
		for (FilterColumn filterColumn : filterColumns) {
			for (EntryEntityDto entryEntityDto : entryEntityDtos) {
				if (validEntryEntityDtos.contains(entryEntityDto)) {
					continue;
				}

				if (filterColumn.getEntryEntity().equals(entryEntityDto.getKey())) {
					validEntryEntityDtos.add(entryEntityDto);
					break;
				}
			}
		}

		// The cast requires entityType to be a MainEntityType.
		return getFullEntryEntityDtos(validEntryEntityDtos, (MainEntityType) entityType);
	}

	/**
	 * Flattens columns into field-bearing columns. Operation and template-text columns are
	 * dropped, a merge column is replaced by its direct children, and a dynamic-text column by one
	 * new ListColumn per field meta carrying only that field key; all other columns pass through.
	 * Results are appended to newControlItems, which the caller supplies.
	 */
	public static void expandListColumns(List<IListColumn> controlItems, List<IListColumn> newControlItems) {
		for (IListColumn listColumn : controlItems) {
			if ((listColumn instanceof ListOperationColumn) || (listColumn instanceof TemplateTextListColumn)) {
				continue;
			}
			if (listColumn instanceof MergeListColumn) {
				for (Control iListColumn : ((MergeListColumn) listColumn).getItems()) {

					// Children are cast to IListColumn without a check, so every merge child must
					// implement it.
					newControlItems.add((IListColumn) iListColumn);
				}
			} else if (listColumn instanceof DynamicTextListColumn) {
				DynamicTextListColumn dynamicTextListColumn = (DynamicTextListColumn) listColumn;
				for (ListFieldMeta listFieldMeta : dynamicTextListColumn.getListFieldMetas()) {
					IListColumn dynamicListColumn = new ListColumn();
					dynamicListColumn.setListFieldKey(listFieldMeta.getKey());
					newControlItems.add(dynamicListColumn);
				}
			} else {
				newControlItems.add(listColumn);
			}
		}
	}

	/**
	 * 获取ListFilterColumn里包含的分录实体列表
	 * 
	 * @param entityType
	 * @param controlItems
	 * @return
	 */
	public static List<EntryEntityDto> getValidEntryListByListColumn(EntityType entityType,
			List<IListColumn> controlItems) {
		List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);

		List<EntryEntityDto> validEntryEntityDtos = new ArrayList<EntryEntityDto>();
		String listFieldKey;
		String[] listFieldKeys;
		List<IListColumn> newControlItems = new ArrayList<IListColumn>();
		// Working on the flattened copy lets merged and dynamic-text sub-fields count toward the
		// entries in use, while controlItems itself is not changed.
		expandListColumns(controlItems, newControlItems);
		for (IListColumn listColumn : newControlItems) {
			if (listColumn.getSeqColType() == SeqColumnType.EntitySeq) {
				continue;
			}
			if (listColumn instanceof VoucherNoListColumn) {
				continue;
			}

			if (listColumn instanceof ApproverListColumn) {
				continue;
			}

			// 未绑定字段的普通列跳过
			if (listColumn instanceof ListColumn) {
				if (listColumn.getListFieldKey() == null) {
					continue;
				}
			}

			// Entry sequence columns use their whole key as the field name; other keys keep only
			// the part before the first dot, so "material.name" resolves as "material".
			if (listColumn.getSeqColType() == SeqColumnType.EntryEntitySeq) {
				listFieldKey = listColumn.getListFieldKey();
			} else {
				listFieldKeys = listColumn.getListFieldKey().split("\\.");
				listFieldKey = listFieldKeys[0];
			}

			addValidEntryEntityDtos(entityType, listFieldKey, entryEntityDtos, validEntryEntityDtos);
		}

		// Rebuilds the matches in the entity's own entry order, so the result does not depend on
		// column order: columns touching entryB then entryA still yield [entryA, entryB] when the
		// entity declares entryA first.
		List<EntryEntityDto> orderValidEntryEntityDtos = new ArrayList<EntryEntityDto>();
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			for (EntryEntityDto validEntryEntityDto : validEntryEntityDtos) {
				if (validEntryEntityDto.equals(entryEntityDto)) {
					orderValidEntryEntityDtos.add(entryEntityDto);
					break;
				}
			}
		}
		return getFullEntryEntityDtos(orderValidEntryEntityDtos, (MainEntityType) entityType);
	}

	public static String getFirstEntryEntity(EntityType entityType, List<EntryEntityDto> entryEntityDtos) {
		return getFirstEntryEntity(entityType.getName(), entryEntityDtos);
	}

	/**
	 * Picks the first DTO whose parent key equals the entity name and falls back to the entity
	 * name itself. Example: for entity "bill" with [e1 parent "bill", e2 parent "e1"] it returns
	 * "e1"; with no matching DTO it returns "bill".
	 */
	public static String getFirstEntryEntity(String entityTypeName, List<EntryEntityDto> entryEntityDtos) {
		// 获得表单的第一个分录
		String firstEntryEnity = null;
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			if (entityTypeName.equals(entryEntityDto.getParentKey())) {
				firstEntryEnity = entryEntityDto.getKey();
				break;
			}
		}

		// 如果表单没有分录实体的话，则返回主实体
		if (firstEntryEnity == null) {
			return entityTypeName;
		}

		return firstEntryEnity;
	}

	/**
	 * 获取实体分录列表
	 * 
	 * @param entityType       实体类型
	 * @param entryEntity      分录
	 * @param entryEntityDtos  分录集合
	 * @param isIncludeParent  分录包含父分录
	 * @return 分录集合
	 */
	static List<EntryEntityDto> getEntityEntryList(EntityType entityType, String entryEntity,
			List<EntryEntityDto> entryEntityDtos, boolean isIncludeParent) {
		// Three cases. With a key and no parents, the result is the one entry matched
		// case-insensitively, or an empty list if none matches. With a key and parents, it is what
		// getParentEntryEntities builds for that key from all of the entity's entries. With no
		// key, it is what getParentEntryEntities builds for the first entry found by
		// getFirstEntryEntity within entryEntityDtos.
		List<EntryEntityDto> entryList = new ArrayList<EntryEntityDto>();
		if (StringUtils.isNotEmpty(entryEntity)) {
			if (!isIncludeParent) {
				for (EntryEntityDto entryEntityDto : entryEntityDtos) {
					if (entryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
						entryList.add(entryEntityDto);
						break;
					}
				}
			} else {
				List<EntryEntityDto> allEntryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);
				entryList = EntityTypeUtil.getParentEntryEntities(allEntryEntityDtos, entryEntity);
			}

		} else {
			String firstEntryEnity = ViewCommonUtil.getFirstEntryEntity(entityType, entryEntityDtos);
			// getFirstEntryEntity falls back to the entity name, so the copy-all branch is only
			// reached when that resolved name is empty.
			if (!StringUtils.isEmpty(firstEntryEnity)) {
				entryList = EntityTypeUtil.getParentEntryEntities(entryEntityDtos, firstEntryEnity);
			} else {
				for (EntryEntityDto entryEntityDto : entryEntityDtos) {
					entryList.add(entryEntityDto);
				}
			}
		}

		return entryList;
	}

	/**
	 * Applies the first user config whose listFieldKey equals the key, ignoring case: its seq plus
	 * amendIndex becomes the column's seq, and the whole map is kept as the column's settings.
	 * That config's seq must be present and numeric, or parsing throws.
	 */
	private static void setListColumn(IListColumn metaListColumn, String listFieldKey,
			List<Map<String, Object>> userConfigListColumns, int amendIndex) {
		for (Map<String, Object> listColumn : userConfigListColumns) {

			if ((StringUtils.isNotBlank(listFieldKey))
					&& (listColumn.get("listFieldKey") != null)
					&& (listFieldKey.equalsIgnoreCase(listColumn.get("listFieldKey").toString()))) {
				metaListColumn.setSeq(Integer.parseInt(listColumn.get("seq").toString()) + amendIndex);

				// 存储用户配置的参数
				metaListColumn.setUserConfigColumnSettings(listColumn);
				break;
			}
		}
	}

	/**
	 * Map key of the field identifier inside each user column-config map.
	 */
	private static final String LIST_FIELD_KEY = "listFieldKey";

	/**
	 * 获得实体对象，字段都是ListColumn
	 */
	public static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> controlItems,
			List<EntryEntityDto> entryEntityDtos) {
		// Convenience overload with no user config and no black fields, keeping complex columns.
		return getEntityFields(entityType, controlItems, new ArrayList<Map<String, Object>>(), entryEntityDtos,
				true, new ArrayList<String>());
	}
	
	/**
	 * 添加组合类型的列。例如：（合并列、动态文本列、操作列、文字模板列）
	 * 
	 * @param entityType      实体类
	 * @param listColumn      IListColumn接口类型
	 * @param i               循环变量
	 * @param amendIndex      序号修正值
	 * @param entryEntityDtos 分录集合
	 * @param userConfigListColumns 前台缓存的列配置信息
	 * @param blackFields			字段黑名单
	 * @return List<IListColumn> 添加组合类型的列
	 */
	private static List<IListColumn> addComplexListColumn(EntityType entityType,IListColumn listColumn, int i, int amendIndex, List<EntryEntityDto> entryEntityDtos, List<Map<String, Object>> userConfigListColumns, List<String> blackFields)
	{
		// Applies black fields and user config to the complex column itself, then picks its stored
		// settings by control key rather than field key. A merge column has its children rebuilt
		// through getEntityFields, so children get their own sequence counter starting at 0 and
		// are filtered by the same entry list. Other complex types are returned after
		// configuration.
		List<IListColumn> newListColumns = new ArrayList<IListColumn>();
		//设置过滤字段
		listColumn.setBlackFields(blackFields);
		
		//设置用户配置
		combineUserConfig(listColumn, userConfigListColumns, i ,amendIndex);
		
		// 存储用户配置的参数
		for (Map<String, Object> uMap : userConfigListColumns) {
			if(uMap.get(LIST_FIELD_KEY) != null && uMap.get(LIST_FIELD_KEY).toString().equalsIgnoreCase(((Control)listColumn).getKey())){
				listColumn.setUserConfigColumnSettings(uMap);
				break;
			}
		}
		if (listColumn instanceof MergeListColumn) {
			MergeListColumn mergeListColumn = (MergeListColumn) listColumn;
			List<IListColumn> mergeNewControlItems = new ArrayList<IListColumn>();
			for (Control iListColumn : mergeListColumn.getItems()) {
				if(iListColumn instanceof IListColumn)
					mergeNewControlItems.add((IListColumn)iListColumn);
			}
			List<IListColumn> newMergeControlItems = getEntityFields(entityType, mergeNewControlItems,
			userConfigListColumns, entryEntityDtos, true, blackFields);

			// Children are replaced in place, so non-IListColumn children and children filtered
			// out by getEntityFields are gone from the merge column afterwards.
			mergeListColumn.getItems().clear();
			for (IListColumn iListColumn : newMergeControlItems) {
				mergeListColumn.getItems().add((Control)iListColumn);
			}

			newListColumns.add(mergeListColumn);
		}
		else if (listColumn instanceof DynamicTextListColumn) {
			DynamicTextListColumn dynamicTextListColumn = (DynamicTextListColumn) listColumn;
			newListColumns.add(dynamicTextListColumn);
		}
		else if(listColumn instanceof ListOperationColumn){
			ListOperationColumn listOperationColumn = (ListOperationColumn) listColumn;
			newListColumns.add(listOperationColumn);
		}
		else if(listColumn instanceof TemplateTextListColumn){
			TemplateTextListColumn templateTextListColumn = (TemplateTextListColumn) listColumn;
			newListColumns.add(templateTextListColumn);
		}

		return newListColumns;		
	}

	/**
	 * 判断是否是组合类型列。（合并列、动态文本列、操作列、文字模板列）
	 * 
	 * @param listColumn 
	 * @return boolean 是否是组合类型列
	 */
	private static boolean isComplexListColumn(IListColumn listColumn)
	{
		 return (listColumn instanceof MergeListColumn)
				|| (listColumn instanceof DynamicTextListColumn)
				|| (listColumn instanceof ListOperationColumn)
				|| (listColumn instanceof TemplateTextListColumn);				
	}
	
	/**
	 * Sorts the caller's list in place by seq (Collections.sort is stable, so ties keep their
	 * order) and returns a new copy; an empty input gives a new empty list.
	 */
	public static List<IListColumn> orderBySeq(List<IListColumn> newListColumns) {
		List<IListColumn> newControlItems = new ArrayList<IListColumn>();
		if (!newListColumns.isEmpty()) {
			Collections.sort(newListColumns, (o1,o2)->Integer.compare(o1.getSeq(), o2.getSeq()));
			for (IListColumn listColumn : newListColumns) {
				newControlItems.add(listColumn);
			}
		}
		return newControlItems;
	}

	/**
	 * Compares with dots turned into underscores on both sides, so a column key "a_b" matches a
	 * config key "a.b" or "A_B"; a blank key never matches.
	 */
	private static boolean isListColumnExist(String columnKey, List<Map<String, Object>> userConfigListColumns) {
		for (Map<String, Object> listFieldsControlColumn : userConfigListColumns) {

			if ((StringUtils.isNotBlank(columnKey))
					&& (listFieldsControlColumn.get(LIST_FIELD_KEY) != null)
					&& (columnKey.equalsIgnoreCase(listFieldsControlColumn.get(LIST_FIELD_KEY).toString()
							.replace('.', '_')))) {
				return true;
			}
		}
		return false;
	}

	/**
	 *     合并用户配置：设置列序号及用户配置参数
	 * 
	 * @param listColumn 列
	 * @param userConfigListColumns 前台缓存的列配置信息
	 * @param i 循环变量
	 * @param amendIndex 序号修正值
	 */
	private static void combineUserConfig(IListColumn listColumn, List<Map<String, Object>> userConfigListColumns, int i, int amendIndex) {
		// With a matching config the seq comes from it, shifted by amendIndex; otherwise the
		// column's position i becomes its seq.
		String listFieldKey = getListFieldKey(listColumn);
		//如果之前有配置信息
		if (isListColumnExist(listFieldKey.replace('.', '_'),userConfigListColumns)) {
			
			setListColumn(listColumn, listFieldKey, userConfigListColumns,amendIndex);
		} else {
			listColumn.setSeq(i);
		}
	}
	
	private static String getListFieldKey(IListColumn listColumn)
	{
		// Columns without a bound field fall back to their control key, which requires the column
		// to also be a Control.
		String listFieldKey = listColumn.getListFieldKey();
		if (StringUtils.isEmpty(listFieldKey)) {
			listFieldKey = ((Control)listColumn).getKey();
		}
		return listFieldKey;		
	}
	
	/**
	 * 初始化简单列
	 * 
	 * @param entityType 实体类型
	 * @param listColumn IListColumn接口类型
	 * @param userConfigListColumns 前台缓存的列配置信息
	 * @param i 循环变量
	 * @param amendIndex 序号修正值
	 * @param fieldProp 字段属性
	 * @param blackFields 字段黑名单
	 */
	private static void initSimpleListColumns(EntityType entityType, IListColumn listColumn,
			List<Map<String, Object>> userConfigListColumns,
			int i, int amendIndex
			,IDataEntityProperty fieldProp,List<String> blackFields){		
		// A field found on an entry entity marks the column as a body field with that entry as its
		// entity; a field on the main entity, or an unresolved field, makes it a header field of
		// the main entity.
		if (fieldProp != null) {
			listColumn.setHeaderField(!(fieldProp.getParent() instanceof EntryType));
			listColumn.setEntityName(fieldProp.getParent().getName());
		} else {
			listColumn.setHeaderField(true);
			listColumn.setEntityName(entityType.getName());
		}
		
		listColumn.setBlackFields(blackFields);
		//设置用户配置列头属性
		combineUserConfig(listColumn, userConfigListColumns, i ,amendIndex);		
	}

	/**
	 *	获得实体分录对象，字段都是ListColumn */
	public static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> controlItems,
			String entryEntity, List<EntryEntityDto> entryEntityDtos) {
		// Narrows the entries with getEntityEntryList, including parents, then builds columns
		// without user config or black fields.
		List<EntryEntityDto> entryList = getEntityEntryList(entityType, entryEntity, entryEntityDtos, true);

		return getEntityFields(entityType, controlItems, new ArrayList<Map<String, Object>>(), entryList, true,
				new ArrayList<String>());
	}

	/**
	 * 需要根据缓存信息来修改列表控件属性，然后构建List<ListColumn>列表对象
	 * 
	 * @param entityType
	 * @param controlItems
	 * @param userConfigListColumns
	 * @param entryEntityDtos
	 * @param isIncludeComplexListColumn
	 * @return
	 */
	protected static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> controlItems, List<Map<String, Object>> userConfigListColumns, List<EntryEntityDto> entryEntityDtos,
			boolean isIncludeComplexListColumn, List<String> blackFields) {
		// i counts every column that passes the two skip checks, including ones not added later,
		// and is each column's default seq. amendIndex counts entity-sequence columns seen so far
		// and shifts user-configured seqs. Example: an entity-sequence column at i=0 gets seq 0
		// and sets amendIndex to 1; the next column gets seq 4 if cached with seq 3, or 1 if not
		// cached.
		List<IListColumn> newListColumns = new ArrayList<IListColumn>();
		int i = 0, amendIndex = 0;
		String[] listFieldKeys;
		IDataEntityProperty fieldProp;
		for (IListColumn listColumn : controlItems) {

			boolean complexListColumn = isComplexListColumn(listColumn);
			if(!isIncludeComplexListColumn 
					&& complexListColumn){
				continue;
			}
			
			// Plain list columns with no bound field are dropped and do not advance i.
			if(listColumn instanceof ListColumn
					&& listColumn.getListFieldKey() == null){
					continue;
			}
			
			//如果是组合类型的列。例如：（合并列、动态文本列、操作列、文字模板列）
			if(complexListColumn)
			{
				List<IListColumn> listColumns = addComplexListColumn(entityType,listColumn, i, amendIndex, entryEntityDtos, userConfigListColumns, blackFields);
				newListColumns.addAll(listColumns);							
			} else {
				if (listColumn.getSeqColType() == SeqColumnType.EntitySeq) {
					listColumn.setSeq(i);
					amendIndex++;
					newListColumns.add(listColumn);
				} else {
					String listFieldKey = getListFieldKey(listColumn);
					
					// Same resolution as getValidEntryListByListColumn: the whole key for entry
					// sequence columns, the first dotted segment otherwise.
					if (listColumn.getSeqColType() == SeqColumnType.EntryEntitySeq) {
						fieldProp = entityType.findProperty(listFieldKey);
					} else {
						listFieldKeys = listFieldKey.split("\\.");
						fieldProp = entityType.findProperty(listFieldKeys[0]);
					}
					
					initSimpleListColumns(entityType,listColumn,userConfigListColumns,i,amendIndex,fieldProp,blackFields);
		            
					// A field column is kept when its owning entity is in entryEntityDtos or its
					// key starts with that entity name plus "__". Voucher-number and approver
					// columns are kept only when the main entity itself is in the list. Other
					// columns are dropped, though their config was already applied above.
					if (fieldProp != null
							&& (EntityTypeUtil.isContainKey(entryEntityDtos, fieldProp.getParent().getName())
									|| listFieldKey.startsWith(fieldProp.getParent().getName() + "__"))) {
						newListColumns.add(listColumn);
					} else if ((listColumn instanceof VoucherNoListColumn)
							|| (listColumn instanceof ApproverListColumn)) {
						if (EntityTypeUtil.isContainKey(entryEntityDtos, entityType.getName())) {
							newListColumns.add(listColumn);
						}
					} 
				}
			}

			i++;
		}

		return newListColumns;
	}

	/**
	 * 递归收集容器内的列表列
	 * 
	 * @param parentControl 父容器
	 * @param listColumns 收集结果
	 * @param context 控件上下文
	 * @param parentView 顶层容器
	 */
	private static void getListColumn(Container parentControl, List<IListColumn> listColumns, ControlContext context,
			Container parentView) {
		// Walks the container tree depth-first, appending in tree order. Each column records its
		// immediate container as parent and gets a fresh ListColumnContext holding the context's
		// black fields and single-org flag, or an empty list and false when there is no context.
		// Columns are not searched further; other containers are searched recursively.
		for (Control control : parentControl.getItems()) {
			if (control instanceof IListColumn) {
				IListColumn listColumn = (IListColumn) control;
				listColumns.add(listColumn);
				listColumn.setParentViewKey(parentControl.getKey());
				listColumn.setParent(parentControl);
				if (context == null) {
					listColumn.setContext(new ListColumnContext(new ArrayList<String>(), false));
				} else {
					listColumn.setContext(new ListColumnContext(context.getBlackFields(), context.isSingleOrgMode()));
				}
			} else if (control instanceof Container) {
				getListColumn((Container) control, listColumns, context, parentView);
			}
		}
	}

	private static void getListColumnGroup(Container parentControl, List<ListColumnGroup> listColumnGroups) {
		// Each group is collected before the groups nested in it; its parent view key is its
		// immediate container's key. Other containers are searched without being collected.
		for (Control control : parentControl.getItems()) {
			if (control instanceof ListColumnGroup) {
				ListColumnGroup listColumnGroup = (ListColumnGroup) control;
				listColumnGroups.add(listColumnGroup);
				listColumnGroup.setParentViewKey(parentControl.getKey());
				// 递归查找子分组
				getListColumnGroup(listColumnGroup, listColumnGroups);
			} else if (control instanceof Container) {
				getListColumnGroup((Container) control, listColumnGroups);
			}
		}
	}

	@Deprecated
	public static BeforeCreateListColumnsArgs createContainerListColumns(Container container) {
		// Same as passing a null context, so columns get no black fields and single-org mode off.
		return createContainerListColumns(container, null);
	}

	/**
	 * 收集容器内的列表列和列分组
	 * 
	 * @param container            容器
	 * @param context              控件上下文，提供字段黑名单
	 * @return BeforeCreateListColumnsArgs 预创建字段
	 */
	public static BeforeCreateListColumnsArgs createContainerListColumns(Container container, ControlContext context) {
		List<IListColumn> listColumns = new ArrayList<IListColumn>();
		List<ListColumnGroup> listColumnGroups = new ArrayList<ListColumnGroup>();
		List<IListColumn> thisListColumns = new ArrayList<IListColumn>();
		List<ListColumnGroup> thisListColumnGroups = new ArrayList<ListColumnGroup>();
		// Columns and groups are gathered by two separate walks of the same tree, each keeping
		// tree order.
		getListColumn(container, thisListColumns, context, container);
		getListColumnGroup(container, thisListColumnGroups);
		listColumns.addAll(thisListColumns);
		listColumnGroups.addAll(thisListColumnGroups);

		return new BeforeCreateListColumnsArgs(container, listColumns, listColumnGroups);
	}

	/**
	 * 根据单据列表的子容器收集列表列和列分组
	 * 
	 * @param billList 单据列表
	 */
	public static BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs(BillList billList) {
		List<IListColumn> listColumns = new ArrayList<IListColumn>();
		List<ListColumnGroup> listColumnGroups = new ArrayList<ListColumnGroup>();
		ControlContext context = billList.getContext();
		// Only direct Container children of the bill list are walked, each with the list's own
		// context; results are concatenated in item order and bound to the bill list.
		for (Control item : billList.getItems()) {
			if (item instanceof Container) {
				BeforeCreateListColumnsArgs beforeCreateListColumnsArgs =
						createContainerListColumns((Container) item, context);
				listColumns.addAll(beforeCreateListColumnsArgs.getListColumns());
				listColumnGroups.addAll(beforeCreateListColumnsArgs.getListGroupColumns());
			}
		}
		return new BeforeCreateListColumnsArgs(billList, listColumns, listColumnGroups);
	}

	public static List<EntryEntityDto> getFullEntryEntityDtos(List<EntryEntityDto> entryEntityDtos,
			MainEntityType mainEntityType) {
		// Keeps each given entry in order. When an entry's parent key is not blank and not yet
		// present, it appends what getParentEntryEntities returns for that parent from the main
		// entity's entries, skipping duplicates. The presence check uses a probe DTO built from
		// the parent key alone.
		List<EntryEntityDto> newEntryEntityDtos = new ArrayList<EntryEntityDto>();

		List<EntryEntityDto> allEntryEntityDtos = EntityTypeUtil.getEntryEntities(mainEntityType);

		for (EntryEntityDto entryEntityDto : entryEntityDtos) {

			if (!newEntryEntityDtos.contains(entryEntityDto)) {
				newEntryEntityDtos.add(entryEntityDto);
			}

			if (StringUtils.isBlank(entryEntityDto.getParentKey())) {
				continue;
			}

			EntryEntityDto pEntityDto = new EntryEntityDto(entryEntityDto.getParentKey());
			if (entryEntityDtos.contains(pEntityDto) || newEntryEntityDtos.contains(pEntityDto)) {
				continue;
			}

			List<EntryEntityDto> pEntityDtos =
					EntityTypeUtil.getParentEntryEntities(allEntryEntityDtos, entryEntityDto.getParentKey());
			for (EntryEntityDto entryEntityDto2 : pEntityDtos) {
				if (!newEntryEntityDtos.contains(entryEntityDto2)) {
					newEntryEntityDtos.add(entryEntityDto2);
				}
			}
		}
		return newEntryEntityDtos;
	}
	
	/**
	 * 创建数组
	 * 
	 * @param value 值
	 * @param displayValue 显示值
	 * @param imageKey  图片key
	 * @param showStyle 显示样式
	 * @return List<Object> 数组
	 */
	private static List<Object> createEnumItem(Object value, LocaleString displayValue, String imageKey,
			int showStyle) {
		// Each item is a three-element list of value, display name and image key; show styles 1
		// and 2 keep the image key, and any other style puts null in its place.
		List<Object> item = new ArrayList<Object>();
		item.add(value);
		switch (showStyle) {
		case 1:
		case 2:
			item.add(displayValue);
			item.add(imageKey);
			break;
		default:
			item.add(displayValue);
			item.add(null);
		}
		return item;
	}

	/**
	 * 获取值映射项目列表
	 * 
	 * @param showStyle 显示样式
	 * @param items 项目列表
	 * @return List<Object> 项目列表
	 */
	public static List<Object> getStore(int showStyle, List<ValueMapItem> items) {
		// Produces one item per value-map entry in order, followed by one extra item whose value
		// and caption are both "******" with an empty image key; an empty items list still yields
		// that single item.
		List<Object> myItems = new ArrayList<Object>(10);
		for (ValueMapItem item : items) {
			myItems.add(createEnumItem(item.getValue(), item.getName(), item.getImageKey(), showStyle));
		}
		myItems.add(createEnumItem("******", new LocaleString("******"), "", showStyle));

		return myItems;
	}
	
	public static void setComboListColumnEditor(IListColumn col, ComboProp comboProp, Map<String, Object> editor) {
		// The show style is read from the column and is 2 for columns that are not combo columns.
		setComboListColumnEditor(getShowStyle(col), comboProp, editor);
	}

	public static void setComboListColumnEditor(int showStyle, ComboProp comboProp, Map<String, Object> editor) {
		// Multi-select combo properties get a "mulcombo" editor and others get "combo"; "st" holds
		// the item store built by getStore.
		if (comboProp instanceof MulComboProp) {
			editor.put("type", "mulcombo");
		} else {
			editor.put("type", "combo");
		}
		editor.put("st", getStore(showStyle, comboProp.getComboItems()));
	}

	/**
	 * 根据MulBasedataProp来获取Combo的类型
	 * @param col
	 * @param comboProp
	 * @param editor
	 * @param srcFieldProp
	 */
	static void setComboListColumnEditor(IListColumn col, ComboProp comboProp,
			Map<String, Object> editor, IDataEntityProperty srcFieldProp) {
		setComboListColumnEditor(getShowStyle(col), comboProp, editor, srcFieldProp);
	}

	static void setComboListColumnEditor(int showStyle, ComboProp comboProp,
			Map<String, Object> editor, IDataEntityProperty srcFieldProp) {
		// Besides a multi-select combo property, a source field that is a MulBasedataProp also
		// turns a single combo editor into "mulcombo".
		if (comboProp instanceof MulComboProp) {
			editor.put("type", "mulcombo");
		} else {
			editor.put("type", "combo");
			if (srcFieldProp instanceof MulBasedataProp) {
				editor.put("type", "mulcombo");
			}
		}
		editor.put("st", getStore(showStyle, comboProp.getComboItems()));
	}

	/**
	 * 2 is used whenever the column is not a ComboListColumn, a style that keeps image keys in the
	 * store.
	 */
	public static int getShowStyle(IListColumn col) {
		int showStyle = 2;
		if (col instanceof ComboListColumn) {
			ComboListColumn comboListColumn = (ComboListColumn) col;
			showStyle = comboListColumn.getShowStyle();
		}
		return showStyle;
	}
	
	/**
	 * 设置小数列的编辑器
	 * @param col 列
	 * @param fieldProp 字段元数据
	 * @param column 列配置，其中的格式信息会移入编辑器
	 */
	@SuppressWarnings("unchecked")
	protected static void setDecimalColumnEditor(IListColumn col, IDataEntityProperty fieldProp, Map<String, Object> column) {
		// Expects column to already hold its editor map under "editor". Whichever of sz, zs, mask
		// and df are present are moved from the column into the editor, so they no longer appear
		// on the column.
		Map<String, Object> editor = (Map<String, Object>) column.get("editor");
		editor.put("type", "number");
		if (column.get("sz") != null) {
			editor.put("sz", column.remove("sz"));
		}
		if (column.get("zs") != null) {
			editor.put("zs", column.remove("zs"));
		}
		if (column.get("mask") != null) {
			editor.put("mask", column.remove("mask"));
		}
		
		if (column.get("df") != null) {
			editor.put("df", column.remove("df"));
		}
	}
	
	/**
	 * 用于多值基础资料列生成小数精确度信息
	 * 
	 * @param col 列，小数字段格式按其字段标识查找
	 * @param column 列配置
	 * @param editor 编辑器
	 * @param decimalFieldMap 小数字段格式
	 */
	protected static void createDecimalEditor(IListColumn col, Map<String, Object> column, Map<String, Object> editor, Map<String, Map<String, Object>> decimalFieldMap) {
		// The format is looked up by the column's field key. A "D" number type copies "pc" and
		// "sc"; any other type copies "sf" and sets fieldstyle 1. The editor is stored on the
		// column even when no format is found, leaving it without number settings.
		String key = col.getListFieldKey();
		Map<String, Object> colType = decimalFieldMap.get(key);
		if (colType != null) {
			String numType = (String)colType.get("nt");
			editor.put("nt", numType);
			if ("D".equals(numType)) {
				editor.put("pc", colType.get("pc"));
				editor.put("sc", colType.get("sc"));
			} else {
				editor.put("sf", colType.get("sf"));
				editor.put("fieldstyle", 1);
			}
		}
		column.put("editor", editor);
	}

	
	/**
	 * Each mode reads one bit of visibleValue: bit 3 (8) outside lists, bit 1 (2) for lookup
	 * lists, and bit 0 (1) for ordinary lists. Shifting brings a set bit down to 1, while for bit
	 * 0 the masked value is already 1 and is kept. Example: 9 is visible outside lists and in
	 * ordinary lists, but not in lookup lists.
	 */
	public static boolean getListColumnVisible(boolean isList, boolean isLookUp, int visibleValue) {
        int mask, shift;

        if (!isList) {
            mask = 0x8;
            shift = 3;
        } else {
            mask = isLookUp ? 0x2 : 0x1;
            shift = 1;
        }

        int ret = visibleValue & mask;
        int bitVisibile = ret > shift ? (ret >> shift) : ret;

        return bitVisibile == 1;
    }

	/**
	 * Only the first filter map is checked; it counts when its "Compare" list exists and is
	 * non-empty. Null input, an empty list or a null first map give false.
	 */
	public static boolean checkCompare(List<Map<String, List<Object>>> fastFilterList) {
		boolean isCompare = false;
		if (fastFilterList != null && fastFilterList.size() > 0 && fastFilterList.get(0) != null) {
			List<Object> compare = fastFilterList.get(0).get("Compare"); 
			 if (compare != null && compare.size() > 0) {
				isCompare = true;
			}
		}
		return isCompare;
	}
	
	/**
	 * 根据表单的过滤元数据获取过滤字段及其比较符
	 * @param billFormId
	 * @return
	 */
	public static List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> getCompareOpByNo(String billFormId) {
		// Returns an empty list when the form has no filter metadata or no FilterContainer entry
		// in it.
		Map<String, Object> meta = FormMetadataCache.getFilterMeta(billFormId);
		List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> fieldBeanList = new ArrayList<>(40);

		if(meta!=null && meta.containsKey(FilterContainer.class.getSimpleName())){
			String strFilterContainer = (String) meta.get(FilterContainer.class.getSimpleName());
			FilterContainer filterContainer = (FilterContainer) ControlTypes.fromJsonString(strFilterContainer);

			List<Control> items = filterContainer.getItems();
			Map<String, LocaleString> nameMap = new LinkedHashMap<>();
			// Only direct SchemeFilterView children are read, and each of their items is cast to
			// FilterColumn. The LinkedHashMap keeps first-seen field order, and a repeated field
			// name keeps its last caption.
			for (Control item : items) {
				if(item instanceof SchemeFilterView){
					for (Control childitem : ((SchemeFilterView) item).getItems()) {
						FilterColumn filterColumn = (FilterColumn) childitem;
						nameMap.put(filterColumn.getFieldName(), filterColumn.getCaption());
					}
				}
			}
			FormConfig formConfig = FormMetadataCache.getFormConfig(billFormId);
			String entityNumber = formConfig.getEntityTypeId();
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
			for (Map.Entry<String, LocaleString> name : nameMap.entrySet()) {
				FilterField filterField = FilterField.create(dataEntityType,name.getKey());
				List<CompareType> customCompareTypes = filterField.getAllCompareTypes();
				String filterControlType = filterField.getFilterControlType();
				// Text filters bound to a referenced entity report that entity id as their control
				// type; an empty type defaults to "text".
				if ("text".equals(filterControlType) && StringUtils.isNotBlank(filterField.getRefEntityId())) {
					filterControlType = filterField.getRefEntityId();
				} else if (StringUtils.isEmpty(filterControlType)) {
					filterControlType = "text";
				}
				
				NlpAnalysisHttpRequest.EntityMeta.FieldBean fieldBean = new NlpAnalysisHttpRequest.EntityMeta.FieldBean(filterField.getFieldName()
						,name.getValue(),filterControlType ,filterField.getComboItems(),customCompareTypes );
				fieldBeanList.add(fieldBean);
			}
		}
		return fieldBeanList;
	}

	/**
	 * 检查云端返回的字符串，判断是否开启
	 * @param entityNumber
	 * @return
	 */
	public static String checkOpenNlp(String entityNumber) {
		// Any failure in looking up or calling the service is logged and yields null, so null
		// comes back both on failure and whenever the service returns it.
		String openResult = null;
		try {
			AisEntityService aisEntityService = (AisEntityService) ServiceFactory.getService("AisEntityService");
			openResult = aisEntityService.getNLPSearchGuide(entityNumber);
		} catch (Exception e) {
			log.error("appid: "+"bos", e);
		}
		return openResult;
	}

	public static String analysisSearch2Sql(String billFormId, String searchContent) throws IOException {

		// A null form id returns null without calling the service; unlike in checkOpenNlp, service
		// exceptions are not caught here.
		String result = null;
		if (billFormId == null) {
			return result;
		}
		AisEntityService aisEntityService = (AisEntityService) ServiceFactory.getService("AisEntityService");
		result = aisEntityService.nlTofilter(billFormId, searchContent);

		return result;
	}
}
