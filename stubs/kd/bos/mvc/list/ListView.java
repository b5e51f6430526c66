// Stand-in for the platform's list view: a page showing a bill's list; the list controls on it list
// the bill form that the show parameter names, with its list layout's rows per page; a filter panel on it
// filters that bill form and its search reaches the list.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.filter.FilterContainer;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ControlContext;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationService;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private List<Long> selectedMainOrgIds = new ArrayList<>();
    private TreeListView treeListView;

    @Override
    protected void loadControls() {
        super.loadControls();
        setBillFormId(getRootControl(), ((ListShowParameter) showParameter).getBillFormId());
        joinFilterContainers(getRootControl(), getRootControl());
        treeListView = TreeListView.of(this, ((ListShowParameter) showParameter).getBillFormId());
        if (treeListView != null) {
            treeListView.join(getRootControl());
        }
    }

    /** A tree list page shows its group tree, the root focused, before the page binds its list. */
    @Override
    protected void start() {
        if (treeListView != null) {
            treeListView.show();
        }
        super.start();
    }

    /**
     * The list's events reach the page's plug-ins: a row click those that listen for row clicks; a
     * double click, an entry's hyperlink and an expand through the list's plug-in proxy.
     */
    private void joinPlugIns(BillList billList) {
        billList.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                for (IFormPlugin plugIn : pluginProxy.getPlugIns()) {
                    if (plugIn instanceof ListRowClickListener) {
                        ((ListRowClickListener) plugIn).listRowClick(evt);
                    }
                }
            }
        });
        billList.addListRowDoubleClickListener(new ListRowClickListener() {
            @Override
            public void listRowDoubleClick(ListRowClickEvent evt) {
                ((ListViewPluginProxy) pluginProxy).fireListRowDoubleClick(evt);
            }
        });
        billList.addEntryHyperLinkClickListener(e -> ((ListViewPluginProxy) pluginProxy).fireEntryHyperLinkClick(e));
        billList.addListExpandListener(e -> {
            for (IFormPlugin plugIn : pluginProxy.getPlugIns()) {
                if (plugIn instanceof ListExpandListener) {
                    ((ListExpandListener) plugIn).expandClick(e);
                }
            }
        });
    }

    /** A list page's plug-ins get the list's events through the list's plug-in proxy. */
    @Override
    protected FormViewPluginProxy createPluginProxy() {
        return new ListViewPluginProxy();
    }

    /**
     * A filter panel takes the context of the list beside it (the list's bill form) and hands its
     * search, F7 and expand events to the page's list plug-ins; the conditions
     * the panel builds become the list's query conditions: its defaults when it binds, the values
     * searched once the search request is done (the panel has saved its page cache by then, so the
     * list, reading the cache again, keeps the panel's state), when the list binds again.
     */
    private void joinFilterContainers(Control control, Control root) {
        BillList list = findBillList(root);
        if (control instanceof FilterContainer && list != null) {
            FilterContainer filterContainer = (FilterContainer) control;
            ControlContext context = list.getContext();
            filterContainer.setContext(context);
            filterContainer.addAfterBindDataListener(e -> {
                list.setQueryFilterParameter(context.getFastQueryFilterParameter());
                list.setClientQueryFilterParameter(context.getClientQueryFilterParameter());
            });
            filterContainer.addSearchClickListener(e -> listPlugIns().fireFilterContainerSearchClick(new FilterContainerSearchClickArgs(e)));
            filterContainer.addBeforeF7SelectListener(e -> listPlugIns().fireFilterContainerBeforeF7Select(e));
            filterContainer.addExpandListener(e -> listPlugIns().fireFilterContainerExpand(e));
            filterContainer.addAfterSearchClickListener(e -> listPlugIns().fireFilterContainerAfterSearchClick(new FilterContainerSearchClickArgs(e)));
            filterContainer.addAfterSearchClickListener(e -> runAfterRequest(() -> {
                list.setView(this);
                list.setQueryFilterParameter(new FilterParameter(e.getFastQFilters(), null));
                list.setClientQueryFilterParameter(e.getFilterParameter());
                list.bindData(new BindingContext(e.getSource(), 0));
            }));
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                joinFilterContainers(item, root);
            }
        }
    }

    /** The page's plug-ins of this request. */
    private ListViewPluginProxy listPlugIns() {
        return (ListViewPluginProxy) pluginProxy;
    }

    static BillList findBillList(Control control) {
        if (control instanceof BillList) {
            return (BillList) control;
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                BillList list = findBillList(item);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * A list control lists the bill form, paged by the rows per page of the bill's list layout when it
     * gives them, and its events reach the page's plug-ins.
     */
    private void setBillFormId(Control control, String billFormId) {
        if (control instanceof BillList) {
            joinPlugIns((BillList) control);
            ((BillList) control).setBillFormId(billFormId);
            JSONObject definition = FormMetadataCache.getDefinition(billFormId);
            JSONObject layout = definition == null ? null : definition.getJSONObject("list");
            if (layout != null && layout.getInteger("PageRow") != null) {
                ((BillList) control).setPageRow(layout.getIntValue("PageRow"));
            }
        }
        if (control instanceof FilterContainer) {
            ((FilterContainer) control).setBillFormId(billFormId);
        }
        if (control instanceof Container) {
            List<Control> items = ((Container) control).getItems();
            for (int i = 0; i < items.size(); i++) {
                items.set(i, fromListLayout(items.get(i), billFormId));
                setBillFormId(items.get(i), billFormId);
            }
        }
    }

    /**
     * A list page is built from the bill's list layout: a list control that brings no columns of its own
     * is the layout's list (its columns and settings) under its own key.
     */
    private Control fromListLayout(Control control, String billFormId) {
        JSONObject definition = FormMetadataCache.getDefinition(billFormId);
        JSONObject layout = definition == null ? null : definition.getJSONObject("list");
        if (!(control instanceof BillList) || layout == null || !((BillList) control).getItems().isEmpty()) {
            return control;
        }
        BillList list = ControlTypes.read(layout, BillList.class);
        list.setKey(control.getKey());
        bindView(list);
        return list;
    }

    /**
     * A list runs an operation on its selected rows: the plug-ins' beforeDoOperation (which may cancel it
     * or change the rows), the operation service on the rows' bills, afterDoOperation with the result;
     * the result shows, the rows a delete removed leave the selection and the list refreshes.
     */
    @Override
    public void invokeOperation(String operationKey) {
        BillList billList = findBillList(getRootControl());
        FormOperate operate = FormMetadataCache.getFormOperation(billList.getEntityType().getName(), operationKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, billList.getSelectedRows());
        pluginProxy.fireBeforeDoOperation(before);
        if (before.isCancel()) {
            return;
        }
        Object[] pks = new LinkedHashSet<>(Arrays.asList(before.getListSelectedData().getPrimaryKeyValues())).toArray();
        OperationService service = ServiceFactory.getService("OperationService");
        OperationResult result = (OperationResult) DataEntitySerializer.deSerializerFromString(service.invokeOperation(operationKey,
                BusinessDataReader.load(pks, billList.getEntityType(), true), OperateOption.create()),
                OrmUtils.getDataEntityType(OperationResult.class));
        pluginProxy.fireAfterDoOperation(new AfterDoOperationEventArgs(operate, operationKey, result));
        showOperationResult(result);
        if (result.isSuccess() && operate instanceof Delete) {
            List<String> removedPks = result.getSuccessPkIds().stream().map(String::valueOf).collect(Collectors.toList());
            billList.restoreUnRemovablePks(billList.getSelectedRows().stream().filter(row -> !removedPks.contains(String.valueOf(row.getPrimaryKeyValue())))
                    .map(ListSelectedRow::toString).collect(Collectors.toList()));
        }
        billList.refresh();
    }

    /** The group tree of a list whose bill has a group field; null for another list. */
    @Override
    public ITreeListView getTreeListView() {
        return treeListView;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        BillList list = findBillList(getRootControl());
        return list == null ? new ListSelectedRowCollection() : list.getSelectedRows();
    }

    /** The operation run on the rows through the operation service. */
    static OperationResult runOperation(String entity, String operationKey, ListSelectedRowCollection rows) {
        DynamicObject[] dataEntities = BusinessDataReader.load(rows.getPrimaryKeyValues(), EntityMetadataCache.getDataEntityType(entity), false);
        OperationService service = ServiceFactory.getService("OperationService");
        return (OperationResult) DataEntitySerializer.deSerializerFromString(service.invokeOperation(operationKey, dataEntities,
                OperateOption.create()), OrmUtils.getDataEntityType(OperationResult.class));
    }

    @Override
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }

    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }
}
