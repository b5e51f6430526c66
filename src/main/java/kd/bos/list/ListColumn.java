/*
 * A column of a bill list: it turns its settings into the map sent to the client and records its
 * field in the list's shared field set. Call addFieldSet first, because it fills srcFieldProp and
 * fieldName, which getBizType and the compare-operator setup read later. createColumn starts from
 * the parent's map and adds hyperlink, tips and wrap flags. It then gets compare operators through
 * ListColumnCompareHelper, whose two callbacks pass the lists through the registered listeners.
 * Last, it sets the sort and filter flags, and the later type checks for time, division,
 * item-class, desensitized and encrypted fields override the earlier ones.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.service.KDDateUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * A column definition for a bill list view.
 */
@SdkPublic
public class ListColumn extends AbstractListColumn {

	private static final Log log = LogFactory.getLog(ListColumn.class);
	private static final String FILTER = "filter";
	private static final String USEREGION = "useregion";
	/**
	 * Several methods cast the value under this key to HashMap and write into it, so the map from
	 * super.createColumn needs such an editor map for date, decimal and desensitized columns.
	 */
	private static final String EDITOR = "editor";

    private Tips ctlTips;
    private boolean autoTextWrap;
    
    /**
     * Listeners run in list order every time compare types or combo items are resolved; a null
     * list given to the setter would make both fire loops throw.
     */
    private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

    public List<ListColumnCompareTypesSetListener>  getListColumnCompareTypesSetListeners()
    {
		return listColumnCompareTypesSetListeners;
	}

    public void  setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners)
    {
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}
    
    /**
     * Filled by addFieldSet from an existing ListField or a resolved FilterField; getBizType and
     * the item-class control-field logic read it.
     */
    protected IDataEntityProperty srcFieldProp;

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }
    
	void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
		this.srcFieldProp = srcFieldProp;
	}

	private SortType sortType;
	
	public SortType getSortType() {
		// The first result is cached, so a later setOrder does not change the sort type already
		// returned.
		if (sortType == null) {
			sortType = SortType.valueOf(getOrder());
		}
		return sortType;
	}

	private String order;
	
	@SimplePropertyAttribute
	public String getOrder() {
		// Blank maps to NotOrder, so getSortType never passes a blank name to valueOf; a non-blank
		// name that is not a SortType constant makes valueOf throw IllegalArgumentException.
		return StringUtils.isBlank(order) ? SortType.NotOrder.name() : order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	private boolean columnOrderAndFilter = true;
	
	/**
	 * 使用<b>isColumnOrder</b> and <b>isColumnFilter</b>.
	 */
	@Deprecated
	public boolean isColumnOrderAndFilter() {
		// Derived from the two separate flags, not from the columnOrderAndFilter field, so true
		// only when both sorting and filtering are on.
		return isColumnOrder() && isColumnFilter();
	}
	
	/**
	 * 使用<b>setColumnOrder</b> and <b>setColumnFilter</b>.
	 */
	@Deprecated
	public void setColumnOrderAndFilter(boolean columnOrderAndFilter) {
		this.columnOrderAndFilter = columnOrderAndFilter;
		// Writes both flags so that the deprecated getter reads back the value just set.
		this.setColumnFilter(columnOrderAndFilter);
		this.setColumnOrder(columnOrderAndFilter);
	}

	private boolean columnOrder = true;

	@SimplePropertyAttribute(name = "ColumnOrder")
	@DefaultValueAttribute("true")
	public boolean isColumnOrder() {
		return columnOrder;
	}

	public void setColumnOrder(boolean columnOrder) {
		this.columnOrder = columnOrder;
	}

	private boolean columnFilter = true;
	
	@SimplePropertyAttribute(name = "ColumnFilter")
	@DefaultValueAttribute("true")
	public boolean isColumnFilter() {
		return columnFilter;
	}

	public void setColumnFilter(boolean columnFilter) {
		this.columnFilter = columnFilter;
	}

	private boolean is_BlankFieldCanOrderAndFilter = false;

	@Override
	public boolean isBlankFieldCanOrderAndFilter() {
		return is_BlankFieldCanOrderAndFilter;
	}

	public void setBlankFieldCanOrderAndFilter(boolean isBlankFieldCanOrderAndFilter) {
		this.is_BlankFieldCanOrderAndFilter = isBlankFieldCanOrderAndFilter;
	}

	private SeqColumnType columnType;

	@Override
	public SeqColumnType getSeqColType() {
		// Cached like the sort type; a later setSeqColumnType does not reset it.
		if (columnType == null) {
			columnType = SeqColumnType.valueOf(getSeqColumnType());
		}
		return columnType;
	}

	private String seqColumnType;

	@SimplePropertyAttribute
	public String getSeqColumnType() {
		// Blank maps to NotSeq, so an unset column counts as an ordinary data column.
		return StringUtils.isBlank(seqColumnType) ? SeqColumnType.NotSeq.name() : seqColumnType;
	}

	public void setSeqColumnType(String columnType) {
		this.seqColumnType = columnType;
	}
	
	private String className;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	private String fieldName;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	private boolean is_Hyperlink;

	@SimplePropertyAttribute(name = "Hyperlink")
	public boolean isHyperlink() {
		return is_Hyperlink;
	}

	public void setHyperlink(boolean isHyperlink) {
		is_Hyperlink = isHyperlink;
	}

	private String listFieldKey;

	/**
	 * 标准标识
	 */
	@Override
	@SimplePropertyAttribute
	public String getListFieldKey() {
		return listFieldKey;
	}

	/**
	 * 设置标准标识
	 */
	@Override
	public void setListFieldKey(String strRealKey) {
		listFieldKey = strRealKey;
	}

	private void setColumnCompareOperators(Map<String, Object> column, FilterField filterField, boolean  listcolumnbasedatafilter) {
		final Map<String, List<CompareType>> fieldCompareTypeMap;
		// The parent decides where per-field compare-type overrides come from: the bill list
		// context, the column group, or, for any other parent, an empty map that adds no
		// overrides.
		if (getParent() instanceof ListGridView) {
			BillList billList =  ((ListGridView) getParent()).getParent();
			fieldCompareTypeMap = billList.getContext().getFieldCompareTypeMap();
		} else if (getParent() instanceof ListColumnGroup) {
			ListColumnGroup listColumnGroup = (ListColumnGroup) getParent();
			fieldCompareTypeMap = listColumnGroup.getFieldCompareTypeMap();
		} else {
			fieldCompareTypeMap = new HashMap<>(0);
		}
		// The helper writes the operators into the column map and lets listeners replace the combo
		// item list and the compare type list through the two callbacks.
		ListColumnCompareHelper.setColumnCompareOperators(filterField, column, fieldCompareTypeMap, getFieldName(),
				this::fireListColumnCompareTypesSetListenerByComboItems,
				this::fireListColumnCompareTypesSetListenerByCompareTypes
		);
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		// The hyperlink, tips and wrap keys are added only when set, so by default the client map
		// leaves them out.
		if (is_Hyperlink) {
			column.put("ln", true);
		}
		if( getCtlTips() != null ){
            column.put("tips", getCtlTips());
		}
		if( isAutoTextWrap()){
			column.put("atw", isAutoTextWrap());
		}
		// filterField may be null, which is why every later type check is guarded; it is built
		// before the filter check because the compare-operator setup needs it.
		FilterField filterField = FilterField.create(entityType , getListFieldKey());
		if (isColumnFilter()) {
			// Operators are only computed for filterable columns, so listeners never fire for a
			// column with filtering turned off.
			this.setColumnCompareOperators(column, filterField, ListBillParameterLoader.isListColumnBasedataFilter(entityType.getName(), filterField, false));
		}
		// The fseq column can never be sorted or filtered, whatever its flags say.
		if ("fseq".equals(getFieldKey())) {
			column.put("sort", false);
			column.put(FILTER, false);
		} else {
			column.put("sort", isColumnOrder());
			column.put(FILTER, isColumnFilter());
		}
		if (filterField != null) {
			IDataEntityProperty fieldProp = filterField.getFieldProp();
			// Date-time and decimal columns get isuf set; useregion is written for every resolved
			// field, and date-time columns get it inside setDateTimeEditor.
			if (fieldProp instanceof DateTimeProp || fieldProp instanceof DecimalProp) {
				column.put("isuf", true);
			}
			if (fieldProp instanceof DateTimeProp) {
				setDateTimeEditor(column, fieldProp);
			} else if (fieldProp instanceof DecimalProp) {
				column.put(USEREGION, ((DecimalProp) fieldProp).isUseRegion());
				setDecimalEditor(column, fieldProp);
			} else {
				column.put(USEREGION, false);
			}
		}
		if (filterField != null) {
			IDataEntityProperty fieldProp = filterField.getFieldProp();
			// Runs after the flags above, so for example a TimeProp column with columnOrder true
			// still ends with sort false and filter false.
			if (fieldProp instanceof TimeProp) {
				column.put("isuf", true);
				// 时间字段不支持排序过滤
				column.put("sort", false);
				column.put(FILTER, false);
			} else if (fieldProp instanceof AdminDivisionProp) {
				column.put("sort", false);
				column.put(FILTER, false);
			}
			// ItemClassProp 下级字段不支持排序
			if (filterField.getLatestParent() instanceof ItemClassProp) {
				column.put("sort", false);
			}
		}
		// 脱敏字段不能排序、过滤
		if (filterField != null) {
			String operateType = "LIST";
			// A non-null result means the field is masked for list use; its editor gets a privacy
			// entry, and sorting and filtering are turned off.
			IDataEntityProperty thisFieldProp = PrivacyCenterTools.isDesensitized(filterField, operateType);
			if (thisFieldProp != null) {
				HashMap<String, Object> editor = (HashMap<String, Object>) column.get(EDITOR);
				String strategy = PrivacyCenterUtils.getDesensitizeStrategy(thisFieldProp, operateType, null);
				boolean canShowDetail = false;
				// Only the CLICKVIEW strategy lets the client show the unmasked detail; any other
				// strategy, including null, leaves canshowdetail false.
				if ("CLICKVIEW".equals(strategy)) {
					canShowDetail = true;
				}
				Map<String, Object> map = new HashMap<>(3);
				map.put("isprivacy", true);
				map.put("canshowdetail", canShowDetail);
				editor.put("privacy", map);
				column.put("sort", false);
				column.put(FILTER, false);
				log.info("脱敏字段不能排序过滤, prop is {}",filterField.getFieldName());
			}
			// 加密字段不能排序
			if (filterField.isEncryptField()) {
				log.info("加密字段不能排序, prop is {}",filterField.getFieldName());
				column.put("sort", false);
				if (filterField.getSrcFieldProp() instanceof DateTimeProp) {
					column.put(FILTER, false);
				}
			}
		}
		return column;
	}

	private void setDecimalEditor(Map<String, Object> column, IDataEntityProperty fieldProp) {
		// Uses exact class equality, so IntegerProp and LongProp themselves are skipped but their
		// subclasses would still get the decimal editor settings.
		if (!fieldProp.getClass().equals(IntegerProp.class) && !fieldProp.getClass().equals(LongProp.class)) {
			HashMap<String, Object> editor = (HashMap<String, Object>) column.get(EDITOR);
			editor.put("sc", 10);
			editor.put("sz", true);
		}
	}

	private void setDateTimeEditor(Map<String, Object> column, IDataEntityProperty fieldProp) {
		// The type starts as datetime and changes to date for a DateProp or for a DateTimeProp
		// whose region type is 1; a DateProp column gets no useregion entry here.
		HashMap<String, Object> editor = (HashMap<String, Object>) column.get(EDITOR);
		editor.put("today", KDDateUtils.now());
		editor.put("type", "datetime");
		if (fieldProp instanceof DateProp) {
			editor.put("type", "date");
		} else {
			column.put(USEREGION, ((DateTimeProp) fieldProp).isUseRegion());
			if (((DateTimeProp) fieldProp).getRegionType() == 1) {
				editor.put("type", "date");
			}
		}
	}

	/**
	 * Fires an event to the listeners about this list column can compared types.
	 */
	private List<ListColumnCompareType> fireListColumnCompareTypesSetListenerByCompareTypes(
			List<ListColumnCompareType> listColumnCompareTypes) {
		// One event object is shared by all listeners in order, so each one sees the list as the
		// earlier listeners left it, and the caller gets the final list read back from the event.
		ListColumnCompareTypesSetEvent listColumnCompareTypesSetEvent = new ListColumnCompareTypesSetEvent(this,
				listColumnCompareTypes, getListFieldKey());
		// 传递事件到下游
		for (ListColumnCompareTypesSetListener listColumnCompareTypesSetListener : listColumnCompareTypesSetListeners) {
			listColumnCompareTypesSetListener.listColumnCompareTypesSet(listColumnCompareTypesSetEvent);
		}
		return listColumnCompareTypesSetEvent.getListColumnCompareTypes();
	}

	/**
	 * Fires an event to the listeners about this list column can compared values.
	 */
	private List<ValueMapItem> fireListColumnCompareTypesSetListenerByComboItems(List<ValueMapItem> comboItems) {
		// Same chain as for compare types, but it carries the combo value items, so listeners can
		// narrow or replace the values offered for filtering.
		ListColumnCompareTypesSetEvent listColumnCompareTypesSetEvent = new ListColumnCompareTypesSetEvent(this,
				getListFieldKey(), comboItems);
		// 传递事件到下游
		for (ListColumnCompareTypesSetListener listColumnCompareTypesSetListener : listColumnCompareTypesSetListeners) {
			listColumnCompareTypesSetListener.listColumnCompareTypesSet(listColumnCompareTypesSetEvent);
		}
		return listColumnCompareTypesSetEvent.getComboItems();
	}

	protected String getBizType() {
		// An entity sequence column is always typed long; otherwise the source property supplies
		// the client type, and text is the fallback when it is null or of another kind.
		if (getSeqColType() == SeqColumnType.EntitySeq) {
			return "long";
		}

		if (srcFieldProp != null) {
			if (srcFieldProp instanceof FieldProp) {
				return ((FieldProp) srcFieldProp).getClientType();
			} else if (srcFieldProp instanceof IBasedataField) {
				return ((IBasedataField) srcFieldProp).getClientType(getFieldKey());
			}
		}
		return "text";
	}

	@Override
	public String getFieldKey() {
		// Same as getListFieldKey, so the key used for field-set lookups is the list field key.
		return listFieldKey;
	}

	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp) {
		String key = getFieldKey();
		// When the key is already in the set, the column only takes its source property and field
		// name from the existing entry and returns without adding a second one.
		if (fieldSet.containsKey(key)) {
			ListField listField = fieldSet.get(getFieldKey());
			srcFieldProp = listField.getSrcFieldProp();
			setFieldName(listField.getFieldName());
			if (entityType instanceof QueryEntityType) {
				setHeaderField(true);
				setEntityName(entityType.getName());
			} else if (getSeqColType() == SeqColumnType.EntitySeq) {
				setHeaderField(true);
				setEntityName(entityType.getName());
			} else {
				// A field is a header field unless its source property belongs to an entry type,
				// and the entity name comes from that owning entity.
				setHeaderField(!(listField.getSrcFieldProp().getParent() instanceof EntryType)); // 用于表头、表体判断
				setEntityName(listField.getSrcFieldProp().getParent().getName());
			}
			// 同样的标识只添加一次
			return;
		}

		// Sequence columns are not looked up in the entity, so their field name is the list field
		// key itself.
		if (getSeqColType() == SeqColumnType.EntitySeq) {
			setHeaderField(true);
			setEntityName(entityType.getName());
			setFieldName(getListFieldKey());
		} else {
			FilterField filterField = FilterField.create((MainEntityType) entityType, getListFieldKey());
			if (filterField == null) {
				// A key that the main entity cannot resolve stops list building with a
				// field-not-exist business error.
				throw new KDBizException(BosErrorCode.fieldNotExist, entityType.getName(),
						String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core"),
								getListFieldKey(), "FIELDNOTEXISTS000020"));
			}
			srcFieldProp = filterField.getSrcFieldProp();
			setFieldName(filterField.getFullFieldName());
			if (entityType instanceof QueryEntityType) {
				setHeaderField(true);
				setEntityName(entityType.getName());
			} else {
				setHeaderField(!(srcFieldProp.getParent() instanceof EntryType)); // 用于表头、表体判断
				setEntityName(srcFieldProp.getParent().getName());
			}
		}

		// 不含明细分录时，跳过分录字段
		if (withoutDetailEntry) {
			// When detail entries are excluded, entry fields are never added to the set, although
			// the column still keeps its resolved property and name.
			if (srcFieldProp != null && srcFieldProp.getParent() instanceof EntryType) {
				return;
			}
		}

		ListField field = new ListField(key);
		// Visibility comes from the hidden-column rules for this entity, show parameter and lookup
		// mode; the sort type is computed lazily from the order.
		field.setVisible(!isListColumnHidden(entityType, isListShowParameter, isLookUp));
		field.setEntityName(getEntityName());
		field.setClient(true);
		field.setSeq(getSeqColType() == SeqColumnType.EntitySeq);
		field.setFieldName(this.fieldName);
		field.setSrcFieldProp(this.srcFieldProp);
		field.setSortType(getSortType());
		fieldSet.put(key, field);

		// An item-class field depends on its type property, so that property is added to the set
		// once and linked to this field as its control field.
		if (srcFieldProp instanceof ItemClassProp) {
			ItemClassProp prop  = (ItemClassProp) srcFieldProp;
			String itemTypeKey = prop.getTypePropName();
			if (StringUtils.isNotBlank(itemTypeKey)) {
				if (!fieldSet.containsKey(itemTypeKey)) {
					FilterField itemTypeFld = FilterField.create((MainEntityType) entityType, itemTypeKey);
					addControlField(fieldSet, itemTypeFld.getSrcFieldProp(), itemTypeKey, itemTypeFld.getFullFieldName());
				}
				ListField controlListField = fieldSet.get(itemTypeKey);
				field.setControlField(controlListField);
			}
		}
	}

	@SdkInternal
	protected void addControlField(Map<String, ListField> fieldSet, IDataEntityProperty srcFieldProp,
			String typePropName, String ormFieldName) {
		// The control field keeps only its key, entity name, ORM field name and source property;
		// none of the visibility or client flags are set.
		ListField field = new ListField(typePropName);
		field.setEntityName(srcFieldProp.getParent().getName());
		field.setFieldName(ormFieldName);
		field.setSrcFieldProp(srcFieldProp);
		fieldSet.put(field.getKey(), field);
	}

	@Override
	public String toString() {
		// Prints the list field key, which is null until setListFieldKey is called.
		return listFieldKey;
	}

	public boolean isCanNotRead(FieldControlRule fieldControlRule) {
		// Only the part before the first dot is checked, so "entry.qty" is tested as "entry"; a
		// null list field key makes this throw.
		return fieldControlRule.getCanNotReadFields().contains(getListFieldKey().split("\\.")[0]);
	}

	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		// A null argument is ignored, so tips set earlier stay in place and cannot be cleared
		// through this setter.
		if( ctlTips != null){
            this.ctlTips = ctlTips;
		}
	}

	@SimplePropertyAttribute(name="AutoTextWrap")
	public boolean isAutoTextWrap() {
		return autoTextWrap;
	}

	public void setAutoTextWrap(boolean autoTextWrap) {
		this.autoTextWrap = autoTextWrap;
	}

}
