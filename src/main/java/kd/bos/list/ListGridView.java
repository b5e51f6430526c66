/*
 * Turns a list grid's designer properties and column controls into the maps the client uses to
 * draw the grid. When data is bound, bindData first pushes the grid's own settings from
 * createClientConfig. It then sends the header column definitions from createHeaderColumns, and a
 * second column set when detail entries are on. Column building walks the child controls and wires
 * each column to this grid, the parent BillList and the shared compare-type listeners. It adds
 * editors, cell style rules, sort and filter flags and edit rights to each column. While doing so
 * it records a dataIndex-to-column map in the parent's list cache. The parent BillList must be set
 * through setParent before any of this runs, because most paths dereference it without a null
 * check.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.ClientBR;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.rule.ClientRuleExecuteContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class ListGridView extends Container implements IListChild {

	private static final Log logger = LogFactory.getLog(ListGridView.class);

	/**
	 * Short keys used in the client config and column maps; the client reads these exact strings.
	 */
	private static final String TOOLBAR_LOCATION = "tl";
	
	private static final String SHOW_SELECT_INFO = "showSelectInfo";
	
	private static final String SHOW_SEL_CHECKBOX = "selcheckbox";

	private static final String CHILDREN = "children";
	
	private static final String CELLSTYLERULES = "cellStyleRules";

	/**
	 * "-1" stands for the default location; createClientConfig sends "tl" only when the value is
	 * non-blank and not "-1".
	 */
	private String toolbarLocation = "-1";
	/**
	 * Form metadata of the parent's bill form, read once by setEditableColumnEditor and reused by
	 * later columns on this instance.
	 */
	FormMetadata formMeta = null;

	private boolean showSelectInfo = true;
	
	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	public void setListColumnCompareTypesSetListeners(
			List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}

	/**
	 * The same list instance is handed to every ListColumn, ListColumnGroup and MergeListColumn in
	 * createColumns, so listeners added here reach all columns built afterwards.
	 */
	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<ListColumnCompareTypesSetListener>();

	@SimplePropertyAttribute(name = "ToolbarLocation")
	@DefaultValueAttribute("-1")
	public String getToolbarLocation() {
		return toolbarLocation;
	}

	public void setToolbarLocation(String toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}
	
	@SimplePropertyAttribute(name = "ShowSelectInfo")
	@DefaultValueAttribute("true")
	public boolean isShowSelectInfo() {
		return showSelectInfo;
	}

	public void setShowSelectInfo(boolean showSelectInfo) {
		this.showSelectInfo = showSelectInfo;
	}
	
    @SimplePropertyAttribute
	public Map<String,Object> getOperationCol() {
		return operationCol;
	}

	public void setOperationCol(Map<String,Object> operationCol) {
		this.operationCol = operationCol;
	}
	
	/**
	 * createOperationCol reads "operationColItems" and "colIndex" from this map; it is sent only
	 * when the map is non-null.
	 */
	private Map<String, Object> operationCol;

	/**
	 * Client business rules run by createClientRules; their outputs feed both per-column cell
	 * styles and grid-wide row styles.
	 */
	private List<ClientBR> clientRules = new ArrayList<ClientBR>();

	@CollectionPropertyAttribute(collectionItemPropertyType = ClientBR.class)
	public List<ClientBR> getClientRules() {
		return this.clientRules;
	}

	public void setClientRules(List<ClientBR> clientRules) {
		this.clientRules = clientRules;
	}

	private boolean paginationHide;
	@SimplePropertyAttribute(name = "PaginationHide")
	public boolean isPaginationHide() {
		return paginationHide;
	}

	public void setPaginationHide(boolean paginationHide) {
		this.paginationHide = paginationHide;
	}
	
	private boolean showSelCheckbox = true;
	@SimplePropertyAttribute(name = "ShowSelCheckbox")
	@DefaultValueAttribute("true")
	public boolean isShowSelCheckbox() {
		return showSelCheckbox;
	}

	public void setShowSelCheckbox(boolean showSelCheckbox) {
		this.showSelCheckbox = showSelCheckbox;
	}
	
	/**
	 * Sent as "vi" in both the config and the header meta, but replaced by 0 whenever
	 * isInvisible() is true.
	 */
	private int visible;

	@SimplePropertyAttribute
	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * Only a value other than 12 is sent as "tfs", so 12 acts as the client's own default.
	 */
	private int titleFontSize = 12;

	@SimplePropertyAttribute
	@DefaultValueAttribute("12")
	public int getTitleFontSize() {
		return titleFontSize;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	/**
	 * Used only when autoRowHeight is false; with auto height on, maxRowHeight is sent instead.
	 */
	private String rowHeight;

	@SimplePropertyAttribute
	public String getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}
	
	private String maxRowHeight;
	
	@SimplePropertyAttribute
	public String getMaxRowHeight() {
		return maxRowHeight;
	}
	
	public void setMaxRowHeight(String maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}
	
	private boolean autoRowHeight;
	
	@SimplePropertyAttribute(name = "AutoRowHeight")
	public boolean isAutoRowHeight() {
		return autoRowHeight;
	}
	
	public void setAutoRowHeight(boolean autoRowHeight) {
		this.autoRowHeight = autoRowHeight;
	}
	private boolean is_DetailEntry;

	@SimplePropertyAttribute(name = "DetailEntry")
	public boolean isDetailEntry() {
		return is_DetailEntry;
	}

	public void setDetailEntry(boolean isDetailEntry) {
		this.is_DetailEntry = isDetailEntry;
	}
	
	private String formDetailId;
	@SimplePropertyAttribute
	public String getFormDetailId() {
		return formDetailId;
	}

	public void setFormDetailId(String formDetailId) {
		this.formDetailId = formDetailId;
	}
	
	private String formDetailHeight;
	@SimplePropertyAttribute
	public String getFormDetailHeight() {
		return formDetailHeight;
	}
	
	public void setFormDetailHeight(String formDetailHeight) {
		this.formDetailHeight = formDetailHeight;
	}
	
	private String headHeight;
	@SimplePropertyAttribute
	public String getHeadHeight() {
		return headHeight;
	}
	
	public void setHeadHeight(String headHeight) {
		this.headHeight = headHeight;
	}
	
	/**
	 * 0 leaves columns as built; 1 turns off filter and sort, 2 only filter, 3 only sort (see
	 * setOrderAndFilterColumn). Other values change nothing.
	 */
	private int orderAndFilter;
	@SimplePropertyAttribute(name = "OrderAndFilter")
	public int getOrderAndFilter() {
		return orderAndFilter;
	}

	public void setOrderAndFilter(int orderAndFilter) {
		this.orderAndFilter = orderAndFilter;
	}
	
	private String pageType = "";

	@SimplePropertyAttribute(name = "PageType")
	public String getPageType() {
		return pageType;
	}

	public void setPageType(String type) {
		this.pageType = type;
	}
	
	/**
	 * Passed to GridConfigRenderUtils.setListColumnFixed before columns are built, so the frozen
	 * flags are already set when each column creates its map.
	 */
	private List<Map<String, String>> freezeList;
	
	@SimplePropertyAttribute
	public List<Map<String,String>> getFreezeList() {
		return freezeList;
	}
	
	public void setFreezeList(List<Map<String,String>> freezeList) {
		this.freezeList = freezeList;
	}

	/**
	 * Owning list, needed by almost every method here for entity type, user options, list model
	 * and cache.
	 */
	protected BillList parent;
	
	/**
	 * Filled lazily by the first createColumn call from the list model's query result and then
	 * reused; while null, decimal editors and amount precision are skipped.
	 */
	private NumberFormatProvider numberFormatProvider;

	@Override
	public void bindData(BindingContext bctx) {
		// Without an entity id there is nothing to describe, so no metadata or columns are sent.
		if (StringUtils.isBlank(this.parent.getEntityId())) {
			return;
		}
		else {
			// Grid settings go first so the client has the control's config before the
			// createGridColumns call arrives.
			updateControlMeta();

			IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
			Map<String, Object> createHeaderColumns = createHeaderColumns();
			clientViewProxy.preInvokeControlMethod(this.getKey(), "createGridColumns",
					new Object[] { createHeaderColumns });
			// 创建子表列定义
			if (isDetailEntry()) {
				Map<String, Object> meta = new HashMap<>();
				meta.put("rk", "rk");
				meta.put("columns", createColumns(false));
				clientViewProxy.preInvokeControlMethod(this.getKey(), "createSubGridColumns", new Object[] { meta });
			}
		}		
	}
	
	/**
	 * Only non-default settings are added. For example, autoRowHeight true with maxRowHeight "200"
	 * and rowHeight "30" gives arh=true and mrh="200", and rh is left out.
	 */
	public Map<String, Object> createClientConfig() {
		Map<String, Object> map = super.createClientConfig();
		if (isInvisible()) {
			map.put("vi", 0);
		} else {
			map.put("vi", visible);
		}
		map.put("phide", paginationHide);
		map.put("pt", this.getPageType());
        if(this.isAutoRowHeight()){
        	map.put("arh", this.isAutoRowHeight());
        }
        if(this.isAutoRowHeight() && StringUtils.isNotBlank(this.getMaxRowHeight())){
            map.put("mrh", this.getMaxRowHeight());
            
        }
        if(!this.isAutoRowHeight() && StringUtils.isNotBlank(this.getRowHeight())){
            map.put("rh", this.getRowHeight());
        }
        if(StringUtils.isNotBlank(this.getHeadHeight())){
        	map.put("hh", this.getHeadHeight()); 
        }
        map.put("type", "grid");
        if(StringUtils.isNotBlank(this.toolbarLocation) && !"-1".equals(this.toolbarLocation)){
        	map.put(TOOLBAR_LOCATION, this.toolbarLocation);
        }
        if(!this.showSelectInfo){
        	map.put(SHOW_SELECT_INFO, false);
        }
		// A lookup list always keeps its selection checkbox; the flag is sent only for normal
		// lists that hide it.
		if((!this.parent.isLookUp()) && !this.isShowSelCheckbox()){
			map.put(SHOW_SEL_CHECKBOX, this.isShowSelCheckbox());
		}
	    if(this.parent.isSumDataLoadOnFirst()){
	        map.put("autoGetAggData", true);
	    }
	    
	    if(this.getTitleFontSize() != 12) {
	    	map.put("tfs", this.getTitleFontSize());
	    }
	    
	    // 基础资料过滤配置
        if(ListBillParameterLoader.option(parent.getEntityType().getName(), "listcolumnbasedatafilter", false)) {
        	map.put("bif", true);
        }
        
		return map;

	}
	
	/**
	 * Left empty so child controls do not go into the config map; columns reach the client only
	 * through createGridColumns in bindData.
	 */
	@Override
	protected void createChildClientConfigs(Map<String, Object> map) {
	}
	
	private void updateControlMeta() {
	    // The action payload is the pair [control key, config map].
	    List<Object> list = new ArrayList<>();
		list.add(getKey());
		list.add(createClientConfig());
	    clientViewProxy.addAction("updateControlMetadata", list);
	}


	/**
	 * An order value of 0 means no restriction, so the column map is left untouched.
	 */
	private void createOrderAndFilterColumn(Map<String, Object> col) {
		int order = this.getOrderAndFilter();
		if (order != 0) {
			setOrderAndFilterColumn(col, order);
		}
	}

	@SuppressWarnings("unchecked")
	private void setOrderAndFilterColumn(Map<String, Object> col, int orderAndFilter) {
		if (col.get(CHILDREN) != null && col.get(CHILDREN) instanceof List) {
			List<Object> list = (List<Object>) col.get(CHILDREN);
			for (Object o : list) {
				if (o instanceof Map) {
					Map<String, Object> m = (HashMap<String, Object>) o;
					setOrderAndFilterColumn(m, orderAndFilter);
				}
			}
		} else {
			if (orderAndFilter == 1) {
				col.put("filter", false);
				col.put("sort", false);
			} else if (orderAndFilter == 2) {
				col.put("filter", false);
			} else if (orderAndFilter == 3) {
				col.put("sort", false);
			}
		}
	}

	/**
	 * Dots in primary key field names become underscores, e.g. "entry.id" becomes "entry_id",
	 * matching the dataIndex form used for columns. The setter is called on each DTO the parent
	 * returns.
	 */
	private List<EntryEntityDto> getEntryEntities() {
		List<EntryEntityDto> entryEntityDtos = parent.getSelectedEntryEntityDtos();
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			entryEntityDto.setPkFieldName(entryEntityDto.getPkFieldName().replace(".", "_"));
		}
		return entryEntityDtos;
	}

	/**
	 * Builds the payload for createGridColumns, combining the header columns with grid-level
	 * switches read from the parent's user options.
	 */
	private Map<String, Object> createHeaderColumns() {
		List<Map<String, Object>> cols = createColumns(true);
		Map<String, Object> meta = new HashMap<>();
		meta.put("rk", "rk");
		meta.put("seq", "fseq");
		meta.put("columns", cols);
		meta.put("entryentities", getEntryEntities());
		if (isInvisible()) {
			meta.put("vi", 0);
		} else {
			meta.put("vi", visible);
		}
		meta.put("gridtype", "VIEWGRID");
		// Whether rows merge can depend on the form's custom show parameters, so those are passed
		// to the option check.
		meta.put("mergerow", getParent().getListUserOption().isMergeRow((Map<String, Object>)getView().getFormShowParameter().getCustomParams()));
		meta.put("isGridStriped", this.getParent().getListUserOption().isGridStriped());
		meta.put("isCellSum", this.getParent().getListUserOption().isCellSum());
		meta.put("noHeaderSpan", this.getParent().getListUserOption().isNoHeaderSpan());
        if(this.getOperationCol() != null){
            meta.put("operations", createOperationCol());
        }
        if(StringUtils.isNotBlank((this.formDetailId))){
        	meta.put("formDetailId", this.formDetailId);
        }
        if(StringUtils.isNotBlank((this.formDetailHeight))){
        	meta.put("formDetailHeight", this.formDetailHeight);
        }
        if (isDetailEntry()) {
        	meta.put("detailentry", true);
        }
        // The key is sent only when at least one rule of type "rowStyleRules" exists.
        List<Map<String, Object>> rowStyleRules = buildRowStyleRules();
        if(!rowStyleRules.isEmpty()){
        	meta.put("rowStyleRules", rowStyleRules);
        }
        // Set last, and only when the parent has before-create-columns args with a non-blank total
        // type.
        setTotalType(meta); // 设置总计类型
		return meta;
	}

	/**
	 * Renames the designer keys to the client's "items" and "position".
	 */
	private Map<String, Object> createOperationCol() {
        Map<String, Object> item = new HashMap<String, Object>();
	    item.put("items",  this.getOperationCol().get("operationColItems"));
	    item.put("position",  this.getOperationCol().get("colIndex"));
		return item;
	}

	public void setParent(BillList parent) {
		this.parent = parent;
	}

	public BillList getParent() {
		return parent;
	}

    /**
     * A column is dropped only when sequence numbers are hidden and it is the entity sequence
     * column; with bHideSeq false every column passes.
     */
    private boolean isValidListColumn(boolean bHideSeq, IListColumn col) {
		return bHideSeq == false || col.getSeqColType() != SeqColumnType.EntitySeq;
	}

    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void addCellStyleRules(Map<String, Object> column, String key) {
		if (getClientRules() == null || getClientRules().isEmpty()) {
			return;
		}

		List<Map<String, Object>> rules = createClientRules();
		List<Map<String, Object>> cellStyleRules = column.get(CELLSTYLERULES) == null ? new ArrayList<Map<String, Object>>()
				: (List<Map<String, Object>>) column.get(CELLSTYLERULES);
		Map<String, Object> transRule = null;
		for (Map<String, Object> rule : rules) {
			transRule = new HashMap<String, Object>();
			if (rule.get("fieldKey") != null && rule.get("fieldKey").equals(key)) {
				transRule.put("cond", rule.get("cond"));
				transRule.put("style", rule.get("style"));
				cellStyleRules.add(transRule);
			}
		}
		column.put(CELLSTYLERULES, cellStyleRules);
	}

	/**
	 * 列表分组添加单元格样式规则
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addCellStyleRulesListColumnGroup(Map<String, Object> column, ListColumnGroup listColumnGroup) {
		List<Map<String, Object>> maps = (List<Map<String, Object>>) column.get(CHILDREN);
		List<Control> items = listColumnGroup.getItems();
		if (!CollectionUtils.isEmpty(maps)) {
			for (Map<String, Object> map : maps) {
				String key = (String) map.get("key");
				for (Control item : items) {
					if (item instanceof ListColumnGroup) {
						addCellStyleRulesListColumnGroup(map, (ListColumnGroup) item);
					}
				}
				addCellStyleRules(map, key);
			}
		}
	}

	/**
	 * Marks the editor editable ("eb") only after every check passes. There must be a field
	 * property and before-create args, and the column key must be among the editable keys. The
	 * form field type must be allowed, and no field control rule may forbid reading or writing the
	 * field. Any failed check returns with the editor unchanged.
	 */
	private void setEditableColumnEditor(IListColumn col, FilterField filterField, Map<String, Object> editor,
			Map<String, Map<String, Object>> decimalFieldMap) {
		if (filterField == null || filterField.getFieldProp() == null) {
			return;
		}
		if (parent == null || parent.getBeforeCreateListColumnsArgs() == null) {
			return;
		}
		String fieldKey = col.getListFieldKey();
		if (!parent.getBeforeCreateListColumnsArgs().getEditableColumnKeys().contains(fieldKey)){
			return;
		}
		IDataEntityProperty fieldProp = filterField.getFieldProp();
		// Amount columns take their precision "pc" from the decimal field map entry of the same
		// key, when the format provider exists.
		if (numberFormatProvider != null && fieldProp instanceof AmountProp) {
			Map<String, Object> colType = decimalFieldMap.get(fieldKey);
			if (colType != null) {
				editor.put("pc", colType.get("pc"));
			}
		}
		// The form id is looked up on every call, but the metadata is read only while formMeta is
		// still null.
		String id = MetadataDao.getIdByNumber(parent.getBillFormId(), MetaCategory.Form);
		if (formMeta == null) {
			formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
			if (formMeta == null) {
				return;
			}
			// Binding the entity metadata lets the form's field controls resolve their fields,
			// which the type check below needs.
			if (StringUtils.isNotBlank(formMeta.getEntityId())) {
				EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta(formMeta.getEntityId(),
						MetaCategory.Entity);
				formMeta.bindEntityMetadata(meta);
			}
		}
		// List.contains uses Class.equals, so only these exact classes qualify; a subclass of one
		// of them causes a return. A key with no matching form field passes this check.
		List<Class<?>> fieldTypeClz = Arrays.asList(TextField.class, IntegerField.class, DecimalField.class,
				BigIntField.class, AmountField.class);
		for (ControlAp<?> ctlAp : formMeta.getItems()) {
			if (ctlAp instanceof FieldAp) {
				Field<?> field = ((FieldAp) ctlAp).getField();
				if (field != null && StringUtils.equals(field.getKey(), fieldKey)) {
					if (!fieldTypeClz.contains(field.getClass()))
						return;
				}
			}
		}
		 // Field rights are looked up for the current user, the list's entity and the app taken
		 // from the show parameters; one denying rule is enough to keep the column read-only.
		 long userId = Long.parseLong(RequestContext.get().getUserId());
		 String entityNumber = parent.getListModel().getDataEntityType().getName();
		 String bizAppId = ShowFormHelper.getBizAppId(getView().getFormShowParameter());
		 PermissionService permissionService = (PermissionService)ServiceFactory.getService(PermissionService.class);
		 FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, bizAppId, entityNumber);
		 if (fieldControlRules != null) {
	 	 	for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
				FieldControlRule temp = listField.getFieldControlRule();
				if (temp != null && (temp.getCanNotReadFields().contains(fieldKey)
						                || temp.getCanNotWriteFields().contains(fieldKey))) {
					return;
				}
		 	 }
	 	 }
		editor.put("eb", Boolean.TRUE);
	}
	
	/**
	 * Builds one leaf column map and its editor. The zero-scale display flag must be set on the
	 * column before createColumn(entityType) runs, because that call reads it. Combo and decimal
	 * editors are then added, followed by cell style rules and edit rights.
	 */
	@SuppressWarnings("rawtypes")
	private Map<String, Object> createColumn(MainEntityType entityType, IListColumn col, FilterField filterField,
			Map<String, Map<String, Object>> decimalFieldMap) {
		if( col instanceof DecimalListColumn ){
			((DecimalListColumn)col).setNoDisplayScaleZero(!getParent().getListUserOption().isShowZero());
		}
		if( col instanceof MergeListColumn ){
			((MergeListColumn)col).setNoDisplayScaleZero(!getParent().getListUserOption().isShowZero());
		}
		
		Map<String, Object> column = col.createColumn(entityType);
		@SuppressWarnings("unchecked")
		Map<String, Object> editor = (Map<String, Object>) column.get("editor");

		if (filterField != null && filterField.getFieldProp() instanceof ComboProp) {
			ViewCommonUtil.setComboListColumnEditor(col, (ComboProp) filterField.getFieldProp(), editor, filterField.getLatestParent());
		}
		
		if (filterField != null && filterField.getFieldProp() instanceof DecimalProp) {
			ViewCommonUtil.setDecimalColumnEditor(col, (DecimalProp) filterField.getFieldProp(), column);
		}
		
		// Cached on first use; once found, the same provider serves every later column of this
		// instance.
		if(numberFormatProvider == null) {
			numberFormatProvider = parent.getListModel().getProvider().getQueryResult().getNumberFormatProvider();
		}

		if (numberFormatProvider != null && filterField != null && filterField.getFieldProp() instanceof DecimalProp) {
			ViewCommonUtil.createDecimalEditor(col, column, editor, decimalFieldMap);
		}
		
		// Rules are matched by the control key of the column.
		addCellStyleRules(column, ((Control) col).getKey());
		
		// 表格字段编辑
		setEditableColumnEditor(col, filterField, editor, decimalFieldMap);
		
		return column;
	}
	
	/**
	 * Copies the total type chosen by the parent's before-create-columns handling into the header
	 * meta.
	 */
	private void setTotalType(Map<String, Object> meta) {
		if (parent == null || parent.getBeforeCreateListColumnsArgs() == null) {
			return;
		}
		BeforeCreateListColumnsArgs args = parent.getBeforeCreateListColumnsArgs();
		if (StringUtils.isNotBlank(args.getTotalType())) {
			meta.put("totalType", args.getTotalType());
		}
	}

	/**
	 * Builds the column maps for the header grid (isHeader true) or for the detail-entry sub-grid
	 * (false). Group and container columns are expanded only in the header pass. Every built
	 * column also registers its dataIndex in the field key map, which is written back to the list
	 * cache at the end.
	 */
	public List<Map<String, Object>> createColumns(boolean isHeader) {
		List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>();
		boolean bHideSeq = getParent().getListUserOption().isHideSeq();
		MainEntityType entityType = (MainEntityType) getParent().getEntityType();
		// Stays empty when no number format provider exists, so decimal columns then get no
		// precision data.
		Map<String, Map<String, Object>> decimalFieldMap = new HashMap<>();
		if(parent.getListModel().getProvider().getQueryResult().getNumberFormatProvider() != null) {
			decimalFieldMap = parent.getListModel().getProvider().getQueryResult().getNumberFormatProvider().getDecimalFieldMap();
		}

		String entityName = parent.getEntityType().getName();

		List<Control> listColumns = getItems();
		// The parent is switched to the entry entity with includeParent off, only to get the
		// rearranged entry columns, and then switched back. The reset happens before the
		// blank-name check, so an early return still leaves the parent restored.
		if (isDetailEntry() && !isHeader) {
			entityName = parent.buildCreateEntityName();
			parent.setInnerSelectEntryEntity(entityName);
			parent.setIncludeParent(false);
			listColumns = parent.rearrangeAndExetendFlex();
			parent.setInnerSelectEntryEntity(parent.getEntityType().getName());
			parent.setIncludeParent(true);
			if (StringUtils.isBlank(entityName)) {
				return cols;
			}
		}

		GridConfigRenderUtils.setListColumnFixed(listColumns,getFreezeList());

		Map<String, String> fieldKeyMap = getParent().getListCache().getFieldKeyMap();
		for (Control item : listColumns) {
			if(item instanceof ListColumn){
				((ListColumn)item).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
			}else if(item instanceof ListColumnGroup){
				((ListColumnGroup)item).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
			}else if(item instanceof MergeListColumn){
				((MergeListColumn)item).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
			} 
			
			// Group columns build their own nested map with the order/filter setting, then get
			// cell styles and field keys for every nested leaf.
			if (isHeader && (item instanceof ListColumnGroup)) {
				ListColumnGroup col = (ListColumnGroup) item;
				col.setNoDisplayScaleZero(!getParent().getListUserOption().isShowZero());
				Map<String, Object> column = col.createColumn(entityType, decimalFieldMap, getOrderAndFilter());
				addCellStyleRulesListColumnGroup(column, col);
				cols.add(column);
				setFieldKey(fieldKeyMap, col, (List<Map<String, Object>>) column.get(CHILDREN), CHILDREN);
			} else if (isHeader && (item instanceof AbstractListContainerColumn)) {
				AbstractListContainerColumn col = (AbstractListContainerColumn) item;
				col.setView(getView());
				col.setParentViewKey(this.getKey());
				col.setParent(this);
				col.setContext(
						new ListColumnContext(getParent().getContext().getBlackFields(), getParent().getContext().isSingleOrgMode()));
				col.setDecimalFieldMap(decimalFieldMap);
				Map<String, Object> column = col.createColumn(entityType);
				cols.add(column);
				setFieldKey(fieldKeyMap, col, (List<Map<String, Object>>) column.get("items"), "items");
			} else if (item instanceof IListColumn) {
				IListColumn col = (IListColumn) item;

				if (isValidListColumn(bHideSeq, col)) {
					
					FilterField filterField = FilterField.create(entityType, col.getListFieldKey());
					
					// With detail entries on, a column is left out when its field belongs to an
					// entity other than entityName. In the sub-grid pass the entity sequence
					// column is also left out. Hidden columns are skipped in both passes. For
					// example, in the header pass entityName is the main entity, so entry fields
					// are left for the sub-grid.
					if (!(isDetailEntry() && (filterField != null && !entityName.equalsIgnoreCase(filterField.getEntityKey()) || (!isHeader && col.getSeqColType() == SeqColumnType.EntitySeq)))&&
							!col.isListColumnHidden(entityType, getView().getFormShowParameter() instanceof ListShowParameter, parent.isLookUp())) {
						// Only sub-grid columns get their source field property set from the
						// filter field.
						if (!isHeader && item instanceof ListColumn && filterField != null) {
							((ListColumn) item).setSrcFieldProp(filterField.getSrcFieldProp());
						}
						Map<String, Object> column = createColumn(entityType, decimalFieldMap, col, filterField);
						putFlexListColumnFieldKeyMap(fieldKeyMap, item, column);
						// Maps the client dataIndex back to the column's string form, which later
						// lookups through the list cache rely on.
						fieldKeyMap.put(column.get("dataIndex").toString(), col.toString());
						cols.add(column);
					}
				}
			}
		}
		getParent().getListCache().putFieldKeyMap(fieldKeyMap);
		return cols;
	}

	/**
	 * An expanded flex column shows one child per field, so each child's dataIndex is mapped to
	 * its own fieldName.
	 */
	@SuppressWarnings("unchecked")
	private static void putFlexListColumnFieldKeyMap(Map<String, String> fieldKeyMap, Control item,
			Map<String, Object> column) {
		if (item instanceof FlexListColumn && ((FlexListColumn) item).isExpand()) {
			List<Map<String, Object>> children = (List<Map<String, Object>>) column.get(CHILDREN);
			for (Map<String, Object> child : children) {
				fieldKeyMap.put(child.get("dataIndex").toString(), child.get("fieldName").toString());
			}
		}
	}

	/**
	 * Wires the column to this grid and view, builds its map, then applies sorting and filtering
	 * rules. A field with an empty alias cannot be sorted or filtered unless the column allows
	 * blank fields, so both flags are forced off and orderAndFilter is ignored.
	 */
	private Map<String, Object> createColumn(MainEntityType entityType,
			Map<String, Map<String, Object>> decimalFieldMap, IListColumn col, FilterField filterField) {
		col.setParentViewKey(this.getKey());
		col.setParent(this);
		col.setContext(new ListColumnContext(getParent().getContext().getBlackFields(), getParent().getContext().isSingleOrgMode()));
		if (col instanceof Control && getView() != null) {
			((Control) col).setView(getView());
		}
		Map<String, Object> column = createColumn(entityType, col, filterField, decimalFieldMap);

		if (filterField != null && filterField.isFieldPropAliasEmpty() && !col.isBlankFieldCanOrderAndFilter()) {
			column.put("filter", false);
			column.put("sort", false);
		} else {
			createOrderAndFilterColumn(column);
		}
		return column;
	}

	/**
	 * Walks the control tree alongside the generated maps. A nested container looks up its own map
	 * by control key and passes down that map's child list under childKey. A list column registers
	 * its field key, dots replaced by underscores, and expanded flex children when its map is
	 * found.
	 */
	@SuppressWarnings("unchecked")
	private void setFieldKey(Map<String, String> fieldKeyMap, Container col,
			List<Map<String, Object>> childrenListMap, String childKey) {
		for (Control c : col.getItems()) {
			if (c instanceof Container) {
				List<Map<String, Object>> thisChildrenListMap = null;
				Map<String, Object> foundChild = foundChild(childrenListMap, c.getKey());
				if (foundChild != null) {
					thisChildrenListMap = (List<Map<String, Object>>) foundChild.get(childKey);
				}
				setFieldKey(fieldKeyMap, (Container) c, thisChildrenListMap, childKey);
			} else if (c instanceof ListColumn) {
				ListColumn column = (ListColumn) c;
				if (childrenListMap != null) {
					Map<String, Object> foundChild = foundChild(childrenListMap, column.toString());
					if (foundChild != null) {
						putFlexListColumnFieldKeyMap(fieldKeyMap, column, foundChild);
					}
				}
				fieldKeyMap.put(column.getFieldKey().replace('.', '_'), column.toString());
			}
		}
	}

	/**
	 * Linear search returning the first child whose dataIndex equals the given value, or null when
	 * none matches.
	 */
	private static Map<String, Object> foundChild(List<Map<String, Object>> childrenListMap, String dataIndex) {
		Map<String, Object> foundChild = null;
		// nested containers may have no matching child list
		if (childrenListMap == null) {
			return foundChild;
		}
		for (Map<String, Object> child : childrenListMap) {
			if (dataIndex.equals(child.get("dataIndex"))) {
				foundChild = child;
				break;
			}
		}
		return foundChild;
	}
	
	/**
	 * Each rule runs against the model and its own precondition, and appends its output to the
	 * shared list, so results keep rule order.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Map<String, Object>> createClientRules() {
		List<Map<String, Object>> myClientRules=new ArrayList<Map<String, Object>>();
		for (BR br : (List<BR>) (List) clientRules) {
			ClientRuleExecuteContext clientRuleExecuteContext = new ClientRuleExecuteContext(this.getModel(),
					br.getPreCondition(),
					myClientRules);
			br.execute(clientRuleExecuteContext);
		}
		return myClientRules;
	}
	
	/**
	 * Keeps only rules of type "rowStyleRules", reduced to their cond and style. With no client
	 * rules it returns an empty list without running anything.
	 */
	private List<Map<String, Object>> buildRowStyleRules(){
	    @SuppressWarnings("rawtypes")
	    List myClientRules = new ArrayList(6);
		if (this.getClientRules() == null || this.getClientRules().isEmpty()) {
			return myClientRules;
		}
		
		List<Map<String, Object>> rules = this.createClientRules();
		Map<String, Object> transRule = null;
		for (Map<String, Object> rule : rules) {
			transRule = new HashMap<String, Object>();
			if("rowStyleRules".equals(rule.get("type"))){
				transRule.put("cond", rule.get("cond"));
				transRule.put("style", rule.get("style"));
				myClientRules.add(transRule);
			}
		}
		return myClientRules;
	}

}
