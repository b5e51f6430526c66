/*
 * Builds a list column for a flex field which, when expanded, shows one child column per flex
 * dimension. extendFlexFields turns each dimension that the source FlexProp registers into a
 * ListFlexDimension and a matching FilterField, all held in one ExtendedFlexDimensions. A
 * decorator can instead hand over an existing ExtendedFlexDimensions through
 * setExtendedFlexDimensions. createColumn then nests these as ordered children, and addFieldSet
 * links the column's ListField to the base data key field that controls it. Whenever expand is
 * true, extendedFlexDimensions must be set before createColumn or getListColumnConfigMap runs, and
 * getListColumnConfigList reads it on every call.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.container.Container;
import kd.bos.utils.SortUtil;

public class FlexListColumn extends ListColumn implements IListColumnGroupConfig {

	/**
	 * Entity type that dimension FilterFields are created on. Each dimension callback replaces it
	 * with the callback's entity type; otherwise it is built lazily.
	 */
	private MainEntityType dataEntityType;
	private boolean expand;
	private ExtendedFlexDimensions extendedFlexDimensions;

	@SimplePropertyAttribute(name = "Expand")
	public boolean isExpand() {
		return this.expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	private void createEntityType() {
		this.dataEntityType = new MainEntityType();
		this.dataEntityType.setName("FlexListColumn_" + getKey());
	}

	/**
	 * Creates an empty MainEntityType named "FlexListColumn_" plus the key on first use, and
	 * reuses it afterwards.
	 */
	private MainEntityType getEntityType() {
		if (this.dataEntityType == null) {
			createEntityType();
		}
		return this.dataEntityType;
	}

	/**
	 * Shares the given dimensions instead of rebuilding them, and pushes this column's user column
	 * settings into every dimension config so their visibility and order follow this column.
	 */
	void setExtendedFlexDimensions(ExtendedFlexDimensions extendedFlexDimensions) {
		this.extendedFlexDimensions = extendedFlexDimensions;
		for (IListColumnConfig listColumnConfig : extendedFlexDimensions.getFlexPropList()) {
			listColumnConfig.setUserConfigColumnSettings(getUserConfigColumnSettings());
		}
	}

	ExtendedFlexDimensions getExtendedFlexDimensions() {
		return this.extendedFlexDimensions;
	}

	/**
	 * Returns without change when the column is not expanded, or when the list field key does not
	 * resolve to a FlexProp with a base property key. In those cases extendedFlexDimensions keeps
	 * its earlier value. Otherwise a fresh set replaces any earlier one.
	 */
	void extendFlexFields(EntityType entityType) {
		if (!expand) {
			return;
		}
		FlexProp flexProp = null;
		FilterField filterField = FilterField.create((MainEntityType) entityType, getListFieldKey());
		if ((filterField != null) && ((filterField.getSrcFieldProp() instanceof FlexProp))) {
			flexProp = (FlexProp) filterField.getSrcFieldProp();
		}
		if ((flexProp == null) || (StringUtils.isBlank(flexProp.getBasePropertyKey()))) {
			return;
		}

		this.extendedFlexDimensions = new ExtendedFlexDimensions(getListFieldKey());
		// The callback handles one registered dimension at a time. A base data dimension adds a
		// "basedata" column only when that base data type has a name property. For example,
		// dimension d1 with base prop material and name property name gives "d1.material.name".
		// Any other dimension gives "d1.value" of type "text".
		this.extendedFlexDimensions.setRegisterPropertyListeners(flexProp.extendFlexProperties(
				entityType.getName() + "_" + getKey(),
				registerFlexPropertyArgs -> {
					// Taking the callback's entity type means that the FilterField in
					// createListFlexDimension is built where the extended dimension properties
					// exist.
					dataEntityType = registerFlexPropertyArgs.getEntityType();
					if (registerFlexPropertyArgs.getBaseProp() != null) {
						BasedataEntityType type = (BasedataEntityType) registerFlexPropertyArgs.getBaseProp()
								.getComplexType();
						if (StringUtils.isNotEmpty(type.getNameProperty())) {
							String name = String.format("%s.%s.%s",
									registerFlexPropertyArgs.getDimensionProp().getName(),
									registerFlexPropertyArgs.getBaseProp().getName(),
									type.getNameProperty());
							LocaleString displayName = new LocaleString(
									String.format(
											ResManager.loadKDString("%s.名称", "FlexSchemeFilterColumn_1",
													"bos-form-core", new Object[0]),
											new Object[] { registerFlexPropertyArgs.getBaseProp().getDisplayName() }));
							createListFlexDimension(getEntityName(), registerFlexPropertyArgs.getDataEntityProperty(),
									name, displayName, "basedata");
						}
					} else {
						String name = String.format("%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(),
								"value");
						LocaleString displayName = registerFlexPropertyArgs.getDimensionProp().getDisplayName();
						createListFlexDimension(getEntityName(), registerFlexPropertyArgs.getDataEntityProperty(), name,
								displayName, "text");
					}
				}));
	}

	/**
	 * Appends the dimension to the shared list and registers its FilterField under the field name,
	 * so createColumns can pass these filter fields on to each child column.
	 */
	private void createListFlexDimension(String entryEntity, IDataEntityProperty dataEntityProperty, String name, LocaleString displayName, String type) {
		ListFlexDimension listFlexDimension = new ListFlexDimension(dataEntityProperty.getName(), name, entryEntity, displayName, type);
		this.extendedFlexDimensions.getFlexPropList().add(listFlexDimension);
		FilterField filterField = FilterField.create(getEntityType(), name);
		this.extendedFlexDimensions.getFilterFields().put(filterField.getFieldName(), filterField);
	}

	/**
	 * Once the base fields are added, a flex field on an entry returns early when detail entries
	 * are excluded. Otherwise, for a flex prop with a base property key, the base data primary key
	 * field, such as "material.id", becomes the control field of this column's ListField.
	 */
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp) {
		super.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);

		FlexProp flexProp = (FlexProp) this.srcFieldProp;
		if ((withoutDetailEntry) && (this.srcFieldProp != null) && ((this.srcFieldProp.getParent() instanceof EntryType))) {
			return;
		}

		if ((flexProp != null) && (StringUtils.isNotBlank(flexProp.getBasePropertyKey()))) {
			BasedataProp basedataProp = (BasedataProp) entityType.findProperty(flexProp.getBasePropertyKey());
			String baseDataFieldId = String.format("%s.%s", new Object[]{flexProp.getBasePropertyKey(), basedataProp.getComplexType().getPrimaryKey().getName()});
			FilterField filterField = FilterField.create((MainEntityType) entityType, flexProp.getBasePropertyKey());
			if (filterField != null) {
				// An existing field under the same key is reused rather than replaced, so a field
				// already added by another column keeps its settings.
				if (!fieldSet.containsKey(baseDataFieldId)) {
					ListField field = new ListField(baseDataFieldId);
					field.setFieldName(filterField.getFullFieldName());
					field.setEntityName(filterField.getEntityKey());
					field.setSrcFieldProp(filterField.getSrcFieldProp());
					fieldSet.put(field.getKey(), field);
				}
				ListField controlListField = fieldSet.get(baseDataFieldId);
				ListField listField = fieldSet.get(getFieldKey());
				listField.setControlField(controlListField);
			}
		}
	}

	/**
	 * Builds the child column maps for the dimensions. Compare types come from the BillList
	 * context when the parent is a ListGridView, from the group when it is a ListColumnGroup, and
	 * are otherwise empty. The order comes from the user's saved item keys when there are any, and
	 * otherwise from the first 20 design keys.
	 */
	private List<Object> createColumns(MainEntityType entityType, Map<String, FilterField> filterFields) {
		List<Object> cols = new ArrayList(10);
		Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap(16);
		Container container = getParent();
		if ((container instanceof ListGridView)) {
			BillList billList = ((ListGridView) container).getParent();
			fieldCompareTypeMap = billList.getContext().getFieldCompareTypeMap();
		} else if ((container instanceof ListColumnGroup)) {
			fieldCompareTypeMap = ((ListColumnGroup) container).getFieldCompareTypeMap();
		}
		Map<String, Object> childItemSetting = ListColumnGroupConfigUtil.getChildItemSetting(new ArrayList(10), getUserConfigColumnSettings());

		List<String> designListColumnKeys = new ArrayList(10);
		List<String> userListColumnKeys = new ArrayList(10);

		List<Map<String, Object>> items = null;
		if (getUserConfigColumnSettings() != null) {
			items = (List) getUserConfigColumnSettings().get("items");
		}
		if (items != null) {
			for (Map<String, Object> item : items) {
				userListColumnKeys.add(item.get("listFieldKey").toString());
			}
		}

		// only the first 20 dimensions are shown by default
		int i = 0;
		List<ListFlexDimension> listFlexDimensions = new ArrayList(20);
		for (IListColumnConfig listFlexDimension : this.extendedFlexDimensions.getFlexPropList()) {
			if (i < 20) {
				designListColumnKeys.add(listFlexDimension.getListFieldKey());
			}
			i++;
		}
		// When there are no saved items, the design keys decide both which dimensions appear and
		// their order.
		List<String> sortListColumnKeys = SortUtil.sortListByKeys(userListColumnKeys, userListColumnKeys.isEmpty() ? designListColumnKeys : userListColumnKeys);

		for (IListColumnConfig listColumnConfig : this.extendedFlexDimensions.getFlexPropList()) {
			if ((listColumnConfig instanceof ListFlexDimension)) {
				ListFlexDimension listFlexDimension = (ListFlexDimension) listColumnConfig;
				if (sortListColumnKeys.contains(listColumnConfig.getListFieldKey())) {
					listFlexDimensions.add(listFlexDimension);
					listFlexDimension.setSeq(sortListColumnKeys.indexOf(listFlexDimension.getListFieldKey()));
				} else {
					// A dimension missing from the ordering gets seq -1 and is left out of the
					// children.
					listFlexDimension.setSeq(-1);
				}
			}
		}
		// Orders the kept dimensions by their position in the key list. For example, keys [b, a]
		// put dimension b first.
		Collections.sort(listFlexDimensions, (o1, o2) -> Integer.compare(o1.getSeq(), o2.getSeq()));

		for (IListColumnConfig listFlexDimension : listFlexDimensions) {
			ListColumnGroupConfigUtil.setListColumnGroupSetting(childItemSetting, listFlexDimension);
			cols.add(((ListFlexDimension) listFlexDimension).createColumn(entityType, filterFields, isColumnFilter(), fieldCompareTypeMap));
		}
		return cols;
	}

	/**
	 * Turns off sorting and filtering on the parent header itself. When expanded, each dimension
	 * child column carries its own filter field.
	 */
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> ctl = super.createColumn(entityType);
		ctl.put("sort", Boolean.valueOf(false));
		ctl.put("filter", Boolean.valueOf(false));
		if (this.expand) {
			ctl.put("children", createColumns(entityType, this.extendedFlexDimensions.getFilterFields()));
		}
		return ctl;
	}

	/**
	 * Sets visibility in place on the shared list, so every column that shares this
	 * ExtendedFlexDimensions sees the change.
	 */
	public List<IListColumnConfig> getListColumnConfigList() {
		List<IListColumnConfig> flexPropList = this.extendedFlexDimensions.getFlexPropList();
		// dimensions beyond the first 20 are hidden
		for (int i = 0; i < flexPropList.size(); i++) {
			if (i >= 20) {
				flexPropList.get(i).setVisible(0);
			}
		}
		return flexPropList;
	}

	/**
	 * Uses the group-shaped config when expanded and the plain column config otherwise. Both then
	 * go through hideBackFields.
	 */
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		Map<String, Object> listColumnConfigMap;
		if (this.expand) {
			listColumnConfigMap = IListColumnGroupConfig.super.getListColumnConfigMap(entityType);
		} else {
			listColumnConfigMap = super.getListColumnConfigMap(entityType);
		}
		hideBackFields(entityType, listColumnConfigMap);
		return listColumnConfigMap;
	}

	public Map<String, Object> getFactoryConfigColumnSetting() {
		if (this.expand) {
			return IListColumnGroupConfig.super.getFactoryConfigColumnSetting();
		}
		return super.getFactoryConfigColumnSetting();
	}
}
