/*
 * Builds ListSelectedRow objects for a bill list from the row data the client sends in the grid
 * state. getPkFields turns the cached list field names into the entity's valid key fields,
 * lookupClientReturnCols decides which column of a client row holds each key and key field, and
 * getSelectedRow reads a row through that index map, converting key values with convertPkValue.
 * The three entry points, for the page's selected rows, the focus row and a given set of rows, all
 * repeat these steps. setCachedListFields, and for non-query entities setCachedListKeyFields, must
 * be called before any of them.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.LongProp;
import kd.bos.form.control.AbstractGrid;

/**
 * 当前页模型相关操作，比如获取选择行、获取聚焦行等方法
 *
 */
public class BillListSelection {
	/**
	 * Key field roles used as index-map keys when reading client row columns.
	 */
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	private static final String MAIN_ORG_ID = "mainOrgId";
	private static final String PRIMARY_KEY_VALUE = "primaryKeyValue";
	private static final String BILL_NO = "billNo";
	private static final String SUB_ENTRY_PRIMARY_KEY_VALUE = "subEntryPrimaryKeyValue";
	private static final String ENTRY_PRIMARY_KEY_VALUE = "entryPrimaryKeyValue";
	private static final String BILL_STATUS = "billStatus";
	private static final String BILL_TYPE = "billType";
	BillList billList;
	List<String> cachedListFields;
	Map<String,String> cachedKeyFieldsMap;//key number name
	/**
	 * Holds the result of the last getCurrentPageSelectedRows call; each call replaces it.
	 */
	ListSelectedRowCollection currentPageSelectedRows;
	
	public BillList getBillList() {
		return billList;
	}

	public void setBillList(BillList billList) {
		this.billList = billList;
	}

	public BillListSelection(BillList billList) {
		super();
		this.billList = billList;
	}

	private IDataModel getModel() {
		return billList.getModel();
	}
	private EntityType getEntityType() {
		return billList.getEntityType();
	}
	private AbstractGrid.GridState getEntryState() {
		return billList.getEntryState();
	}
	
	void setCachedListFields(List<String> cachedListFields) {
		this.cachedListFields = cachedListFields;
	}

	void setCachedListKeyFields(Map<String, String> cachedKeyFieldsMap) {
		this.cachedKeyFieldsMap = cachedKeyFieldsMap;
	}

	/**
	 * 客户端返回的行数据中，各键字段所在的列索引
	 * @param entityType
	 * @param pkFields
	 * @return 键字段与列索引的对应关系
	 */
	private Map<String,Integer> lookupClientReturnCols(MainEntityType entityType, List<ListField> pkFields) {
		Map<String,Integer> map = new HashMap<String,Integer>();
		int size = pkFields.size();
		// For a query entity every key field gets its own position in list order, and no other key
		// field roles are mapped.
		if(entityType instanceof QueryEntityType) {
			int i=0;
			for(ListField pkField:pkFields) {
				map.put(pkField.getKey(), i++);
			}
		}else {
			// Otherwise the first three key fields sit at columns 0, 1 and 2 as main, entry and
			// sub-entry key, and key field columns follow from position size in the map's
			// iteration order; for example, two key fields with number and name cached give number
			// 2 and name 3 when iterated in that order.
			if(size>0) {
				map.put(PRIMARY_KEY_VALUE, 0);
			}
			if(size>1) {
				map.put(ENTRY_PRIMARY_KEY_VALUE, 1);
			}
			if(size>2) {
				map.put(SUB_ENTRY_PRIMARY_KEY_VALUE, 2);
			}
			
			int i = size;
			for(String key:cachedKeyFieldsMap.keySet()) {
				map.put(key, i);
				i++;
			}
		}
		return map;
	}

	/**
	 * 转换主键值，字段为long时：
	 * 1. 值为Long时直接返回，其它非空值转换为Long
	 * 2. 值为空或"null"时返回0
	 * 
	 * @param pkField
	 * @param value
	 * @return
	 */
	Object convertPkValue(ListField pkField, Object value) {
		if(pkField.getSrcFieldProp() instanceof LongProp) {
			if(value instanceof Long) {
				return value;
			}else if(StringUtils.isNotBlank(value)){
				if(StringUtils.equals("null", value.toString())) {
					return 0L;
				}
				
				// Text that is not a whole number makes Long.parseLong throw
				// NumberFormatException; non-long fields pass the value through unchanged.
				return Long.parseLong(value.toString());
			}
			return 0L;
		}
		return value;
	}

	/**
	 * 根据客户端行数据构造选中行，主键值按字段类型转换
	 * @param list
	 * @param state
	 * @param rowKey
	 * @param pkFields
	 * @param map
	 * @return
	 */
	private ListSelectedRow getSelectedRow(List<Object> list, AbstractGrid.GridState state, int rowKey, List<ListField> pkFields, Map<String, Integer> map) {
		Object pkValue = null;
		ListField pkField = null;
		Object queryEntityPrimayKeyValue = null;
		if(getEntityType() instanceof QueryEntityType) {
			//查询实体：优先取编辑实体的主键字段，没有则取第一个主键字段
			pkField = getPkField(pkFields);
			
			Object value = list.get(map.get(pkField.getKey()));
			pkValue = convertPkValue(pkField, value);
			
			// The first key field's value is kept separately as the query entity key, so it can
			// differ from pkValue when the edit entity's key field is not first.
			Object mainEntitykeyValue = list.get(map.get(pkFields.get(0).getKey()));
			queryEntityPrimayKeyValue = convertPkValue(pkFields.get(0), mainEntitykeyValue);
		}else {
			// Other entities always use the first key field; pkValue stays null only if no column
			// was mapped for the main key.
			pkField = pkFields.get(0);
			Integer pkIndex = map.get(PRIMARY_KEY_VALUE);
			if(pkIndex !=null) {
				Object value = list.get(pkIndex);
				pkValue = convertPkValue(pkField, value);
			}
		}
		// Whether the key is a long comes from the chosen key field's property type.
		ListSelectedRow row = new ListSelectedRow(pkValue, pkField.getSrcFieldProp() instanceof LongProp);
		if(getEntityType() instanceof QueryEntityType) {
			row.setQueryEntityPrimayKeyValue(queryEntityPrimayKeyValue);
		}
		
		// Entry and sub-entry keys are read only when their columns were mapped, and each key's
		// entity name is taken from the parent of that key field's property.
		Integer entryPkIndex = map.get(ENTRY_PRIMARY_KEY_VALUE);
		if(entryPkIndex != null) {
			pkField = pkFields.get(1);
			Object value = list.get(entryPkIndex);
			Object newValue = convertPkValue(pkField, value);
			row.setEntryPrimaryKeyValue(newValue);
			row.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
		}
		Integer subEntryPk = map.get(SUB_ENTRY_PRIMARY_KEY_VALUE);
		if(subEntryPk!=null) {
			pkField = pkFields.get(2);
			Object value = list.get(subEntryPk);
			Object newValue = convertPkValue(pkField, value);
			row.setSubEntryPrimaryKeyValue(newValue);
			row.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
		}
		// The descriptive columns are copied as strings only when mapped and non-null; for query
		// entities none are mapped, so they stay unset.
		Integer numberIndex = map.get(NUMBER);
		if(numberIndex !=null && list.get(numberIndex)!=null) {
			row.setNumber(list.get(numberIndex).toString());
		}
		Integer nameIndex = map.get(NAME);
		if(nameIndex !=null&&list.get(nameIndex)!=null) {
			row.setName(list.get(nameIndex).toString());
		}
		
		Integer billNoIndex = map.get(BILL_NO);
		if(billNoIndex!=null&&list.get(billNoIndex)!=null) {
			row.setBillNo(list.get(billNoIndex).toString());
		}
		Integer billStatusIndex = map.get(BILL_STATUS);
		if(billStatusIndex != null&&list.get(billStatusIndex)!=null) {
			row.setBillStatus(list.get(billStatusIndex).toString());
		}
		Integer mainOrgIndex = map.get(MAIN_ORG_ID);
		// The main org id is parsed only when the text passes checkIsNumric, so a non-numeric
		// value leaves it unset instead of throwing.
		if(mainOrgIndex!=null&&list.get(mainOrgIndex)!=null && checkIsNumric(list.get(mainOrgIndex).toString())) {
			row.setMainOrgId(Long.parseLong(list.get(mainOrgIndex).toString()));
		}
		if(getEntityType() instanceof BillEntityType) {
			BillEntityType billDt = (BillEntityType)getEntityType();
			// The bill type column is looked up under its key field role, and its value must parse
			// as a long.
			Integer billTypeIdx = map.get(BILL_TYPE);
			// The bill type id is set only for bill entities that define a bill type.
			if(StringUtils.isNotBlank(billDt.getBillType()) && billTypeIdx!=null) {
				Object value = list.get(billTypeIdx);
				if(value!=null) {
					row.setBillTypeID(Long.parseLong(value.toString()));
				}
			}
		}
		// The row key is the client-side row index given by the caller; the page index comes from
		// the grid state.
		row.setRowKey(rowKey);
		row.setPageIndex(state.getCurrentPageIndex());
		return row;
	}

	/**
	 * Picks the first key field whose entity name equals the query entity's edit entity alias and
	 * falls back to the first key field; for example, with keys of entities a and b and edit alias
	 * b, b's key is used.
	 */
	private ListField getPkField(List<ListField> pkFields) {
		ListField pkField = null;
		QueryEntityType qet = (QueryEntityType)getEntityType();
		String editEntityName = qet.getEditEntityAliasName();
		for(ListField lf:pkFields) {
			if(editEntityName.equals(lf.getEntityName())) {
				pkField = lf;
				break;
			}
		}
		if(pkField == null) {
			pkField = pkFields.get(0);
		}
		return pkField;
	}

	/**
	 * Accepts an optional minus sign, then digits, then an optional point and digits; for example,
	 * "-42" and "100" match while "abc" does not.
	 */
	private boolean checkIsNumric(String str) {
		return str.matches("-?[0-9]+\\.?[0-9]*");
	}

	/**
	 * Builds a ListField for each non-blank cached field name and lets
	 * EntityTypeUtil.getValidPkFields pick the entity's key fields; their order decides which
	 * columns lookupClientReturnCols treats as main, entry and sub-entry keys.
	 */
	private List<ListField> getPkFields() {
		MainEntityType entityType = (MainEntityType)getEntityType();
		List<ListField> listFields = new ArrayList<ListField>(10);
		for(String cachedListField:cachedListFields) {
			if(StringUtils.isBlank(cachedListField)) {
				continue;
			}
			ListField listField = new ListField(cachedListField);
			listField.setFieldName(cachedListField);
			listFields.add(listField);
		}
		
		return EntityTypeUtil.getValidPkFields(entityType, listFields);
	}

	/**
	 * 获取当前页的选中行，数据来自客户端传递的选中行数据
	 * 
	 * @return
	 */
	ListSelectedRowCollection getCurrentPageSelectedRows(){
		// Rows come from the state's selDatas list and are paired by position with the selected
		// row indexes; the loop stops when the indexes run out, so three data rows with two
		// indexes give two selected rows.
		currentPageSelectedRows = new ListSelectedRowCollection();
		AbstractGrid.GridState state = getEntryState();
		List<ListField> pkFields = getPkFields();
		Map<String, Integer> keyFields = lookupClientReturnCols((MainEntityType)getEntityType(), pkFields);
		if(state.get("selDatas")!=null) {
			@SuppressWarnings("unchecked")
			List<Object> listRows = (List<Object>)state.get("selDatas");
			int[] selectdRows = state.getSelectedRows();
			int i = 0;
			for(Object listRow:listRows) {
				if(i >= selectdRows.length) {
					break;
				}
				currentPageSelectedRows.add(getSelectedRow((List<Object>)listRow,state,selectdRows[i++],pkFields,keyFields));
			}
		}
		return currentPageSelectedRows;
	}

	/***
	 * 获取客户端焦点行
	 * @return
	 */
	ListSelectedRow getFocusRow() {
		AbstractGrid.GridState state = getEntryState();
		List<ListField> pkFields = getPkFields();
		Map<String, Integer> keyFields = lookupClientReturnCols((MainEntityType)getEntityType(), pkFields);
		// Returns null when the client sent no rowData; otherwise the one row is built with the
		// state's focus row index as its row key.
		if(state.get("rowData")!=null) {
			@SuppressWarnings("unchecked")
			List<Object> rowadata  = (List<Object>)state.get("rowData");
			return getSelectedRow(rowadata, state, state.getFocusRow(), pkFields,keyFields);
		}
		return null;
	}

	/**
	 * 获取指定数据集选中行
	 * @param rowKeys 指定行的行号
	 * @param rowDatas 指定行的行数据列表
	 */
	ListSelectedRowCollection getRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		AbstractGrid.GridState state = getEntryState();
		List<ListField> pkFields = getPkFields();
		Map<String, Integer> keyFields = lookupClientReturnCols((MainEntityType)getEntityType(), pkFields);
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
		// rowKeys is read by position alongside rowDatas, so it needs at least as many entries;
		// any extra keys are ignored.
		int i=0;
		for(List<Object> rowData:rowDatas) {
			listSelectedRowCollection.add(getSelectedRow(rowData,state,rowKeys.get(i++),pkFields,keyFields));
		}
		return listSelectedRowCollection;
	}
}
