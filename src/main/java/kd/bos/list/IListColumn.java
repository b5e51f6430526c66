/*
 * Contract for one grid column. It extends the personalization config with placement, width, order
 * and context, plus the two outputs a list needs: the client column definition from createColumn
 * and the query fields from addFieldSet. The shown implementations use addFieldSet on a shared map
 * keyed by field key, so one column can reuse or decorate entries that other columns added.
 */
package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.container.Container;

/**
 * 列表列：生成发给前端的列定义，并登记列表查询要取的字段。
 */
public interface IListColumn extends IListColumnConfig {

	void setListFieldKey(String listFieldKey);

	SeqColumnType getSeqColType();

	/**
	 * 字段别名为空时是否仍允许排序、过滤
	 */
	boolean isBlankFieldCanOrderAndFilter();

	/**
	 * Display order; ListColumnGroupConfigUtil overwrites it with a user's saved "seq" setting
	 * when one exists.
	 */
	int getSeq();

	void setSeq(int seq);

	void setWidth(LocaleString width);

	LocaleString getWidth();

	void setHeaderField(boolean headerField);

	/**
	 * 字段所在实体（单据或分录）的标识
	 */
	String getEntityName();

	void setEntityName(String entityName);

	/**
	 * 所在容器（列表表格或列分组）的标识
	 */
	String getParentViewKey();

	void setParentViewKey(String parentViewKey);

	/**
	 * ListFieldControlParser checks whether the parent is a ListGridView and uses it to reach the
	 * bill list's entity.
	 */
	Container getParent();

	void setParent(Container parent);

	ListColumnContext getContext();

	void setContext(ListColumnContext context);

	void setBlackFields(List<String> blackFields);

	/**
	 * 在当前界面（列表或F7列表）下是否隐藏本列
	 */
	boolean isListColumnHidden(EntityType entityType, boolean isListShowParameter, boolean isLookUp);

	/**
	 * 发给前端的列定义
	 */
	Map<String, Object> createColumn(MainEntityType entityType);

	/**
	 * 把本列要查询的字段登记到 fieldSet（按列字段标识）
	 */
	void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp);
}
