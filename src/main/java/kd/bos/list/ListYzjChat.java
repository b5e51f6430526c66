/*
 * Opens a chat with the user stored in the focused list cell. chat finds the list field that
 * matches the focused field and requires a selected row with a primary key and a user-typed field.
 * It lets chat listeners cancel, then loads the bill and reads the user from the header or from
 * the entry or sub-entry row named by the selection. The user's key goes to startYzjChat, which
 * looks up the user's open id and adds the chatToYZJ_PC client action carrying it.
 */
package kd.bos.list;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.list.events.ChatEvent;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

class ListYzjChat {
	private static final String BOS_FORM_CORE = "bos-form-core";
	private BillList billList;

	ListYzjChat(BillList billList) {
		this.billList = billList;
	}

	@SuppressWarnings("unchecked")
	void chat(ListSelectedRow currentListSelectedRow) {
		String field = billList.getEntryState().getFocusField();
		String fieldKey = null;
		IDataEntityProperty userProp = null;

		List<ListField> listFields = billList.getListFields();
		for (ListField listField : listFields) {
			// Matching ignores case and treats dots in the list key as underscores, so focus field
			// ENTRY_CREATOR matches entry.creator; with no match userProp stays null and the
			// request is ignored below.
			if (listField.getKey().replace(".", "_").equalsIgnoreCase(field)) {
				userProp = listField.getSrcFieldProp();
				fieldKey = listField.getListFieldKey();
				break;
			}
		}

		if (currentListSelectedRow == null || currentListSelectedRow.getPrimaryKeyValue() == null
				|| !(userProp instanceof UserProp)) {
			return;
		}
		ChatEvent chatEvent = new ChatEvent(billList, currentListSelectedRow, fieldKey);

		// All listeners run before the cancel flag is checked.
		for (Consumer<ChatEvent> chatListener : billList.chatListeners) {
			chatListener.accept(chatEvent);
		}
		if (chatEvent.isCancel()) {
			return;
		}
		// The whole bill is loaded by its primary key, and entry rows are found inside it.
		DynamicObject rowData = (DynamicObject) this.billList.getModel().loadReferenceData(
				this.billList.getEntityType(),
				currentListSelectedRow.getPrimaryKeyValue());
		Object value = null;
		if (userProp.getParent() instanceof EntryType) {
			value = this.getEntryUserPropValue(userProp, currentListSelectedRow, rowData);
		} else {
			// The user property holds the referenced user object and only its primary key is
			// passed on; a null user leaves value null, so no chat starts.
			Object userValue = (value = userProp.getValue(rowData));
			if (userValue != null) {
				value = ((UserProp) userProp).getDynamicComplexPropertyType().getPrimaryKey().getValue(userValue);
			}
		}

		if (value != null) {
			this.startYzjChat(value);
		}
	}

	private Object getEntryUserPropValue(IDataEntityProperty userProp, ListSelectedRow currentListSelectedRow,
			DynamicObject rowData) {
		DynamicObject dynamicObject = null;
		Object pkValue;
		// A sub-entry field is matched on the selection's sub-entry key, and any other entry field
		// on its entry key.
		if (userProp.getParent() instanceof SubEntryType) {
			pkValue = currentListSelectedRow.getSubEntryPrimaryKeyValue();
		} else {
			pkValue = currentListSelectedRow.getEntryPrimaryKeyValue();
		}
		// The row collection is read through the entity type's property named after the field's
		// parent entity.
		EntryProp entryProp = (EntryProp) this.billList.getEntityType().getProperty(userProp.getParent().getName());
		DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) entryProp.getValue(rowData);
		Iterator<DynamicObject> iterator = dynamicObjectCollection.iterator();

		while (iterator.hasNext()) {
			DynamicObject entryRowData = iterator.next();
			Object entryPkValue = userProp.getParent().getPrimaryKey().getValue(entryRowData);
			// Keys are compared as case-insensitive strings, e.g. 1024 matches "1024".
			if (pkValue.toString().equalsIgnoreCase(entryPkValue.toString())) {
				dynamicObject = entryRowData;
				break;
			}
		}

		if (dynamicObject == null) {
			return null;
		}

		Object value = userProp.getValue(dynamicObject);
		if (value != null) {
			value = ((UserProp) userProp).getDynamicComplexPropertyType().getPrimaryKey().getValue(value);
			return value;
		}
		return null;
	}

	/**
	 * Looks up the user's open id by key. A missing user shows a tip, a blank open id does
	 * nothing, and only a non-blank one produces the client action; any exception, including one
	 * from the query, is rethrown as a KDException carrying its message.
	 */
	private void startYzjChat(Object userId) {
		try {
			ORM orm = ORM.create();
			QFilter f1 = new QFilter("id", "=", userId);
			QFilter[] filters = new QFilter[] { f1 };
			DynamicObjectCollection docUser = orm.query("bos_user", "id,name,useropenid", filters, "id asc");
			if (docUser == null || docUser.isEmpty()) {
				billList.getView()
						.showTipNotification(ResManager.loadKDString("用户数据不存在。", "BillList_5", BOS_FORM_CORE));
				return;
			}
			String openId = ((DynamicObject) docUser.get(0)).getString("useropenid");
			if (StringUtils.isBlank(openId)) {
				return;
			}
			Map<String, Object> mData = new HashMap<>();
			mData.put("oid", openId);
			IClientViewProxy clientViewProxy = (IClientViewProxy) billList.getView().getService(IClientViewProxy.class);
			clientViewProxy.addAction("chatToYZJ_PC", mData);
		} catch (Exception ex) {
			throw new KDException(ex, BosErrorCode.render,
					new Object[] { String.format(ResManager.loadKDString("调用云之家聊天群组失败。%s", "BillList_6",
							BOS_FORM_CORE), ex.getMessage()) });
		}
	}
}
