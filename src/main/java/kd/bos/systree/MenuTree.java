/*
 * A FuncTree that always leaves out hidden menus. It turns on the menu-visible flag before running
 * the inherited tree load.
 */
package kd.bos.systree;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.NodeInfo;
import kd.bos.entity.tree.TreeNode;

/**
 * 应用 - 磁贴菜单 树。
 */
public class MenuTree extends FuncTree {

    public MenuTree() {
    }

    @Override
    public TreeNode loadTree(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        super.setMenuVisible(true);
        return super.loadTree(biFunction);
    }

    /**
     * Builds and registers a node for each menu of apps whose key is in treeNodeMap, without
     * attaching any of them to a parent.
     */
    private void loadTileMenuNode(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        Map<String, List<AppMenuInfo>> appMenuInfoMap = AppMetadataCache.getAllAppMenus();
        for (Map.Entry<String, List<AppMenuInfo>> entry : appMenuInfoMap.entrySet()) {
            String appId = entry.getKey();
            TreeNode appNode = treeNodeMap.get(appId);
            if (appNode != null) {
                List<AppMenuInfo> list = entry.getValue();
                for (AppMenuInfo info : list) {
                    createTreeNode(appId, info, biFunction);
                }
            }
        }
    }
}
