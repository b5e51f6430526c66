package kd.bos.list.plugin;

import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.filter.events.ExpandEvent;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedEvent;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.IndexModeSetEvent;
import kd.bos.list.events.MultiFieldsSortEvent;

/**
 * PC 端列表插件接口：列表、过滤面板发给列表插件的事件。插件只需覆盖关心的事件，其余为空实现。
 */
public interface IPCListPlugin extends IFormPlugin {

	/** 创建树形列表视图，插件可以给出自己的视图 */
	default void createTreeListView(CreateTreeListViewEvent e) {
	}

	/** 过滤面板初始化 */
	default void filterContainerInit(FilterContainerInitArgs args) {
	}

	/** 过滤面板点击搜索，列表查询之前 */
	default void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
	}

	/** 过滤面板点击搜索，列表查询之后 */
	default void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
	}

	/** 过滤面板字段打开 F7 选择之前 */
	default void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
	}

	/** 列表查询设置过滤条件 */
	default void filterColumnSetFilter(SetFilterEvent args) {
	}

	/** 设置常用过滤基础资料字段的依赖字段 */
	default void baseDataColumnDependFieldSet(BaseDataColumnDependFieldSetEvent args) {
	}

	/** 设置列表列可用的比较符 */
	default void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
	}

	/** 设置汇总数据是否随首页加载 */
	default void sumDataLoadOnFirstSet(SumDataLoadOnFirstSetEvent args) {
	}

	/** 添加自定义视图 */
	default void addCustomViews(AddCustomViewEvent args) {
	}

	/** 设置多字段排序 */
	default void setMultiSortFields(MultiFieldsSortEvent args) {
	}

	/** 设置索引分页模式 */
	default void setIndexMode(IndexModeSetEvent args) {
	}

	/** 设置是否开启自定义汇总 */
	default void setEnableCustomSum(EnableCustomSumEvent args) {
	}

	/** 设置过滤面板是否平铺（新过滤） */
	default void filterContainerSetFlat(SetFilterContainerFlatEvent args) {
	}

	/** 设置过滤面板关闭基础资料搜索的字段 */
	default void filterContainerSetBaseDataSearchClosed(SetFilterContainerBaseDataSearchClosedEvent args) {
	}

	/** 设置过滤面板是否允许“或”查询 */
	default void closeQueryByOr(CloseQueryByOrEvent args) {
	}

	/** 过滤面板展开或收起 */
	default void filterContainerExpand(ExpandEvent args) {
	}

	/** 列表分录字段超链接点击 */
	default void entryHyperLinkClick(EntryHyperLinkClickEvent args) {
	}

	/** 列表字段超链接点击 */
	default void billListHyperLinkClick(HyperLinkClickArgs args) {
	}
}
