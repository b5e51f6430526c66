/*
 * Drives a form with a group tree beside a bill list: toolbar clicks on the tree open modal forms
 * to add or edit group nodes, or confirm and delete them. When those forms close, closedCallBack
 * reloads the affected tree node and the list. Text search steps through matching nodes on each
 * Enter, keeping its match list, working list, last text and next index in the page cache under
 * keys prefixed with the page id. For hierarchical basedata groups, list disable and delete first
 * warn when the selected rows have children. beforeDoOperation then widens the selection to every
 * descendant found by long-number prefix. Confirm callbacks are routed by callback id.
 */
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * <p>树列表标准插件实现类.</p>
 *
 */
@SdkPublic
public class StandardTreeListPlugin extends AbstractTreeListPlugin implements ActiveViewListener {

    /**
     * Key of the bill list control; registerListener attaches to it, and every refresh path in
     * closedCallBack reloads it by this key.
     */
    protected static final String BillList_Key = "billlistap";
    /**
     * Key of the split container whose left or right flex status activeView switches.
     */
    protected static final String SplitContainer_Key = "splitcontainerap";
    /**
     * Span type for the EntityTracer spans that wrap loadChildNodes during search and the delete,
     * disable and enable confirm handlers.
     */
    private static final String SPAN_TYPE_PLUGIN = "plugin";
    /**
     * Item key of the list disable button, compared in beforeItemClick to add the "enable != 0"
     * child filter and pick the disable prompt.
     */
    private static final String TBLDISABLE = "tbldisable";
    /**
     * Name of the long number property; getChildrenDynamicObject only expands descendants when the
     * entity has it, and uses its values as prefixes.
     */
    private static final String LONGNUMBER = "longnumber";
    /**
     * Resource project name passed to ResManager.loadKDString for every localized message in this
     * class.
     */
    private static final String BOS_FORM_CORE = "bos-form-core";

    /**
     * <p>注册监听事件.</p>
     */
    @Override
    public void registerListener(EventObject e) {
        // The base class registers its own listeners first; this class only adds the active-view
        // listener on top.
        super.registerListener(e);
        BillList billList = (BillList) this.getView().getControl(BillList_Key);
        // A form without the bill list control gets no listener, so activeView is never raised for
        // this plugin on that form.
        if(billList != null)
            billList.addActiveViewListener(this);
    }

    /**
     * 树结点工具栏事件.
     */
    @Override
    public void treeToolbarClick(EventObject e) {

        // The clicked control's key picks the action: btnnew, btnedit or btndel. Any other key
        // falls through and does nothing.
        ITreeModel treeModel = getTreeModel();
        Control ctl = (Control) e.getSource();
        GroupProp prop = getTreeModel().getGroupProp();
        // The basedata entity id becomes the form id of the modal add or edit form built in
        // createFormShowParameter.
        String entityId = prop.getBaseEntityId(); // 基础资料标识
        String currentNodeId = (String) treeModel.getCurrentNodeId();

        if (ctl.getKey().equals("btnnew")) {

            // Adding runs without the root or blank checks used by edit and delete; addGroupNode
            // itself decides whether to pass a parent.
            addGroupNode(entityId, currentNodeId);
        } else if (ctl.getKey().equals("btnedit")) {

            // The root check runs before the blank check, so selecting the root gives the root
            // message rather than the invalid-node message.
            if (getTreeModel().getRoot().getId().equals(currentNodeId)) {

                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("不允许编辑根节点。", "StandardTreeListPlugin_0",
                            BOS_FORM_CORE));

                return;
            }

            if (StringUtils.isBlank(currentNodeId)) {

                this.getView().showTipNotification(
                    ResManager.loadKDString("请选择有效的分组节点。",
                        "StandardTreeListPlugin_1", BOS_FORM_CORE));

                return;
            }

            // When the group property turns off tree refresh, closedCallBack only reloads the
            // list, so an edited node would not show its change in the tree; editing is refused
            // here instead.
            if (!prop.isNeedRefreshTree()) {

                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("禁用刷新情况不允许修改节点。",
                            "StandardTreeListPlugin_2", BOS_FORM_CORE));

                return;
            }
            editGroupNode(entityId, currentNodeId);
        } else if (ctl.getKey().equals("btndel")) {
            // Delete uses the same three guards as edit, in the same order: root node, blank
            // selection, refresh disabled.
            if (getTreeModel().getRoot().getId().equals(currentNodeId)) {

                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("不允许删除根节点。", "StandardTreeListPlugin_3",
                            BOS_FORM_CORE));

                return;
            }

            if (StringUtils.isBlank(currentNodeId)) {

                this.getView().showTipNotification(
                    ResManager.loadKDString("请选择有效的分组节点。",
                        "StandardTreeListPlugin_1", BOS_FORM_CORE));

                return;
            }

            if (!prop.isNeedRefreshTree()) {

                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("禁用刷新情况不允许删除节点。",
                            "StandardTreeListPlugin_4", BOS_FORM_CORE));

                return;
            }

            // The node text is read only for the confirm message; the deletion itself runs later
            // in confirmCallBack under the id "group_bar_del".
            TreeNode currentNode = getTreeModel().getRoot().getTreeNode(currentNodeId);
            String text = currentNode.getText();

            ConfirmCallBackListener confirmCallBacks =
                new ConfirmCallBackListener("group_bar_del", this);
            String strs = String
                .format(ResManager.loadKDString("您确认删除分组\"%s\"？",
                    "StandardTreeListPlugin_5", BOS_FORM_CORE), text);
            // The confirm box does not block; the user's answer arrives in confirmCallBack with
            // the callback id given to the listener.
            this.getView().showConfirm(strs, MessageBoxOptions.YesNo, ConfirmTypes.Delete,
                confirmCallBacks);
        }
    }

    /**
     * Hook passed as the per-node callback to getTreeNodeListByText during search, so a subclass
     * can load a node's children before they are searched; it does nothing here.
     */
    protected void loadChildNodes(TreeNode treeNode) {

    }

    /**
     * 定位搜索节点.
     * 
     * @param evt 监听的按“回车”事件.
     */
    @Override
    public void search(SearchEnterEvent evt) {
        // Each Enter focuses one match and advances a stored index, so repeated presses with the
        // same text walk through the matches and wrap back to the first.
        super.search(evt);
        String searchText = evt.getText();
        TreeNode rootNode = getTreeModel().getRoot();
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String searchNodesCacheKey = getView().getPageId() + "_searchNodes";
        String matchNodesCacheKey = getView().getPageId() + "_matchNodes";
        String oldSearchTextCacheKey = getView().getPageId() + "_oldSearchText";
        String searchIndexCacheKey = getView().getPageId() + "_searchIndex";
        List<TreeNode> treeNodes;
        // The previous text is read and then overwritten at once, so the next press compares
        // against this press's text.
        String oldSearchText = pageCache.get(oldSearchTextCacheKey);
        pageCache.put(oldSearchTextCacheKey, searchText);
        String matchNodesCache = pageCache.get(matchNodesCacheKey);
        // Rebuild when the text changed or no matches are cached. On the first search the old text
        // is null, but the match cache is blank, so it rebuilds too.
        if ((oldSearchText != null && !oldSearchText.equals(searchText))
            || StringUtils.isBlank(matchNodesCache)) {

            // Each loadChildNodes call is wrapped in a trace span named after this class; the
            // result is stored as JSON under both the match key and the working key.
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText,
                t -> {
                    try (
                            EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
                                getClass().getName() + "loadChildNodes")) {
                        loadChildNodes(t);
                    }
                }, 100);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            // Resetting the index to 0 makes the first press with new text focus the first match.
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
        } else {
            // Same text as before: the working list is preferred, and the stored match list is the
            // fallback when the working list is blank.
            String searchNodesCache = pageCache.get(searchNodesCacheKey);
            if (StringUtils.isBlank(searchNodesCache)) {

                treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            } else {

                treeNodes = SerializationUtils
                    .fromJsonStringToList(searchNodesCache, TreeNode.class);
            }
        }

        // An empty list, including one read back from cache, triggers a fresh search that is
        // cached with index 0 before the no-match tip shows. A node loaded since the last try can
        // then be found on the next press.
        if (treeNodes.isEmpty()) {
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText,
                t -> {
                    try (
                            EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
                                getClass().getName() + "loadChildNodes")) {
                        loadChildNodes(t);
                    }
                }, 100);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));

            this.getView().showTipNotification(
                ResManager.loadKDString("已完成搜索，没有找到搜索项。", "StandardTreeListPlugin_6",
                    BOS_FORM_CORE));
        } else {
            TreeView treeView = this.getTreeListView().getTreeView();
            // With a stored index, the index wraps when it reaches the list size. Example: 3
            // matches and stored index 3 gives index 0, the first match is focused, and 1 is
            // stored.
            if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                if (indexCache == treeNodes.size()) {
                    indexCache = 0;
                }
                TreeNode treeNode = treeNodes.get(indexCache);
                focusNode(treeView, rootNode, treeNode);
                indexCache++;
                pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
            } else {
                // With no stored index the first match is focused and 0 is stored, so the next
                // press with the same text starts at the first match again.
                TreeNode treeNode = treeNodes.get(0);
                focusNode(treeView, rootNode, treeNode);
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }

            // The list is written back under the working key, so the next press with the same text
            // reads it without searching again.
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
        }
    }

    /**
     * Ancestors are expanded first so the node is present in the view; the parent is then shown,
     * the node focused, and a click raised with its parent id and its own id.
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {

        expandParents(treeView, rootNode, treeNode);
        treeView.showNode(treeNode.getParentid());
        treeView.focusNode(treeNode);
        treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());
    }

    /**
     * The recursive call runs before expand, so ancestors open from the top down. updateNode only
     * runs for the node whose parent is the root, is missing, or is blank. Example: root→A→B,
     * expanding for B recurses to A and then to the root; the root has no parent and is updated,
     * then the root is expanded and A updated because its parent is the root, then A is expanded
     * and B is not updated.
     */
    private void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node) {
        String parentid = node.getParentid();
        if (StringUtils.isNotBlank(parentid)) {
            TreeNode p = rootNode.getTreeNode(parentid);
            if (p != null) {
                expandParents(treeView, rootNode, p);
                treeView.expand(parentid);
                if (p == rootNode) {
                    treeView.updateNode(node);
                }
            } else {
                treeView.updateNode(node);
            }
        } else {
            treeView.updateNode(node);
        }
    }

    /**
     * 禁用、删除前的下级数据提示
     * 
     * @param evt 工具栏按钮点击前事件.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Only hierarchical groups, whose group property is a ParentBasedataProp, get the child
        // warning; for any other group the click proceeds untouched.
        GroupProp prop = getTreeModel().getGroupProp();
        if (!((Object) prop instanceof ParentBasedataProp)) {
            return;
        }
        // The group's entity name is the table checked for child records; the form caption fills
        // the prompt text.
        String entityName = prop.getEntityType().getName();
        String listCaption = this.getView().getFormShowParameter().getCaption();
        // 禁用提示
        if (evt.getItemKey().equals(TBLDISABLE) || evt.getItemKey().equals("tbldel")) {
            // 左树右列表
            ListSelectedRowCollection listSelectedRowCollection =
                ((IListView) this.getView()).getSelectedRows();
            // With no selected rows the click proceeds with no prompt.
            if (listSelectedRowCollection == null || listSelectedRowCollection.isEmpty()) {
                return;
            }
            ORM orm = ORM.create();
            // The ids and numbers arrays run in parallel; the ids feed the parent query and the
            // numbers only appear in the prompt.
            Object[] ids = new Object[listSelectedRowCollection.size()];
            Object[] numbers = new Object[listSelectedRowCollection.size()];
            for (int i = 0; i < listSelectedRowCollection.size(); i++) {
                ids[i] = listSelectedRowCollection.get(i).getPrimaryKeyValue();
                numbers[i] = listSelectedRowCollection.get(i).getNumber();
            }
            // A child is any record whose parent is one of the selected ids. For disable, only
            // children not already disabled (enable != "0") count, so a parent whose children are
            // all disabled gets no prompt.
            QFilter filter = new QFilter("parent", "in", ids);
            if (evt.getItemKey().equals(TBLDISABLE)) {
                filter.and(new QFilter("enable", "!=", "0"));
            }
            QFilter[] filters = {filter};
            // When such children exist, the click is cancelled and a confirm is shown. Its
            // callback id (disablebyall or delbyall) sends a Yes to confirmCallBack, which invokes
            // the operation; beforeDoOperation then adds the descendants to the selection.
            if (orm.exists(entityName, filters)) {
                evt.setCancel(true);
                if (evt.getItemKey().equals(TBLDISABLE)) {
                    this.getView()
                        .showConfirm(
                            ResManager
                                .loadKDString("禁用提示", "StandardTreeListPlugin_8", BOS_FORM_CORE),
                            String.format(
                                ResManager.loadKDString(
                                    "%s%s有下级%s，此次禁用将禁用基础资料所有下级基础资料,是否继续？",
                                    "StandardTreeListPlugin_9", BOS_FORM_CORE),
                                listCaption, Arrays.toString(numbers), listCaption),
                            MessageBoxOptions.YesNo, null,
                            new ConfirmCallBackListener("disablebyall", this));
                } else if (evt.getItemKey().equals("tbldel")) {
                    this.getView()
                        .showConfirm(
                            ResManager
                                .loadKDString("删除提示", "StandardTreeListPlugin_10", BOS_FORM_CORE),
                            String.format(ResManager.loadKDString("%s：将删除本条数据及其下级基础资料,是否继续？",
                                "StandardTreeListPlugin_11", BOS_FORM_CORE), Arrays.toString(numbers)),
                            MessageBoxOptions.YesNo, null,
                            new ConfirmCallBackListener("delbyall", this));
                }
            }
        }
    }

    // 添加分组节点
    private void addGroupNode(String entityId, String currentNodeId) {
        // The action id "group_bar_add" routes the form's closing back to the refresh logic in
        // closedCallBack.
        BillShowParameter formShowParameter =
            createFormShowParameter(entityId, currentNodeId, "group_bar_add");
        formShowParameter.setCustomParam("operate", "addnew");
        // Under the root no parent is passed. Otherwise the first ParentBasedataProp of the entity
        // names the parent field, and the current node id is its value in the "tree_parent_id"
        // parameter.
        if (!currentNodeId.equals(this.getTreeModel().getRoot().getId())) {
            BasedataEntityType basedataEntityType =
                (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityId);
            if (basedataEntityType != null) {
                Map<String, Object> parentInfo = new HashMap<>();
                for (IDataEntityProperty pro : basedataEntityType.getProperties()) {
                    if (pro instanceof ParentBasedataProp) {
                        parentInfo.put("key", pro.getName());
                        parentInfo.put("value", currentNodeId);
                        formShowParameter.setCustomParam("tree_parent_id", parentInfo);
                        break;
                    }
                }
            }
        }
        this.getView().showForm(formShowParameter);
    }

    // 编辑分组节点
    private void editGroupNode(String entityId, String currentNodeId) {
        BillShowParameter formShowParameter =
            createFormShowParameter(entityId, currentNodeId, "group_bar_edit");
        // The primary key comes from the tree model's current node id, the same node whose id the
        // caller passed as currentNodeId.
        formShowParameter.setPkId(getTreeModel().getCurrentNodeId());
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParam("operate", "edit");
        Map<String, Object> parentInfo = new HashMap<>();
        parentInfo.put("value", currentNodeId);
        // The edited node's id is passed as a map holding only "value" under "tree_curr_id", while
        // the add path uses "tree_parent_id" with both "key" and "value".
        formShowParameter.setCustomParam("tree_curr_id", parentInfo);
        this.getView().showForm(formShowParameter);
    }

    /**
     * <p>创建表单参数对象.</p>
     * 
     * @param entityId 基础资料标识
     * @param currentNodeId 所选节点
     * @param actionId 回调ID
     * @return kd.bos.bill.BillShowParameter
     */
    @SdkInternal
    protected BillShowParameter createFormShowParameter(String entityId, String currentNodeId,
        String actionId) {
        // A BaseShowParameter is returned where BillShowParameter is declared, so callers can set
        // the bill-level pk id and status on it, as editGroupNode does.
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.setFormId(entityId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The group table name is passed to the opened form as the "table" custom parameter.
        formShowParameter.setCustomParam("table", getTreeModel().getGroupProp().getGroupTableName());

        // The close callback carries the caller's action id, which closedCallBack matches to
        // choose its refresh path.
        CloseCallBack callBack = new CloseCallBack(this, actionId);
        formShowParameter.setCloseCallBack(callBack);
        formShowParameter.setCustomParam("id", currentNodeId);
        return formShowParameter;
    }

    /**
     * <p>弹窗关闭处理.</p>
     * 
     * @param closedCallBackEvent 弹窗返回信息.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

        // Only the add, edit and "newcallback" action ids refresh anything here; other closed
        // forms are ignored.
        if ("group_bar_add".equals(closedCallBackEvent.getActionId())
            || "group_bar_edit".equals(closedCallBackEvent.getActionId())
            || "newcallback".equals(closedCallBackEvent.getActionId())) {

            getTreeModel().getGroupProp().getName();
            // The return data takes three shapes: null reloads from the root, a Map carries
            // "currentNode" and "parentId", and any other value is read through toString as the
            // node id.
            Object value = closedCallBackEvent.getReturnData();

            boolean needRefresh = getTreeModel().getGroupProp().isNeedRefreshTree();

            if (needRefresh) {

                // Stored search results are cleared before the tree changes, so the next search
                // finds a blank match cache and searches again.
                updatePageCache(null);
                // With no root loaded yet, the whole tree list view refreshes instead of a single
                // node.
                if (treeListView.getTreeModel().getRoot() == null) {
                    treeListView.refresh();
                } else {
                    BillList billList;
                    if (value != null) {
                        if (!(value instanceof Map)) {

                            // 更新树
                            String currenNodeId = value.toString();
                            // 此处需要注意查找该节点是否为根节点的子节点
                            TreeNode currenNode = treeListView.getTreeModel().getRoot()
                                .getTreeNode(currenNodeId);
                            // Example: a newly added node is not in the model yet, so getTreeNode
                            // returns null and the tree reloads from the root; a node found with a
                            // blank long number also reloads from the root.
                            if (currenNode == null || StringUtils.isBlank(currenNode.getLongNumber())) {

                                String rootId = treeListView.getTreeModel().getRoot().getId();
                                treeListView.getTreeModel().refreshNode(rootId);
                                treeListView.refreshTreeNode(rootId);
                            } else {

                                // A known node with a long number reloads only its own subtree,
                                // first in the model and then in the view.
                                treeListView.getTreeModel().refreshNode(currenNodeId);
                                treeListView.refreshTreeNode(currenNodeId);
                            }

                            // 更新列表数据
                            billList = (BillList) this.getView().getControl(BillList_Key);
                            billList.refresh();

                        } else {

                            // 更新树
                            String currenNodeId = (String) ((Map) value).get("currentNode");
                            String parentId = (String) ((Map) value).get("parentId");
                            String rootId = treeListView.getTreeModel().getRoot().getId();
                            TreeNode currenNode = treeListView.getTreeModel().getRoot()
                                .getTreeNode(currenNodeId);
                            // For a node not yet in the model, oldParent falls back to the
                            // returned parentId, so the parent-changed test below does not fire
                            // for new nodes.
                            String oldParent = currenNode == null ? parentId : currenNode.getParentid();
                            // 父节点不存在、或者父节点发生改变、或者当前节点是根节点的子节点，重新主动加载一次根节点
                            if (StringUtils.isBlank(parentId) || !oldParent.equals(parentId)
                                || (currenNode != null && StringUtils.isBlank(currenNode.getLongNumber()))) {

                                // Example: an edit that moves a node from parent P1 to P2 gives
                                // oldParent P1, which differs from P2, so the tree reloads from
                                // the root rather than from either parent.
                                treeListView.getTreeModel().refreshNode(rootId);
                                treeListView.refreshTreeNode(rootId);
                            } else {

                                // The parent is reloaded in the model before the node is looked up
                                // again, so the lookup below sees the parent's current children.
                                treeListView.getTreeModel().refreshNode(parentId);

                                // 操作结束后，树会经过刷新，所以dom 需要重新查找
                                currenNode =
                                    treeListView.getTreeModel().getRoot().getTreeNode(currenNodeId);
                                // 新增时dom为空, 所以此处是更新父, 编辑时更新dom
                                if (currenNode == null) {

                                    treeListView.refreshTreeNode(parentId);
                                } else {

                                    treeListView.refreshTreeNode(currenNodeId);
                                }
                            }

                            // 更新列表数据
                            billList = (BillList) this.getView().getControl(BillList_Key);
                            billList.refresh();
                        }
                    } else {

                        // 更新树
                        String rootId = treeListView.getTreeModel().getRoot().getId();
                        // With no return data, it is not known which node changed, so the tree
                        // reloads from the root and the list refreshes.
                        treeListView.getTreeModel().refreshNode(rootId);
                        treeListView.refreshTreeNode(rootId);
                        billList = (BillList) getView().getControl(BillList_Key);
                        billList.refresh();
                    }
                }
            } else {

                // With tree refresh turned off, only the list reloads and the tree keeps its
                // current nodes.
                BillList billList = (BillList) getView().getControl(BillList_Key);
                billList.refresh();
            }
        }
    }

    /**
     * <p>消息框返回处理.</p>
     * 
     * @param callBackEvt 消息框返回结果.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent callBackEvt) {

        // The first delete confirm acts only on Yes; the delbyall, disablebyall and enablebyall
        // branches below pass the event on, and their handlers check the result themselves.
        if (callBackEvt.getResult() == MessageBoxResult.Yes
            && "group_bar_del".equals(callBackEvt.getCallBackId())) {

            String nodeId = (String) getTreeModel().getCurrentNodeId();
            GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
            List<Object> list = new ArrayList<>();
            if (props != null) {
                BasedataEntityType entityType = props.getEntityType();
                // The query returns the node itself plus its long-number descendants, so a size
                // above 1 means the group has subgroups. Example: a group with one child yields 2
                // rows and a second confirm under "delbygroup".
                DynamicObjectCollection collection =
                    getChildrenDynamicObject(new Object[] {nodeId}, entityType);
                if (collection != null && !collection.isEmpty()) {
                    collection.forEach(c -> list.add(c.getPkValue()));
                }
            }
            // When the entity has no long number, getChildrenDynamicObject returns null and the
            // list stays empty, so the group is deleted alone without the second confirm.
            if (list.size() > 1) {

                TreeNode currentNode = getTreeModel().getRoot().getTreeNode(nodeId);
                String text = currentNode.getText();
                this.getView().showConfirm(
                    ResManager.loadKDString("删除提示", "StandardTreeListPlugin_10", BOS_FORM_CORE),
                    String.format(ResManager.loadKDString("分组%s存在下级分组，此次删除将删除分组及所有下级分组，是否继续？",
                        "StandardTreeListPlugin_13", BOS_FORM_CORE), text),
                    MessageBoxOptions.YesNo, null,
                    new ConfirmCallBackListener("delbygroup", this));
                return;
            } else {

                // Only the selected node's id is sent; this branch is reached only when no
                // descendants were found.
                IOperationResult result = getTreeModel().deleteGroup(new Object[] {nodeId});
                if (result.isSuccess()) {

                    this.getView()
                        .showSuccessNotification(ResManager.loadKDString("删除成功。",
                            "StandardTreeListPlugin_14", BOS_FORM_CORE));
                } else {

                    this.getView().showOperationResult((OperationResult) result, ResManager
                        .loadKDString("删除", "StandardTreeListPlugin_15", BOS_FORM_CORE));
                }

                // The tree updates whenever any primary key was deleted, even if the overall
                // result also carried errors shown by showOperationResult.
                if (!result.getSuccessPkIds().isEmpty()) {

                    // 更新成功后，获取当前节点的父节点
                    TreeNode node = getTreeModel().getRoot().getTreeNode(nodeId);

                    // The node is looked up before deleteNode, so its parent id is still available
                    // to find the parent afterwards.
                    getTreeModel().deleteNode(node, false);
                    TreeNode parentNode = getTreeModel().getRoot().getTreeNode(node.getParentid());
                    if (parentNode != null) {

                        // Search caches are cleared, the parent is reloaded in the model and the
                        // view, and a click is raised on the parent with its own parent id.
                        updatePageCache(null);
                        treeListView.getTreeModel().refreshNode(parentNode.getId());
                        treeListView.refreshTreeNode(parentNode.getId());
                        treeListView.getTreeView().treeNodeClick(parentNode.getParentid(),
                            parentNode.getId());
                    }
                }
            }
        } else if ("delbyall".equals(callBackEvt.getCallBackId())) {

            // Each handler runs inside its own trace span; the Yes check is inside delete, disable
            // and enable.
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
                getClass().getName() + "delete")) {
                delete(callBackEvt);
            }
        } else if ("disablebyall".equals(callBackEvt.getCallBackId())) {

            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
                getClass().getName() + "disable")) {
                disable(callBackEvt);
            }
        } else if ("enablebyall".equals(callBackEvt.getCallBackId())) {

            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
                getClass().getName() + "enable")) {
                enable(callBackEvt);
            }
        } else if (callBackEvt.getResult() == MessageBoxResult.Yes
            && "delbygroup".equals(callBackEvt.getCallBackId())) {
            // Deletes the node and all long-number descendants in a single deleteGroup call, with
            // the ids in the query's "longnumber desc" order.
            String nodeId = (String) getTreeModel().getCurrentNodeId();
            GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
            List<Object> list = new ArrayList<>();
            if (props != null) {
                BasedataEntityType entityType = props.getEntityType();
                DynamicObjectCollection collection =
                    getChildrenDynamicObject(new Object[] {nodeId}, entityType);
                collection.forEach(c -> list.add(c.getPkValue()));
            }
            // If the entity has no long number, the list is empty and nothing is deleted or
            // refreshed.
            if (list.size() > 0) {
                IOperationResult result = getTreeModel().deleteGroup(list.toArray());
                if (result.isSuccess()) {
                    this.getView()
                        .showSuccessNotification(ResManager.loadKDString("删除成功。",
                            "StandardTreeListPlugin_14", BOS_FORM_CORE));
                } else {
                    this.getView().showOperationResult((OperationResult) result, ResManager
                        .loadKDString("删除", "StandardTreeListPlugin_15", BOS_FORM_CORE));
                }
                if (!result.getSuccessPkIds().isEmpty()) {
                    // 更新成功后，获取当前节点的父节点
                    TreeNode node = getTreeModel().getRoot().getTreeNode(nodeId);

                    getTreeModel().deleteNode(node, false);
                    TreeNode parentNode = getTreeModel().getRoot().getTreeNode(node.getParentid());
                    if (parentNode != null) {
                        updatePageCache(null);
                        treeListView.getTreeModel().refreshNode(parentNode.getId());
                        treeListView.refreshTreeNode(parentNode.getId());
                        treeListView.getTreeView().treeNodeClick(parentNode.getParentid(),
                                parentNode.getId());
                    }
                }
            }
        }
    }

    // 删除确认处理
    public void delete(MessageBoxClosedEvent evt) {

        // Invoking "delete" runs beforeDoOperation, which replaces the list selection with the
        // selected rows plus their descendants.
        if (evt.getResult() == MessageBoxResult.Yes)
            getView().invokeOperation("delete");
    }

    // 禁用确认处理
    public void disable(MessageBoxClosedEvent evt) {

        // Invoking "disable" runs beforeDoOperation, whose StatusConvert branch widens the
        // selection for the disable type.
        if (evt.getResult() == MessageBoxResult.Yes)
            getView().invokeOperation("disable");
    }


    // 启用确认处理
    public void enable(MessageBoxClosedEvent evt) {

        // Invoking "enable" runs beforeDoOperation, but only the disable type is widened there, so
        // enable keeps the list's own selection.
        if (evt.getResult() == MessageBoxResult.Yes)
            getView().invokeOperation("enable");
    }

    /**
     * With no split container the view switch is ignored. "qingview" calls changeFlexStatus on the
     * left with true; every other view calls it on the right with false.
     */
    @Override
    public void activeView(ActiveViewEvent evt) {

        SplitContainer splitContainer = getView().getControl(SplitContainer_Key);

        if (splitContainer == null)
            return;

        switch (evt.getView()) {
            case "qingview":
                splitContainer.changeFlexStatus(SplitDirection.left, true);
                break;
            default:
                splitContainer.changeFlexStatus(SplitDirection.right, false);
                break;
        }
    }

    /**
     * <p>工具栏操作预处理.</p>
     * 
     * @param args 工具操作参数.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Operations are matched by the full class name of their source. Delete is widened through
        // deleteOperation, StatusConvert only when its type is "disable", and enableOperation is
        // not called from here.
        super.beforeDoOperation(args);
        if ("kd.bos.entity.operate.Delete".equals(args.getSource().getClass().getName())) {// 删除
            args.setListSelectedData(deleteOperation(args));
        } else if ("kd.bos.entity.operate.StatusConvert"
            .equals(args.getSource().getClass().getName())) {// 禁用
            String type = ((AbstractOperate) args.getSource()).getType();
            if ("disable".equals(type)) {
                args.setListSelectedData(disableOperation(args));
            }
        }

    }

    /**
     * <p>获取所选节点及其长编码后代信息.</p>
     * 
     * @param args 工具操作参数.
     * @param entityType 基础资料类型
     *
     * @return kd.bos.dataentity.entity.DynamicObjectCollection
     *
     */
    public DynamicObjectCollection getChildrenDynamicObject(BeforeDoOperationEventArgs args,
        BasedataEntityType entityType) {
        // The selected rows' primary keys go into a new array, which the private overload converts
        // to the key's database type in place.
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        Object[] ids = new Object[listSelectedRowCollection.size()];
        for (int i = 0; i < listSelectedRowCollection.size(); i++) {
            ids[i] = listSelectedRowCollection.get(i).getPrimaryKeyValue();
        }
        return getChildrenDynamicObject(ids, entityType);
    }

    /**
     * Returns null when the entity has no long number property. Otherwise it returns the given
     * records plus every record whose long number starts with one of theirs followed by the
     * delimiter, ordered by long number descending.
     */
    private DynamicObjectCollection getChildrenDynamicObject(Object[] ids,
        BasedataEntityType entityType) {
        ORM orm = ORM.create();
        // The number field is added to the selected fields, together with id, long number, parent
        // long number and enable.
        String number = entityType.getNumberProperty();
        if (entityType.getProperty(LONGNUMBER) != null) {

            String entityName = entityType.getName();
            String selectFields = "id,longnumber,parent.longnumber," + number + ",enable";
            String orderBy = "longnumber desc";
            int dbType = entityType.getPrimaryKey().getDbType();
            for (int i = 0; i < ids.length; i++) {
                // Ids are converted in place to the primary key's database type, so the "in"
                // filter compares values of the column's type.
                ids[i] = DbTypeConverter.safeConvert(dbType, ids[i]);
            }
            QFilter[] filters = {new QFilter("id", "in", ids)};

            // The first query reads only the given records, to collect their long numbers as
            // prefixes.
            DynamicObjectCollection collection =
                orm.query(entityName, selectFields, filters, orderBy);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < collection.size(); i++) {
                DynamicObject dynamicObject = collection.get(i);
                // Records with a null or whitespace long number contribute no prefix, so no
                // descendants are searched for them.
                if (dynamicObject.getString(LONGNUMBER) != null
                    && !"".equals(dynamicObject.getString(LONGNUMBER).trim())) {
                    list.add(dynamicObject.getString(LONGNUMBER));
                }
            }
            selectFields = "id,longnumber,parent.longnumber," + number + ",enable";
            ParentBasedataProp parentProp = null;
            DataEntityPropertyCollection props = entityType.getProperties();
            for (IDataEntityProperty prop : props) {
                if (prop.getParent() instanceof MainEntityType
                    && prop instanceof ParentBasedataProp) {
                    parentProp = (ParentBasedataProp) prop;
                    break;
                }
            }
            // The delimiter defaults to "." and is replaced by the delimiter of the first
            // ParentBasedataProp owned directly by the main entity.
            String longNumberDLM = ".";
            if (parentProp != null) {
                longNumberDLM = parentProp.getLongNumberDLM();
            }
            QFilter baseQfilter = new QFilter("id", "in", ids);
            // With more than 1000 ids only the given records are returned, without descendants.
            if (ids.length > 1000) {
                return collection;
            }
            // 按长编码前缀匹配所选节点的后代
            for (int i = 0; i < list.size(); i++) {
                // Example: long number "01.02" with delimiter "." adds "longnumber like 01.02.%",
                // which matches "01.02.05" and deeper levels but not "01.020". Each prefix is
                // OR-ed with the id filter.
                baseQfilter.or(new QFilter(LONGNUMBER, "like", list.get(i) + longNumberDLM + "%"));
            }
            // With no prefixes collected, the first query's rows already answer the call, so no
            // second query runs.
            if (list.isEmpty()) {
                return collection;
            }
            // The second query uses the same fields and order, so the ids come out
            // deepest-numbered first, as the first query's did.
            return orm.query(entityName, selectFields, new QFilter[] {baseQfilter}, orderBy);
        }
        return null;
    }

    /**
     * <p>删除操作前的数据处理,如果是层次基础资料，会带上所有子节点的选择项.</p>
     * 
     * @param args 工具操作参数.
     *
     * @return kd.bos.entity.datamodel.ListSelectedRowCollection
     *
     */
    public ListSelectedRowCollection deleteOperation(BeforeDoOperationEventArgs args) {
        // For hierarchical groups the selection is rebuilt from the query rows by primary key; the
        // contains check skips rows already added. For other groups, or a null query result, the
        // original selection is returned.
        ListSelectedRowCollection sortListSelectedRowCollection = args.getListSelectedData();
        GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
        if ((Object) props instanceof ParentBasedataProp) {
            BasedataEntityType entityType = props.getEntityType();
            String primaryKey = entityType.getPrimaryKey().getName();
            DynamicObjectCollection deleteCol = getChildrenDynamicObject(args, entityType);
            if (deleteCol != null) {
                sortListSelectedRowCollection = new ListSelectedRowCollection();
                for (DynamicObject dynamicObject : deleteCol) {
                    ListSelectedRow rows = new ListSelectedRow(dynamicObject.get(primaryKey));
                    if (!sortListSelectedRowCollection.contains(rows)) {
                        sortListSelectedRowCollection.add(rows);
                    }
                }
            }
        }
        return sortListSelectedRowCollection;
    }

    /**
     * <p>禁用操作前的数据处理,如果是层次基础资料，会带上所有子节点的选择项.</p>
     * 
     * @param args 工具操作参数.
     *
     * @return kd.bos.entity.datamodel.ListSelectedRowCollection
     *
     */
    public ListSelectedRowCollection disableOperation(BeforeDoOperationEventArgs args) {
        // Same widening as deleteOperation, but every query row is added without a contains check.
        ListSelectedRowCollection sortListSelectedRowCollection = args.getListSelectedData();
        GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
        if ((Object) props instanceof ParentBasedataProp) {
            BasedataEntityType entityType = props.getEntityType();
            String primaryKey = entityType.getPrimaryKey().getName();
            DynamicObjectCollection disableCol = getChildrenDynamicObject(args, entityType);
            if (disableCol != null) {
                sortListSelectedRowCollection = new ListSelectedRowCollection();
                for (DynamicObject dynamicObject : disableCol) {
                    ListSelectedRow rows = new ListSelectedRow(dynamicObject.get(primaryKey));
                    sortListSelectedRowCollection.add(rows);
                }
            }
        }
        return sortListSelectedRowCollection;
    }

    /**
     * <p>启用操作前的数据处理,如果是层次基础资料，返回getOperationData的结果.</p>
     * 
     * @param args 工具操作参数.
     *
     * @return kd.bos.entity.datamodel.ListSelectedRowCollection
     *
     */
    public ListSelectedRowCollection enableOperation(BeforeDoOperationEventArgs args) {
        // For hierarchical groups the result of getOperationData is returned, which is null here
        // unless a subclass overrides it; other groups keep their selection.
        ListSelectedRowCollection sortListSelectedRowCollection = args.getListSelectedData();
        GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
        if ((Object) props instanceof ParentBasedataProp) {
            BasedataEntityType entityType = props.getEntityType();
            return getOperationData(args, entityType);
        }
        return sortListSelectedRowCollection;
    }

    /**
     * <p>获取操作数据，默认返回null.</p>
     * 
     * @param args 工具操作参数.
     * @param entityType 基础资料类型.
     *
     * @return kd.bos.entity.datamodel.ListSelectedRowCollection
     *
     */
    public ListSelectedRowCollection getOperationData(BeforeDoOperationEventArgs args,
        BasedataEntityType entityType) {
        // Extension hook for enableOperation; the base returns null.
        return null;
    }

    /**
     * Called with null, it writes null to both list keys and resets the index to 0, so a later
     * search that finds the match cache blank searches the tree again.
     */
    private void updatePageCache(List<TreeNode> treeNodes) {
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String treeNodesString = null;
        if (treeNodes != null) {
            treeNodesString = SerializationUtils.toJsonString(treeNodes);
        }
        String searchNodesCacheKey = getView().getPageId() + "_searchNodes";
        String matchNodesCacheKey = getView().getPageId() + "_matchNodes";
        String searchIndexCacheKey = getView().getPageId() + "_searchIndex";
        pageCache.put(matchNodesCacheKey, treeNodesString);
        pageCache.put(searchNodesCacheKey, treeNodesString);
        pageCache.put(searchIndexCacheKey, String.valueOf(0));
    }

}
