/*
 * Builds a two-level tree below the root: clouds, then each application shown under its cloud. No
 * nodes are added below the applications.
 */
package kd.bos.systree;

import java.util.function.BiFunction;

import kd.bos.entity.NodeInfo;
import kd.bos.entity.tree.TreeNode;

/**
 * 业务云-应用 树。
 */
public class AppTree extends SystemTree {

    public AppTree(){}

    @Override
    public TreeNode loadTree(BiFunction<String, NodeInfo, TreeNode> func) {
        //初始化根节点
        TreeNode rootNode = loadRootNode(func);

        //云节点
        loadCloudNode(func);

        //应用节点
        loadAppNode(func);
        return rootNode;
    }

}
