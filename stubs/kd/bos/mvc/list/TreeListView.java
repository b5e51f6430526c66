// Stand-in for the platform's tree list view and its tree model: the group tree beside a list (nodes read from
// the group entity's table; shown at open, its root focused), its node click filtering the list to the group and
// its descendants, its search box, its toolbar ("treetoolbarap") and the list's toolbars reaching the tree list
// plug-ins, and group deletes through the operation stand-in.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TreeListView implements ITreeListView, ITreeModel {

    static final String ROOT_ID = "root";
    private static final String FILTER_CACHE_KEY = "treeListFilter";
    private static final String ROOT_CACHE_KEY = "treeListRoot";

    private final ListView view;
    private final GroupProp groupProp;
    private TreeNode root;

    private TreeListView(ListView view, GroupProp groupProp) {
        this.view = view;
        this.groupProp = groupProp;
    }

    /**
     * The tree list view of a list whose bill has a group field (a tree basedata's parent field is one); else
     * null, also for a list of an entity the metadata does not hold.
     */
    static TreeListView of(ListView view, String billFormId) {
        kd.bos.entity.MainEntityType entityType;
        try {
            entityType = EntityMetadataCache.getDataEntityType(FormMetadataCache.getFormConfig(billFormId).getEntityTypeId());
        } catch (kd.bos.exception.KDException e) {
            return null;
        }
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof GroupProp) {
                return new TreeListView(view, (GroupProp) property);
            }
        }
        return null;
    }

    /** The group tree shown as the page opens: the root with the groups under it, the root focused. */
    void show() {
        TreeView treeView = getTreeView();
        if (treeView != null) {
            treeView.addNode(getRoot());
            treeView.focusNode(getRoot());
        }
    }

    /** Joins the tree, its search box and toolbar to the page's plug-ins, and the list to the filter of the node clicked last. */
    void join(Control control) {
        if (control instanceof TreeView) {
            ((TreeView) control).addTreeNodeClickListener(new TreeNodeClickListener() {
                @Override
                public void treeNodeClick(TreeNodeEvent e) {
                    TreeListView.this.treeNodeClick(e);
                }
            });
        } else if (control instanceof Search) {
            ((Search) control).addEnterListener(e -> {
                for (IFormPlugin plugIn : plugIns()) {
                    if (plugIn instanceof SearchEnterListener) {
                        ((SearchEnterListener) plugIn).search(e);
                    }
                }
            });
        } else if (control instanceof Toolbar) {
            ((Toolbar) control).addBeforeItemClickListener(e -> plugIns().forEach(plugIn -> plugIn.beforeItemClick(e)));
        } else if (control instanceof BillList && view.getPageCache().get(FILTER_CACHE_KEY) != null) {
            ((BillList) control).setFilter(QFilter.fromSerializedString(view.getPageCache().get(FILTER_CACHE_KEY)));
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                if ("treetoolbarap".equalsIgnoreCase(control.getKey())) {
                    item.addClickListener(new ClickListener() {
                        @Override
                        public void click(EventObject e) {
                            proxy().fireTreeToolbarClick(e);
                        }
                    });
                }
                join(item);
            }
        }
    }

    private List<IFormPlugin> plugIns() {
        return view.getService(ListViewPluginProxy.class).getPlugIns();
    }

    private ListViewPluginProxy proxy() {
        ListViewPluginProxy proxy = view.getService(ListViewPluginProxy.class);
        proxy.setTreeListView(this);
        return proxy;
    }

    /**
     * A node click: the plug-ins are told, then the list shows the node's group and its descendants
     * (the root: every group) and whatever filters the plug-ins add, unless one of them cancels.
     */
    private void treeNodeClick(TreeNodeEvent e) {
        proxy().fireTreeNodeClick(e);
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(this, e.getNodeId());
        proxy().fireBuildTreeListFilter(event);
        if (event.isCancel()) {
            return;
        }
        TreeNode node = getRoot().getTreeNode(String.valueOf(e.getNodeId()));
        QFilter filter = node == null || node == getRoot() ? null : new QFilter(groupProp.getName(), "in", subtreeIds(node, new ArrayList<>()));
        for (QFilter added : event.getFilters()) {
            filter = filter == null ? added : filter.and(added);
        }
        BillList billList = ListView.findBillList(view.getRootControl());
        if (filter == null) {
            view.getPageCache().remove(FILTER_CACHE_KEY);
            billList.setListFilter(null);
        } else {
            view.getPageCache().put(FILTER_CACHE_KEY, filter.toSerializedString());
            billList.setFilter(filter);
        }
        billList.refresh();
    }

    private List<Object> subtreeIds(TreeNode node, List<Object> ids) {
        ids.add(node.getData());
        for (int i = 0; node.getChildren() != null && i < node.getChildren().size(); i++) {
            subtreeIds(node.getChildren().get(i), ids);
        }
        return ids;
    }

    @Override
    public ITreeModel getTreeModel() {
        return this;
    }

    @Override
    public TreeView getTreeView() {
        return find(view.getRootControl());
    }

    private static TreeView find(Control control) {
        if (control instanceof TreeView) {
            return (TreeView) control;
        }
        for (int i = 0; control instanceof Container && i < ((Container) control).getItems().size(); i++) {
            TreeView found = find(((Container) control).getItems().get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        refreshNode(ROOT_ID);
        getTreeView().updateNode(getRoot());
    }

    @Override
    public void refreshTreeNode(String nodeId) {
        TreeNode node = getRoot().getTreeNode(nodeId);
        if (node != null) {
            getTreeView().updateNode(node);
        }
    }

    @Override
    public Object getCurrentNodeId() {
        TreeView treeView = getTreeView();
        return treeView == null ? null : treeView.getTreeState().getFocusNodeId();
    }

    @Override
    public GroupProp getGroupProp() {
        return groupProp;
    }

    /**
     * The root ("root", the group entity's caption) and the groups under it by their parent field, in
     * number order: read from the group entity's table once, then kept in the page cache until a node is refreshed.
     */
    @Override
    public TreeNode getRoot() {
        if (root == null && view.getPageCache().get(ROOT_CACHE_KEY) != null) {
            root = SerializationUtils.fromJsonString(view.getPageCache().get(ROOT_CACHE_KEY), TreeNode.class);
        }
        if (root == null) {
            BasedataEntityType groupType = groupProp.getEntityType();
            String parent = null;
            for (IDataEntityProperty property : groupType.getProperties()) {
                if (property instanceof ParentBasedataProp) {
                    parent = property.getName();
                }
            }
            String pk = groupType.getPrimaryKey().getName();
            root = new TreeNode("", ROOT_ID, groupType.getDisplayName() == null ? ROOT_ID : groupType.getDisplayName().getLocaleValue(), null);
            // in the query's number order, which the children keep
            Map<String, TreeNode> nodes = new LinkedHashMap<>();
            Map<TreeNode, String> parents = new HashMap<>();
            for (DynamicObject row : QueryServiceHelper.query(groupType.getName(), pk + "," + groupType.getNameProperty()
                    + (parent == null ? "" : "," + parent), null, groupType.getNumberProperty())) {
                TreeNode node = new TreeNode(ROOT_ID, row.getString(pk), row.getString(groupType.getNameProperty()), row.get(pk));
                nodes.put(node.getId(), node);
                Object parentId = parent == null ? null : row.get(parent);
                parents.put(node, parentId instanceof DynamicObject ? ((DynamicObject) parentId).getString(pk) : parentId == null ? null : parentId.toString());
            }
            for (TreeNode node : nodes.values()) {
                TreeNode parentNode = nodes.containsKey(parents.get(node)) ? nodes.get(parents.get(node)) : root;
                node.setParentid(parentNode.getId());
            }
            addChildren(root, nodes, "");
            view.getPageCache().put(ROOT_CACHE_KEY, SerializationUtils.toJsonString(root));
        }
        return root;
    }

    private static void addChildren(TreeNode parent, Map<String, TreeNode> nodes, String longNumber) {
        for (TreeNode node : nodes.values()) {
            if (parent.getId().equals(node.getParentid())) {
                node.setLongNumber(longNumber);
                parent.addChild(node);
                addChildren(node, nodes, longNumber.isEmpty() ? node.getId() : longNumber + "." + node.getId());
            }
        }
    }

    @Override
    public void refreshNode(Object nodeId) {
        root = null;
        view.getPageCache().remove(ROOT_CACHE_KEY);
    }

    @Override
    public IOperationResult deleteGroup(Object[] ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object id : ids) {
            rows.add(new ListSelectedRow(id));
        }
        return ListView.runOperation(groupProp.getEntityType().getName(), "delete", rows);
    }

    @Override
    public void deleteNode(TreeNode node, boolean keepChildren) {
        TreeNode parent = getRoot().getTreeNode(node.getParentid());
        if (parent != null && parent.getChildren() != null) {
            parent.getChildren().removeIf(child -> child.getId().equals(node.getId()));
            view.getPageCache().put(ROOT_CACHE_KEY, SerializationUtils.toJsonString(root));
        }
    }
}
