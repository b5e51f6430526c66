/*
 * Fans list-view events out to the form's registered plugins, one public fire method per hook,
 * each wrapping the plugin call in a tracing span. Two private helpers walk the inherited plugIns
 * collection in order and hand a plugin to a per-hook lambda only when isNotOverride passes for
 * the named method and the plugin has the right interface. Tree hooks go to ITreeListPlugin
 * instances, and each such plugin first receives the shared treeListView. The other hooks go to
 * IPCListPlugin instances, and two go through the inherited invokeMethod with an instanceof test
 * inside the lambda. Every plugin in one round receives the same event object.
 */
package kd.bos.list.plugin;

import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.filter.events.ExpandEvent;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedEvent;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.BeforeBuildTreeNodeEvent;
import kd.bos.form.events.BeforeTreeNodeClickEvent;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.IndexModeSetEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.MultiFieldsSortEvent;

public class ListViewPluginProxy extends AbstractListViewPluginProxy {

	/**
	 * Span type passed first to every EntityTracer.create call here; the span name is the plugin's
	 * name, a dot and the hook name, e.g. "MyPlugin.treeNodeClick" for a plugin whose
	 * getPluginName returns "MyPlugin".
	 */
	private static final String SPAN_TYPE_PLUGIN = "plugin";

	/**
	 * Shared view that each tree hook pushes into every ITreeListPlugin right before calling it;
	 * it stays null until setTreeListView is called, and plugins then receive null.
	 */
	ITreeListView treeListView;

	/**
	 * Calls the consumer only for plugins that pass isNotOverride for this method name and
	 * parameter types and also implement IPCListPlugin, so the IPCListPlugin cast inside each
	 * consumer cannot fail. Plugins are visited in plugIns order; an empty collection makes the
	 * call a no-op, and an exception thrown by a consumer leaves the loop, so later plugins are
	 * skipped.
	 */
	private void invokePCListMethod(Consumer<IFormPlugin> reflectInvoker, String methodName, Class<?>... paramTypes) {
		for (IFormPlugin pl : plugIns) {
			// methodName and paramTypes must match the hook the consumer actually calls, otherwise
			// the check is made against a different method than the one invoked.
			if (isNotOverride(pl.getClass(), methodName, paramTypes)) {
				if (pl instanceof IPCListPlugin) {
					reflectInvoker.accept(pl);
				}
			}
		}
	}

	/**
	 * Same walk as invokePCListMethod, but it filters on ITreeListPlugin so the tree casts in the
	 * consumers cannot fail.
	 */
	private void invokeTreeListMethod(Consumer<IFormPlugin> reflectInvoker, String methodName, Class<?>... paramTypes) {
		for (IFormPlugin pl : plugIns) {
			if (isNotOverride(pl.getClass(), methodName, paramTypes)) {
				if (pl instanceof ITreeListPlugin) {
					reflectInvoker.accept(pl);
				}
			}
		}
	}

	/**
	 * Replaces the view for all later tree hooks; call it before firing them, or tree plugins
	 * receive null through setTreeListView.
	 */
	public void setTreeListView(ITreeListView treeListView) {
		this.treeListView = treeListView;
	}

	/**
	 * Goes through the PC-list path, so only IPCListPlugin instances are called and no tree view
	 * is injected here.
	 */
	public void fireCreateTreeListView(CreateTreeListViewEvent e) {
		invokePCListMethod(
				(plugin) -> {
					// Try-with-resources closes the span even when the plugin throws; the
					// exception still propagates and stops the loop.
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".createTreeListView")) {
						((IPCListPlugin) plugin).createTreeListView(e);
					}
				},
				"createTreeListView", CreateTreeListViewEvent.class);
	}

	public void fireInitializeTree() {
		// A fresh EventObject whose source is this proxy; one instance is shared by all tree
		// plugins in this round.
		EventObject e = new EventObject(this);
		// Each plugin gets setTreeListView before initializeTree, so the hook can use the view the
		// proxy currently holds.
		invokeTreeListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".initializeTree")) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).initializeTree(e);
					}
				},
				"initializeTree", EventObject.class);
	}

	@Override
	public void fireInitTreeToolbar() {
		EventObject e = new EventObject(this);
		// Same injection-then-call order as initializeTree; the EventObject built above is the
		// argument every plugin sees.
		invokeTreeListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".initTreeToolbar")) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).initTreeToolbar(e);
					}
				},
				"initTreeToolbar", EventObject.class);

	}

	@Override
	public void fireExpendTreeNode(TreeNodeEvent e) {
		// The event is passed unchanged to each tree plugin in turn, so anything an earlier plugin
		// sets on it is visible to later ones.
		invokeTreeListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".expendTreeNode")) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).expendTreeNode(e);
					}
				},
				"expendTreeNode", TreeNodeEvent.class);
	}

	public void fireRefreshNode(RefreshNodeEvent e) {
		invokeTreeListMethod(
				(plugin) -> {
					// The only tree hook whose span is created with a third argument, the hint
					// from EntityTraceHint.getHintLinkAPM().
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".refreshNode",
									EntityTraceHint.getHintLinkAPM())) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).refreshNode(e);
					}
				},
				"refreshNode", RefreshNodeEvent.class);
	}

	@Override
	public void fireTreeNodeClick(TreeNodeEvent e) {
		// A plugin that throws here ends the round, so plugins after it in plugIns do not see the
		// click.
		invokeTreeListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".treeNodeClick")) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).treeNodeClick(e);
					}
				},
				"treeNodeClick", TreeNodeEvent.class);
	}

	public void fireBuildTreeListFilter(BuildTreeListFilterEvent e) {
		// Plugins run in plugIns order on the same BuildTreeListFilterEvent, so each can build on
		// what earlier ones added.
		invokeTreeListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".buildTreeListFilter")) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).buildTreeListFilter(e);
					}
				},
				"buildTreeListFilter", BuildTreeListFilterEvent.class);

	}

	public void fireBeforeBuildTreeNode(BeforeBuildTreeNodeEvent e) {
		// Runs for each tree plugin with the view injected first, like every other tree hook here.
		invokeTreeListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforeBuildTreeNode")) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).beforeBuildTreeNode(e);
					}
				},
				"beforeBuildTreeNode", BeforeBuildTreeNodeEvent.class);
	}

	public void fireBeforeTreeNodeClick(BeforeTreeNodeClickEvent e) {
		// All qualifying plugins receive the same BeforeTreeNodeClickEvent instance in turn.
		invokeTreeListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforeTreeNodeClick")) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).beforeTreeNodeClick(e);
					}
				},
				"beforeTreeNodeClick", BeforeTreeNodeClickEvent.class);
	}

	@Override
	public void fireTreeToolbarClick(EventObject e) {
		// The caller supplies the EventObject, unlike initializeTree and initTreeToolbar, which
		// build their own.
		invokeTreeListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".treeToolbarClick")) {
						((ITreeListPlugin) plugin).setTreeListView(treeListView);
						((ITreeListPlugin) plugin).treeToolbarClick(e);
					}
				},
				"treeToolbarClick", EventObject.class);
	}

	@Override
	public void fireFilterContainerInit(FilterContainerInitArgs args) {
		invokePCListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".filterContainerInit")) {
						((IPCListPlugin) plugin).filterContainerInit(args);
					}
				},
				"filterContainerInit", FilterContainerInitArgs.class);
	}

	public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
		// Search click and after-search click take the same FilterContainerSearchClickArgs type
		// but are checked and invoked as separate hook names.
		invokePCListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".filterContainerSearchClick")) {
						((IPCListPlugin) plugin).filterContainerSearchClick(args);
					}
				},
				"filterContainerSearchClick", FilterContainerSearchClickArgs.class);
	}

	public void fireFilterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
		// Its own isNotOverride check uses the "filterContainerAfterSearchClick" name, independent
		// of filterContainerSearchClick.
		invokePCListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
							plugin.getPluginName() + ".filterContainerAfterSearchClick")) {
						((IPCListPlugin) plugin).filterContainerAfterSearchClick(args);
					}
				},
				"filterContainerAfterSearchClick", FilterContainerSearchClickArgs.class);
	}

	@Override
	public void fireFilterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		invokePCListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
							plugin.getPluginName() + ".filterContainerBeforeF7Select")) {
						((IPCListPlugin) plugin).filterContainerBeforeF7Select(args);
					}
				},
				"filterContainerBeforeF7Select", BeforeFilterF7SelectEvent.class);
	}

	public void fireFilterColumnSetFilter(SetFilterEvent args) {
		// Each IPCListPlugin receives the same SetFilterEvent instance in plugIns order.
		invokePCListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer
							.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".filterColumnSetFilter")) {
						((IPCListPlugin) plugin).filterColumnSetFilter(args);
					}
				},
				"filterColumnSetFilter", SetFilterEvent.class);
	}

	@Override
	public void fireCommonBaseDataColumnDependFieldSet(BaseDataColumnDependFieldSetEvent args) {
		// The public fire method name differs from the plugin hook name; the string passed for the
		// check is the plugin method, baseDataColumnDependFieldSet.
		invokePCListMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					plugin.getPluginName() + ".baseDataColumnDependFieldSet")) {
				((IPCListPlugin) plugin).baseDataColumnDependFieldSet(args);
			}
		}, "baseDataColumnDependFieldSet", BaseDataColumnDependFieldSetEvent.class);
	}

	@Override
	public void fireListRowDoubleClick(ListRowClickEvent evt) {
		// Uses the inherited invokeMethod instead of the PC-list helper; the instanceof test
		// inside the lambda limits the call to ListRowClickListener plugins, and other plugins are
		// passed over without a span.
		invokeMethod((plugin) -> {
			if (plugin instanceof ListRowClickListener) {
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
						plugin.getPluginName() + ".listRowDoubleClick")) {
					((ListRowClickListener) plugin).listRowDoubleClick(evt);
				}
			}
		}, "listRowDoubleClick", ListRowClickEvent.class);
	}

	@Override
	public void fireSetCustomerParam() {
		// Only subclasses of AbstractTreeListPlugin are called; no parameter types are given, so
		// the check is made for a no-argument setCustomerParam, and the tree view is injected
		// before the call.
		invokeMethod((plugin) -> {
			if (plugin instanceof AbstractTreeListPlugin) {
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
						plugin.getPluginName() + ".setCustomerParam")) {
					((AbstractTreeListPlugin) plugin).setTreeListView(treeListView);
					((AbstractTreeListPlugin) plugin).setCustomerParam();
				}
			}
		}, "setCustomerParam");
	}

	@Override
	public void fireListColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
		// Each IPCListPlugin gets the same ListColumnCompareTypesSetEvent in plugIns order.
		invokePCListMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					plugin.getPluginName() + ".listColumnCompareTypesSet")) {
				((IPCListPlugin) plugin).listColumnCompareTypesSet(args);
			}
		}, "listColumnCompareTypesSet", ListColumnCompareTypesSetEvent.class);
	}

	@Override
	public void fireSumDataLoadOnFirstSet(SumDataLoadOnFirstSetEvent args) {
		// A span named after the plugin and "sumDataLoadOnFirstSet" wraps each call.
		invokePCListMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					plugin.getPluginName() + ".sumDataLoadOnFirstSet")) {
				((IPCListPlugin) plugin).sumDataLoadOnFirstSet(args);
			}
		}, "sumDataLoadOnFirstSet", SumDataLoadOnFirstSetEvent.class);
	}

	@Override
	public void fireAddCustomViews(AddCustomViewEvent args) {
		// All qualifying plugins add to the same AddCustomViewEvent instance in turn.
		invokePCListMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					plugin.getPluginName() + ".addCustomViews")) {
				((IPCListPlugin) plugin).addCustomViews(args);
			}
		}, "addCustomViews", AddCustomViewEvent.class);
	}

	@Override
	public void fireSetMultiSortFields(MultiFieldsSortEvent args) {
		// Plugins see the same MultiFieldsSortEvent in plugIns order, so a later plugin sees what
		// earlier ones set on it.
		invokePCListMethod(
				(plugin) -> {
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
							plugin.getPluginName() + ".setMultiSortFields")) {
						((IPCListPlugin) plugin).setMultiSortFields(args);
					}
				},
				"setMultiSortFields", MultiFieldsSortEvent.class);
	}

	@Override
	public void fireSetIndexMode(IndexModeSetEvent args) {
		// Called on IPCListPlugin instances only, one span per plugin.
		invokePCListMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					plugin.getPluginName() + ".setIndexMode")) {
				((IPCListPlugin) plugin).setIndexMode(args);
			}
		}, "setIndexMode", IndexModeSetEvent.class);
	}

	@Override
	public void fireSetEnableCustomSum(EnableCustomSumEvent args) {
		// Same filter-and-trace pattern as the other PC-list hooks.
		invokePCListMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					plugin.getPluginName() + ".setEnableCustomSum")) {
				((IPCListPlugin) plugin).setEnableCustomSum(args);
			}
		}, "setEnableCustomSum", EnableCustomSumEvent.class);
	}

	@Override
	public void fireFilterContainerSetFlat(SetFilterContainerFlatEvent args) {
		// Unlike the other hooks, no tracing span is opened here, so time spent in each plugin's
		// filterContainerSetFlat is not recorded as a span.
		invokePCListMethod(
				(plugin) -> ((IPCListPlugin) plugin).filterContainerSetFlat(args),
				"filterContainerSetFlat", SetFilterContainerFlatEvent.class);
	}

	@Override
	public void fireFilterContainerSetBaseDataSearchClosed(SetFilterContainerBaseDataSearchClosedEvent args) {
		invokePCListMethod(
				(plugin) -> {
					// Each IPCListPlugin receives the same event instance in turn.
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
							plugin.getPluginName() + ".filterContainerSetBaseDataSearchClosed")) {
						((IPCListPlugin) plugin).filterContainerSetBaseDataSearchClosed(args);
					}
				},
				"filterContainerSetBaseDataSearchClosed", SetFilterContainerBaseDataSearchClosedEvent.class);

	}

	@Override
	public void fireCloseQueryByOr(CloseQueryByOrEvent args) {
		invokePCListMethod(
				(plugin) -> {
					// The span name is built from the plugin's fully qualified class name, not
					// getPluginName, so its name can differ from the names of other spans for the
					// same plugin.
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
							plugin.getClass().getName() + ".closeQueryByOr")) {
						((IPCListPlugin) plugin).closeQueryByOr(args);
					}
				},
				"closeQueryByOr", CloseQueryByOrEvent.class);
	}

	@Override
	public void fireFilterContainerExpand(ExpandEvent args) {
		invokePCListMethod(
				(plugin) -> {
					// Like closeQueryByOr, the span is named from getClass().getName() rather than
					// getPluginName.
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
							plugin.getClass().getName() + ".filterContainerExpand")) {
						((IPCListPlugin) plugin).filterContainerExpand(args);
					}
				},
				"filterContainerExpand", ExpandEvent.class);
	}

	@Override
	public void fireEntryHyperLinkClick(EntryHyperLinkClickEvent args) {
		// The isNotOverride check is evaluated for the method invoked,
		// entryHyperLinkClick(EntryHyperLinkClickEvent).
		invokePCListMethod(
				(plugin) -> {
					// One span per IPCListPlugin, named from getPluginName and the hook name.
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
							plugin.getPluginName() + ".entryHyperLinkClick")) {
						((IPCListPlugin) plugin).entryHyperLinkClick(args);
					}
				},
				"entryHyperLinkClick", EntryHyperLinkClickEvent.class);
	}
}
