/*
 * Builds the root, cloud and app levels, then hangs each app's menu entries under the parent named
 * by the menu's parent id. That parent can be an app or another menu. A menu whose parent is not
 * registered yet is held back until the rest of that app's list is done. Parents still missing
 * after that are logged. An optional flag drops hidden menus, and empty branches are pruned when
 * moveNullChilden is set.
 */
package kd.bos.systree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.NodeInfo;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 应用 - 功能 树。
 */
public class FuncTree extends SystemTree {
    private static Log log = LogFactory.getLog(FuncTree.class);
    /**
     * Null until setMenuVisible is called. While it is null, or false, hidden menus are kept.
     */
    private Boolean menuVisible;
    private Boolean permVisible;

    public FuncTree(){}

    public void setMenuVisible(boolean val) {
        this.menuVisible = val;
    }

    public void setPermVisible(boolean val) {
        this.permVisible = val;
    }

    @Override
    public TreeNode loadTree(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        //初始化根节点
        TreeNode rootNode = loadRootNode(biFunction);

        //云节点
        loadCloudNode(biFunction);

        //应用节点
        loadAppNode(biFunction);

        //功能节点
        loadFuncNode(biFunction);

        //移除空节点
        if (moveNullChilden)
            removeNullChildNode(rootNode);

        return rootNode;
    }

    private void loadFuncNode(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        Map<String, List<AppMenuInfo>> appMenuInfoMap = AppMetadataCache.getAllAppMenus();

        boolean checkPermVisible = this.permVisible != null;
        boolean checkMenuVisible = this.menuVisible != null;

        for (Map.Entry<String, List<AppMenuInfo>> entry : appMenuInfoMap.entrySet()) {
            String appId = entry.getKey();
            TreeNode appNode = treeNodeMap.get(appId);
            if (appNode != null) {
                // Held-back nodes are kept per app. They are retried only after every menu of that
                // app has been registered in treeNodeMap.
                Map<String, List<TreeNode>> nullParentMap = new HashMap<>();
                List<AppMenuInfo> list = entry.getValue();
                for (AppMenuInfo info : list) {
                    //不过滤用户权限。
                    // With the menu-visible flag set, hidden menus are left out.
                    if (checkMenuVisible && menuVisible && !info.isVisible())
                        continue;

                    TreeNode node = createTreeNode(info.getParentId(), info, biFunction);

                    // Null when the menu has no name or when the callback returns null. Such menus
                    // are left out of the tree.
                    if (node == null)
                        continue;

                    // App nodes are registered under the app number, so a parent id that is a
                    // deployed app id is translated first. Any other parent id is taken as a menu
                    // id and looked up directly.
                    String appNum = deployAppIdNumMap.get(info.getParentId());
                    TreeNode parentNode = null;
                    if (StringUtils.isBlank(appNum))
                        parentNode = treeNodeMap.get(info.getParentId());
                    else
                        parentNode = treeNodeMap.get(appNum);

                    // Example: menu B is listed before its parent menu A. A is not in treeNodeMap
                    // yet, so B is put under A's id here and attached in the second pass.
                    if (parentNode == null) {
                        List<TreeNode> nodes = nullParentMap.computeIfAbsent(info.getParentId(), k -> new ArrayList<TreeNode>());
                        nodes.add(node);
                        continue;
                    }

                    parentNode.addChild(node);
                }

                for (Map.Entry<String, List<TreeNode>> nullParentEntry : nullParentMap.entrySet()) {
                    String parentId = nullParentEntry.getKey();
                    // The second pass looks up the raw parent id without the app-number
                    // translation, so it can only resolve parents that are menus.
                    TreeNode parentNode = treeNodeMap.get(parentId);
                    //在所有新建了子节点的节点加入到树的节点集合以后再尝试对子节点进行分配
                    for (TreeNode node : nullParentEntry.getValue()) {
                        if (parentNode != null) {
                            parentNode.addChild(node);
                        } else {
                            log.error("菜单{}没找到父节点{}。", node.getText(), parentId);
                        }
                    }
                }
            }
        }

    }
}
