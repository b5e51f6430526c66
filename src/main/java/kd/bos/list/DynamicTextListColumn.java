/*
 * Column whose text is built from a template over several other list fields. addFieldSet resolves
 * each referenced key against the main entity. It reuses the ListField another column already
 * registered under that key, or registers a new one. It then registers a DynamicTextListField
 * under this column's own key, holding those fields in listFieldMetas order. The field key is the
 * column key itself.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;

/**
 * 动态文本列：按模板把几个列表字段的值拼成一列文本。
 */
public class DynamicTextListColumn extends AbstractListColumn {

	private List<ListFieldMeta> listFieldMetas = new ArrayList<>();
	/**
	 * Never null, because the setter turns null into an empty string.
	 */
	private String template = "";

	/**
	 * 引用的列表字段
	 */
	@CollectionPropertyAttribute(name = "ListFieldMetas", collectionItemPropertyType = ListFieldMeta.class)
	public List<ListFieldMeta> getListFieldMetas() {
		return listFieldMetas;
	}

	/**
	 * 文本模板，字段以 {字段标识} 引用
	 */
	@SimplePropertyAttribute(name = "Template")
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template == null ? "" : template;
	}

	@Override
	protected String getFieldKey() {
		return getKey();
	}

	@Override
	protected String getBizType() {
		return "dynamicText";
	}

	/**
	 * 登记引用的字段（实体上找不到的跳过），本列以自己的标识登记为动态文本字段
	 */
	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp) {
		List<ListField> listFields = new ArrayList<>(listFieldMetas.size());
		for (ListFieldMeta listFieldMeta : listFieldMetas) {
			// The cast requires the entity passed in to be a MainEntityType. Keys the entity
			// cannot resolve are dropped from the template's field list.
			FilterField filterField = FilterField.create((MainEntityType) entityType, listFieldMeta.getKey());
			if (filterField == null) {
				continue;
			}
			// Reusing an existing entry keeps one ListField per key, so a field shown both on its
			// own and inside the template is queried once.
			ListField listField = fieldSet.get(listFieldMeta.getKey());
			if (listField == null) {
				listField = new ListField(listFieldMeta.getKey());
				listField.setFieldName(filterField.getFullFieldName());
				listField.setEntityName(filterField.getEntityKey());
				listField.setSrcFieldProp(filterField.getSrcFieldProp());
				fieldSet.put(listFieldMeta.getKey(), listField);
			}
			listFields.add(listField);
		}
		// Set before registering, so the column counts as a header-field column of the main entity
		// whichever entities its referenced fields live on.
		setHeaderField(true);
		setEntityName(entityType.getName());
		fieldSet.put(getKey(), new DynamicTextListField(getKey(), listFields, template));
	}
}
