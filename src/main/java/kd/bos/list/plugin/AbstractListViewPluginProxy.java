/*
 * Base for the proxy that passes list, grouping tree and filter panel events on to list plugins.
 * It extends the form plugin proxy and adds one abstract fire method per event kind. The concrete
 * proxy decides how each event reaches the plugins. Each fire method receives the event object the
 * caller built, so changes plugins make to it are visible to the caller afterwards. The class also
 * widens the plugin-base check, so AbstractTreeListPlugin counts as a base type alongside those
 * the form proxy already recognizes.
 */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.filter.events.ExpandEvent;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedEvent;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.IndexModeSetEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.MultiFieldsSortEvent;

/**
 * 列表插件代理基类：列表、分组树和过滤面板通过它把事件发给列表插件。哪些插件收到某个事件由具体代理决定。
 */
public abstract class AbstractListViewPluginProxy extends FormViewPluginProxy {

	/**
	 * 除表单插件基类外，树形列表插件基类的方法也只是空的默认实现，插件未覆盖时不调用。
	 */
	@Override
	protected boolean isPlugInBase(Class<?> type) {
		// This is an identity comparison, so only AbstractTreeListPlugin itself matches here, not
		// its subclasses. A class that derives from it is judged only by the inherited check, and
		// any type the form proxy already recognizes still returns true.
		return type == AbstractTreeListPlugin.class || super.isPlugInBase(type);
	}

	/** 初始化分组树工具栏 */
	public abstract void fireInitTreeToolbar();

	/** 展开树节点 */
	public abstract void fireExpendTreeNode(TreeNodeEvent e);

	/** 点击树节点 */
	public abstract void fireTreeNodeClick(TreeNodeEvent e);

	/** 点击分组树工具栏 */
	public abstract void fireTreeToolbarClick(EventObject e);

	/** 过滤面板初始化 */
	public abstract void fireFilterContainerInit(FilterContainerInitArgs args);

	/** 过滤面板字段打开 F7 之前 */
	public abstract void fireFilterContainerBeforeF7Select(BeforeFilterF7SelectEvent args);

	/** 设置常用过滤基础资料字段的依赖字段 */
	public abstract void fireCommonBaseDataColumnDependFieldSet(BaseDataColumnDependFieldSetEvent args);

	/** 双击列表行 */
	public abstract void fireListRowDoubleClick(ListRowClickEvent evt);

	/** 设置树形列表的自定义参数 */
	public abstract void fireSetCustomerParam();

	/** 设置列表列可用的比较符 */
	public abstract void fireListColumnCompareTypesSet(ListColumnCompareTypesSetEvent args);

	/** 设置汇总数据是否随首页加载 */
	public abstract void fireSumDataLoadOnFirstSet(SumDataLoadOnFirstSetEvent args);

	/** 添加自定义视图 */
	public abstract void fireAddCustomViews(AddCustomViewEvent args);

	/** 设置多字段排序 */
	public abstract void fireSetMultiSortFields(MultiFieldsSortEvent args);

	/** 设置索引分页模式 */
	public abstract void fireSetIndexMode(IndexModeSetEvent args);

	/** 设置是否开启自定义汇总 */
	public abstract void fireSetEnableCustomSum(EnableCustomSumEvent args);

	/** 设置过滤面板是否平铺（新过滤） */
	public abstract void fireFilterContainerSetFlat(SetFilterContainerFlatEvent args);

	/** 设置过滤面板关闭基础资料搜索的字段 */
	public abstract void fireFilterContainerSetBaseDataSearchClosed(SetFilterContainerBaseDataSearchClosedEvent args);

	/** 设置过滤面板是否允许“或”查询 */
	public abstract void fireCloseQueryByOr(CloseQueryByOrEvent args);

	/** 过滤面板展开或收起 */
	public abstract void fireFilterContainerExpand(ExpandEvent args);

	/** 列表分录字段超链接点击 */
	public abstract void fireEntryHyperLinkClick(EntryHyperLinkClickEvent args);
}
