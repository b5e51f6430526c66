/*
 * Carries a free-text query together with a description of one entity and its filterable fields,
 * to be analysed into filter conditions. The outer object holds the text and the entity.
 * EntityMeta holds the entity's identifier, name and field list, and each FieldBean describes one
 * field with its caption, type, selectable items and compare types. All classes are plain mutable
 * beans with no validation, so callers must fill them before sending.
 */
package kd.bos.filter.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 自然语言查询的请求：要分析的实体及其可过滤字段的描述。
 */
public class NlpAnalysisHttpRequest {

	/**
	 * Raw query text as given; nothing here trims or checks it.
	 */
	private String content;

	private EntityMeta entityMeta;

	/**
	 * 用户输入的查询语句
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public EntityMeta getEntityMeta() {
		return entityMeta;
	}

	public void setEntityMeta(EntityMeta entityMeta) {
		this.entityMeta = entityMeta;
	}

	/**
	 * 实体描述：标识、名称和字段。
	 */
	public static class EntityMeta {

		private String fieldCaption;

		private String name;

		/**
		 * Starts as an empty list, so a fresh EntityMeta never returns null from getField;
		 * setField can still replace it with null.
		 */
		private List<FieldBean> field = new ArrayList<>();

		/**
		 * 实体标识
		 */
		public String getFieldCaption() {
			return fieldCaption;
		}

		public void setFieldCaption(String fieldCaption) {
			this.fieldCaption = fieldCaption;
		}

		/**
		 * 实体（表单）名称
		 */
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<FieldBean> getField() {
			return field;
		}

		public void setField(List<FieldBean> field) {
			this.field = field;
		}

		/**
		 * 一个可过滤字段：字段名、标题、类型（基础资料为其实体标识）、下拉项和比较符。
		 */
		public static class FieldBean {

			private String fieldName;

			private LocaleString fieldCaption;

			private String type;

			/**
			 * The element types of items and compareTypes are left open (List<?>), so the bean
			 * does not constrain what each entry holds.
			 */
			private List<?> items;

			private List<?> compareTypes;

			public FieldBean() {
			}

			public FieldBean(String fieldName, LocaleString fieldCaption, String type, List<?> items, List<?> compareTypes) {
				this.fieldName = fieldName;
				this.fieldCaption = fieldCaption;
				this.type = type;
				this.items = items;
				this.compareTypes = compareTypes;
			}

			public String getFieldName() {
				return fieldName;
			}

			public void setFieldName(String fieldName) {
				this.fieldName = fieldName;
			}

			public LocaleString getFieldCaption() {
				return fieldCaption;
			}

			public void setFieldCaption(LocaleString fieldCaption) {
				this.fieldCaption = fieldCaption;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public List<?> getItems() {
				return items;
			}

			public void setItems(List<?> items) {
				this.items = items;
			}

			/**
			 * 比较符；不需要时为null
			 */
			public List<?> getCompareTypes() {
				return compareTypes;
			}

			public void setCompareTypes(List<?> compareTypes) {
				this.compareTypes = compareTypes;
			}
		}
	}
}
