/*
 * Saves a single cell edited inline in a bill list and sends the re-formatted value back to the
 * grid. updateValue reads the edited cell from the client payload and lets SetCellsDataListener
 * handlers cancel it. It then finds the bill, entry or sub-entry row the column belongs to and
 * writes the value there. Next it checks field permissions, takes a mutex on the bill for the
 * modify operation, runs the entity's save operation and releases the lock. After a successful
 * save it refreshes group sums, re-queries the row through the list query to get its display
 * format, and calls setCellsData on the client control.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.events.SetCellsDataEvent;
import kd.bos.list.events.SetCellsDataListener;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationService;
import kd.sdk.annotation.SdkInternal;

/**
 * Holds only the owning BillList, and every step reads list fields, view, model and listeners
 * through it.
 */
class ListRowEditor {
	/**
	 * Callback id of the confirm box shown when field permissions block the edit; the box is
	 * created with BillList as its listener, so the reply is handled there.
	 */
	static final String NO_FIELD_RULE = "noFieldRule";

	/**
	 * Resource project name passed to ResManager for each localized message in this class.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";
	// 列表
	private BillList billList;

	ListRowEditor(BillList billList) {
		this.billList = billList;
	}

	@SdkInternal
	@SuppressWarnings("unchecked")
	void updateValue(Map<String, List<Object>> map) {
		// Only the first element of cellsData is used, and only if it is a map; otherwise valueMap
		// stays empty, fieldKey is null, and the method returns after the listeners and the flex
		// rearrangement have run.
		List<Object> cellsData = map.get("cellsData");
		Map<String, Object> valueMap = new HashMap<>();
		if (cellsData != null && !cellsData.isEmpty() && cellsData.get(0) instanceof Map) {
			valueMap = (Map<String, Object>) cellsData.get(0);
		}
		// key对于就的为列表字段所处实体的属性 如id或fname
		String fieldKey = (String) valueMap.get("k");
		Object v = valueMap.get("v");
		Integer row = (Integer) valueMap.get("r");

		// pks holds the primary keys of the edited row in the order bill, entry, sub-entry; a
		// value that is not a list becomes an empty list, which stops the edit further down.
		List<Object> pks = valueMap.get("pks") instanceof List ? (List<Object>) valueMap.get("pks") : new ArrayList<>();

		// 选择区域
		List<Object> range = valueMap.get("range") instanceof List ? (List<Object>) valueMap.get("range") : new ArrayList<>();
		// 事件回调
		SetCellsDataEvent setCellsDataEvent = new SetCellsDataEvent(fieldKey, v, row, pks);
		// Every listener gets the same event, so later listeners still run after an earlier one
		// cancels; the cancel flag is checked only once all have run.
		for (SetCellsDataListener setCellsDataListener : billList.setCellsDataListeners) {
			setCellsDataListener.setCellsData(setCellsDataEvent);
		}
		if (setCellsDataEvent.isCancel()) {
			return;
		}

		// 前置填补弹性域的支持
		billList.rearrangeAndExetendFlex();

		List<ListField> listFields = billList.getListFields();
		List<ListField> pkFields = EntityTypeUtil.getValidPkFields(billList.getEntityType(), listFields);
		if (StringUtils.isEmpty(fieldKey)) {
			return;
		}
		ListField listField = null;
		for (ListField field : listFields) {
			// Client keys use underscores where list field keys use dots, so a column keyed
			// entry.qty is matched by fieldKey entry_qty.
			if (field.getKey() != null && fieldKey.equals(field.getKey().replace(".", "_"))) {
				listField = field;
				break;
			}
		}

		if (listField == null) {
			BillList.logger.error(("fieldKey not found" + fieldKey));
			return;
		}

		// pks必需为数组并且数组长度等于主main，分录，子分录的数据主键的个数
		if (pks.isEmpty() || pkFields.size() != pks.size()) {
			BillList.logger.error("pks " + pks + " pkFields " + pkFields);
			return;
		}

		String entityId = billList.getEntityId();

		Operations operations = EntityMetadataCache.getDataEntityOperations(entityId);
		// Without a save operation configured for the entity the edit cannot be persisted, so it
		// is dropped without any message.
		if (operations == null || StringUtils.isBlank(operations.getSave())) {
			return;
		}

		// The bill is always loaded by the first key, even when the edited column lives in an
		// entry or sub-entry.
		Object pkVal = billList.billListSelection.convertPkValue(pkFields.get(0), pks.get(0));
		DynamicObject dataEntity = BusinessDataReader.loadSingle(pkVal, billList.getEntityType());
		DynamicObject dynamicObject = this.getTargetObj(listField, dataEntity, pks);
		if (dynamicObject == null) {
			return;
		}

		// The target is either dataEntity or a row from one of its collections, so saving
		// dataEntity below carries this change.
		dynamicObject.set(fieldKey, v);

		OperationResult operationResult;
		String opKey = null;
		boolean isMutexLocked = false;
		// A return inside this block still passes through finally, and isMutexLocked is true only
		// after the lock was acquired, so a lock that was not taken is never released.
		try {
			long userId = Long.parseLong(RequestContext.get().getUserId());
			String entityNumber = billList.getListModel().getDataEntityType().getName();
			String bizAppId = ShowFormHelper.getBizAppId(billList.getView().getFormShowParameter());
			PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
			// 获取字段属性控制
			FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, bizAppId, entityNumber);
			if (fieldControlRules != null) {
				FieldControlRule frule = ListPermissionService.getFieldControlRule(fieldControlRules);
				// A field that has become unreadable or unwritable ends the edit before any
				// locking or saving; the user only gets a confirm box whose reply comes back under
				// NO_FIELD_RULE.
				if (frule.getCanNotReadFields().contains(fieldKey)
						|| frule.getCanNotWriteFields().contains(fieldKey)) {
					ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(NO_FIELD_RULE, billList);
					Map<Integer, String> btnNameMaps = new HashMap<>();
					btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
							ResManager.loadKDString("我知道了", "BillList_11", BOS_FORM_CORE));
					MessageBoxOptions options = MessageBoxOptions.OK;
					String msg = ResManager.loadKDString("您的权限已发生变更，无法继续操作，将为您刷新页面。", "BillList_12",
							BOS_FORM_CORE);
					billList.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
					return;
				}
			}
			// The lock is keyed by the bill key and the modify operation key, so when it cannot be
			// acquired the failure text is shown as an error and nothing is saved; if the entity
			// has no modify operation, the save runs without a lock.
			FormOperate formOperate = FormMetadataCache.getFormOperation(entityId, "modify");
			if (formOperate != null) {
				StringBuilder failInfo = new StringBuilder();
				opKey = formOperate.getOperateKey();
				MutexLockInfo lockInfo = new MutexLockInfo(String.valueOf(pkVal), null, null, billList.getEntityId(),
						opKey, true, "default");
				isMutexLocked = MutexHelper.require(billList.getView(), lockInfo, failInfo);
				if (isMutexLocked) {
					// 加锁成功,才能继续往下走
				} else {
					billList.getView().showErrorNotification(failInfo.toString());
					return;
				}
			}
			OperationService operationService = ServiceFactory.getService("OperationService");
			// The save runs on the whole bill, not only the edited row, and its result comes back
			// as a serialized string.
			String str = operationService.invokeOperation(operations.getSave(), new DynamicObject[] { dataEntity},
					OperateOption.create());
			operationResult = (OperationResult) DataEntitySerializer.deSerializerFromString(str,
					OrmUtils.getDataEntityType(OperationResult.class));
		} finally {
			if (isMutexLocked) {
				MutexHelper.release(entityId, opKey, String.valueOf(pkVal));
			}
		}

		if (operationResult != null) {
			if (operationResult.isSuccess()) {
				// Cached group sums are cleared before getSumData, so the totals are recomputed
				// with the saved value.
				billList.clearCachedSumData(billList.getShowGroupSumFields(listFields));
				billList.getSumData();
				billList.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "BillList_10", BOS_FORM_CORE));
			} else {
				billList.getView().showOperationResult(operationResult);
			}
		}

		// No cell refresh is sent when the save returned no result or saved no key.
		if (operationResult == null || operationResult.getSuccessPkIds().isEmpty()) {
			return;
		}

		ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();

		// The selected row is rebuilt from the same pks for the list query below; the second
		// argument records whether the bill key field is a long.
		ListSelectedRow listRow = new ListSelectedRow(pkVal, pkFields.get(0).getSrcFieldProp() instanceof LongProp);
		// Entry and sub-entry keys are added only when the list has that many key fields. For
		// example, three pk fields give bill, entry and sub-entry keys, and each entity key is
		// taken from its key field's parent entity.
		if (pkFields.size() > 1) {
			ListField pkField = pkFields.get(1);
			Object newValue = billList.billListSelection.convertPkValue(pkField, pks.get(1));
			listRow.setEntryPrimaryKeyValue(newValue);
			listRow.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
		}
		if (pkFields.size() > 2) {
			ListField pkField = pkFields.get(2);
			Object newValue = billList.billListSelection.convertPkValue(pkField, pks.get(2));
			listRow.setSubEntryPrimaryKeyValue(newValue);
			listRow.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
		}

		listRowColl.add(listRow);
		DynamicObject queryObj4Format = queryObj4Format(listField, pkFields, listRowColl);
		// The formatted column value is preferred, and the raw property value is the fallback when
		// formatting yields null; both are null when the re-query returns no row.
		Object formatValue = null;
		if (queryObj4Format != null) {
			formatValue = getFormatValue(listField, queryObj4Format);
		}
		Object value = queryObj4Format != null ? listField.getFieldProp().getValueFast(queryObj4Format) : null;
		Map<String, Object> data = new HashMap<>(6);
		List<Map<String, Object>> cells = new ArrayList<>(3);
		Map<String, Object> tmp = new HashMap<>(6);
		tmp.put("v", formatValue != null ? formatValue : value);
		tmp.put("k", fieldKey);
		tmp.put("r", row);
		// range is echoed back only when the client sent a non-empty selection range.
		if (range.size() > 0) {
			tmp.put("range", range);
		}
		cells.add(tmp);
		data.put("cells", cells);
		IClientViewProxy clientViewProxy = (IClientViewProxy) billList.getView().getService(IClientViewProxy.class);
		// The client control named by the list key receives one cell holding the new display value
		// for row r.
		clientViewProxy.invokeControlMethod(billList.getKey(), "setCellsData", new Object[] { data });
	}

	/**
	 * Returns the object that holds the field. That is the bill itself for a field with no source
	 * property or a header field, the entry row whose key string equals pks[1], or, for a
	 * sub-entry field, the matching row under that entry. It returns null when the entry row is
	 * not found. Keys are compared as strings, so an entry key of 5 matches 5 and "5".
	 */
	private DynamicObject getTargetObj(ListField listField, DynamicObject dataEntity, List<Object> pks) {
		IDataEntityProperty srcFieldProp = listField.getSrcFieldProp();
		if (srcFieldProp == null) {
			return dataEntity;
		}
		if (srcFieldProp.getParent() instanceof EntryType) {
			boolean isSubEntry = srcFieldProp.getParent() instanceof SubEntryType;
			DynamicObject entryObj = null;
			// A sub-entry's rows live under its enclosing entry, so the entry key for a sub-entry
			// field is the grandparent's name.
			String entryKey = isSubEntry ? srcFieldProp.getParent().getParent().getName()
					: srcFieldProp.getParent().getName();
			for (DynamicObject rowObj : dataEntity.getDynamicObjectCollection(entryKey)) {
				// The loop has no break, so when several rows share the key string the last one is
				// chosen.
				if (pks.size() > 1 && String.valueOf(pks.get(1)).equals(String.valueOf(rowObj.getPkValue()))) {
					entryObj = rowObj;
				}
			}
			// A plain entry field returns the matched row here, and a sub-entry field whose entry
			// row is missing also returns null.
			if (!isSubEntry || entryObj == null) {
				return entryObj;
			}
			for (DynamicObject subRowObj : entryObj.getDynamicObjectCollection(srcFieldProp.getParent().getName())) {
				if (pks.size() > 2 && String.valueOf(pks.get(2)).equals(String.valueOf(subRowObj.getPkValue()))) {
					return subRowObj;
				}
			}
		}
		// Reached for header fields, and also for a sub-entry field when no sub-entry row matches
		// pks[2], in which case the bill itself is returned.
		return dataEntity;
	}

	/**
	 * Re-reads the saved row through the list's own query and returns its first row, or null when
	 * nothing comes back.
	 */
	private DynamicObject queryObj4Format(ListField listField, List<ListField> pkFields,
			ListSelectedRowCollection listRowColl) {
		List<ListField> listFields = new ArrayList<>(4);
		listFields.add(listField);
		// 注入一个依赖特性的字段
		if (listField.getSrcFieldProp() instanceof AmountProp) {
			AmountProp amountProp = (AmountProp) listField.getSrcFieldProp();
			String controlPropName = amountProp.getControlPropName();
			for (ListField field : billList.getListFields()) {
				if (field != null && StringUtils.equals(controlPropName, field.getKey())) {
					listFields.add(field);
					break;
				}
			}
		}

		List<ListField> listFieldList = new ArrayList<>();
		// Key fields go first, followed by the edited field and any dependent field.
		listFieldList.addAll(pkFields);
		listFieldList.addAll(listFields);

		QueryResult queryResult = billList.getQueryResult(listFieldList, listRowColl, false, billList.generalFilterParameter(), true, false);
		DynamicObjectCollection coll = queryResult.getCollection();
		if (coll != null && coll.size() > 0) {
			return coll.get(0);
		}
		return null;
	}

	/**
	 * Formats the value as the list column would show it, using the column description for the
	 * query's return entity type, the list user options, the material precision flag and the
	 * current user's format. Any exception is logged and yields null, so the caller falls back to
	 * the raw value.
	 */
	private Object getFormatValue(ListField listField, DynamicObject item) {
		String mainOrg = ((MainEntityType) billList.getEntityType()).getMainOrg();
		try {
			if (billList.getListModel().getProvider() == null
					|| billList.getListModel().getProvider().getQueryBuilder() == null) {
				return null;
			}
			AbstractColumnDesc desc = listField.getColumnDesc(
					billList.getListModel().getProvider().getQueryBuilder().getReturnEntityType(), mainOrg, false);
			desc.setListUserOption(billList.listUserOption);
			Map<String, Object> sysParams = new HashMap<>();
			sysParams.put("ismaterialprecisionenable", FmtInfoUtils.applyMaterialPrecision());
			FormatObject format = null;
			// The user-format method is invoked reflectively as a static method when it is
			// available; otherwise the format stays null.
			if (BillList.InteServiceHelper_getUserFormat != null) {
				format = (FormatObject) BillList.InteServiceHelper_getUserFormat.invoke(null,
						RequestContext.get().getCurrUserId());
			}
			desc.setUserFormat(format);
			desc.setFormatParams(sysParams);
			return desc.getValue(item);
		} catch (Exception e) {
			BillList.logger.error("getUserFormat error", e);
		}
		return null;
	}
}
