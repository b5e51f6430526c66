/*
 * Shared state and steps for the system trees: a root node, a map from key to node used to find
 * parents, and a map from deployed app id to app number. Subclasses call loadRootNode,
 * loadCloudNode and loadAppNode in that order, since apps find their cloud in treeNodeMap once the
 * clouds are registered. createTreeNode builds each node, through an optional callback or a
 * default TreeNode, and registers it. removeNullChildNode prunes empty branches. Both maps keep
 * growing across calls on one instance.
 */
package kd.bos.systree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.CloudInfo;
import kd.bos.entity.CloudMetadataCache;
import kd.bos.entity.NodeInfo;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

abstract class SystemTree {
    private static Log log = LogFactory.getLog(SystemTree.class);
    TreeNode rootNode = new TreeNode("", "rootNode", ResManager.loadKDString("业务云", "AppTree_1", "bos-kddm-core"), "root");
    protected Map<String, TreeNode> treeNodeMap = new HashMap<>();
    /**
     * Filled by loadAppNode for every app it accepts, even one whose cloud is missing. It is used
     * to translate parent ids and to stop pruning at app nodes.
     */
    Map<String, String> deployAppIdNumMap = new HashMap<>();

    /**
     * 移除没有子节点的节点
     */
    boolean moveNullChilden = true;

    /**
     * 是否包含不可见或未部署应用、元数据。
     */
    boolean includeDisable = false;

    public SystemTree(){}

    public void setMoveNullChilden(boolean moveNullChilden) {
        this.moveNullChilden = moveNullChilden;
    }

    /**
     * 包含不可见或未部署应用、元数据。
     */
    public void setIncludeDisable(boolean includeDisable) {
        this.includeDisable = includeDisable;
    }

    public TreeNode initRootNode(String id, String text, Object data) {
        this.rootNode.setId(id);
        this.rootNode.setText(text);
        this.rootNode.setData(data);
        treeNodeMap.put(rootNode.getId(), rootNode);
        return rootNode;
    }

    public abstract TreeNode loadTree(BiFunction<String, NodeInfo, TreeNode> biFunction);

    /**
     * When a callback is given, its node for the root id becomes the root that clouds attach to.
     */
    TreeNode loadRootNode(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        if (biFunction != null) {
            // The callback gets the current root id and a null NodeInfo, and whatever it returns
            // replaces the root that clouds are attached to.
            rootNode = biFunction.apply(rootNode.getId(), null);
        }
        return rootNode;
    }

    void loadCloudNode(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        Map<String, CloudInfo> cloudInfoMap = CloudMetadataCache.getAllCloudInfo();
        // 循环生成节点并绑定到树的root节点上
        for (NodeInfo cloudInfo : cloudInfoMap.values()) {
            TreeNode node = createTreeNode(rootNode.getId(), cloudInfo, biFunction);
            if (node != null)
                rootNode.addChild(node);
        }
    }

    void loadAppNode(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        Map<String, AppInfo> appMap = AppMetadataCache.getAllAppInfo();

        for (AppInfo appInfo : appMap.values()) {
            // Here && binds tighter than ||. With includeDisable set, every app passes; otherwise
            // an app must be visible and have deploy status "2".
            if (includeDisable || appInfo.isVisible() && appInfo.getDeployStatus().equals("2")) {
                deployAppIdNumMap.put(appInfo.getId(), appInfo.getAppId());
                TreeNode parentNode = treeNodeMap.get(appInfo.getCloudId());
                if (parentNode != null) {
                    TreeNode node = createTreeNode(parentNode.getId(), appInfo, biFunction);
                    if (node != null)
                        parentNode.addChild(node);
                } else {
                    log.error("应用{}对应的云{}不存在。", appInfo.getAppId(), appInfo.getCloudId());
                }
            }
        }
    }

    /**
     * Returns null for a missing info or a missing name. Otherwise the node is registered under
     * the info id, or under the app number for an AppInfo. A null node returned by the callback is
     * registered too.
     */
    TreeNode createTreeNode(String parentId, NodeInfo nodeInfo, BiFunction<String, NodeInfo, TreeNode> biFunction) {
        if (nodeInfo == null || nodeInfo.getName() == null)
            return null;

        TreeNode node = null;

        //生成节点
        if (biFunction != null) {
            node = biFunction.apply(parentId, nodeInfo);
        } else {
            node = new TreeNode(parentId, nodeInfo.getId(), nodeInfo.getName().getLocaleValue(), nodeInfo.getNodeType());
        }

        // 1. 将生成的节点注册到属性为 treeNodeMap 的 map集合中
        // 2. map集合的键 key值为 entityId/菜单id， value值为 菜单节点
        String nodeId = nodeInfo.getId();
        if (nodeInfo instanceof AppInfo)
            nodeId = ((AppInfo) nodeInfo).getAppId();

        // A later node with the same key replaces the earlier one in the map, so parent lookups
        // find the newest node.
        treeNodeMap.put(nodeId, node);

        return node;
    }

    /**
     * 结构化数据到树以后， 叶子节点并非真的对应实体或者显示权限的菜单
     */
    void removeNullChildNode(TreeNode node) {
        //去除没有子层树节点的子树节点
        if (node.getChildren() != null) {
            // An explicit iterator lets it.remove drop children while the list is being walked.
            Iterator<TreeNode> it = node.getChildren().iterator();
            while (it.hasNext()) {
                TreeNode childNode = it.next();
                // Menus under an app are real leaves: pruning stops at the app level, and a node
                // left without children after its own pruning goes too.
                if (childNode.getChildren() != null && !deployAppIdNumMap.containsKey(childNode.getId()))
                    removeNullChildNode(childNode);
                // Example: a cloud holds one app that has no menus. The app is not recursed into,
                // and it has no children, so it is removed. The cloud is then left empty and its
                // parent removes it.
                if (childNode.getChildren() == null || childNode.getChildren().isEmpty())
                    it.remove();
            }
        }
    }

}
