/*
 * Builds a tree of root, clouds, applications and main entities. Entities are read from the
 * metadata database with names in the current language and grouped by their deployed app id. Each
 * group is hung under the app node found through the id-to-number map that loadAppNode fills.
 * Entities of apps that got no node are dropped. Empty branches are not pruned here.
 */
package kd.bos.systree;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.NodeInfo;
import kd.bos.entity.tree.TreeNode;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 应用 - 实体 树。
 */
class EntityTree extends SystemTree {
    private static Log log = LogFactory.getLog(MenuTree.class);

    public EntityTree(){}

    /**
     * Apps must load before entities, because loadEntityNode reads the deployAppIdNumMap and
     * treeNodeMap entries that loadAppNode writes.
     */
    @Override
    public TreeNode loadTree(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        //初始化根节点
        TreeNode rootNode = loadRootNode(biFunction);

        //云节点
        loadCloudNode(biFunction);

        //应用节点
        loadAppNode(biFunction);

        //实体节点
        loadEntityNode(biFunction);

        return rootNode;
    }

    private void loadEntityNode(BiFunction<String, NodeInfo, TreeNode> biFunction) {
        Map<String, List<EntityInfo>> appEntityMap = getAllEntityNumbers();
        for (Map.Entry<String, List<EntityInfo>> entry : appEntityMap.entrySet()) {
            String appId = entry.getKey();
            // Entity rows carry the deployed app id, but app nodes are keyed by app number, so the
            // id is translated for the lookup; the node's parent id stays the app node's id.
            String appNum = deployAppIdNumMap.get(appId);
            TreeNode appNode = treeNodeMap.get(appNum);
            // No app node exists when the app was filtered out as hidden or undeployed, or when
            // its cloud was missing. That app's entities are then skipped silently.
            if (appNode != null) {
                for (EntityInfo entityInfo : entry.getValue()) {
                    // Node names always come from a query column wrapped in LocaleString. So
                    // createTreeNode gets past its null-name check, and the node is also
                    // registered in treeNodeMap under the entity FID.
                    TreeNode node = createTreeNode(appId, entityInfo, biFunction);
                    appNode.addChild(node);
                }
            }
        }
    }

    /**
     * Builds and registers a node for each menu of every app whose key is in treeNodeMap. It
     * attaches none of them to a parent.
     */
    private void loadTileEntityNode(BiFunction<String, NodeInfo, TreeNode> biFunction) {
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

    /**
     * The inner join keeps only entities that have a name row for the current language; an entity
     * with no translation does not appear. With no rows the result is an empty map.
     */
    private Map<String, List<EntityInfo>> getAllEntityNumbers()  {
        String sql = "SELECT a.FID, b.FNAME, a.FBIZAPPID from t_meta_mainentityinfo a inner join t_meta_mainentityinfo_l b on a.FID = b.FID and b.FLOCALEID = ?";
        Map<String, List<EntityInfo>> appEntityMap = new HashMap<>();

        ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    String appId = rs.getString("FBIZAPPID");
                    // Rows are grouped per FBIZAPPID, and within each app they keep the order the
                    // query returned them in.
                    List<EntityInfo> entityInfoList = appEntityMap.computeIfAbsent(appId, k -> new ArrayList<>());
                    EntityInfo entityInfo = new EntityInfo();
                    entityInfo.setId(rs.getString("FID"));
                    entityInfo.setName(new LocaleString(rs.getString("FNAME")));
                    entityInfo.setParentId(appId);
                    entityInfoList.add(entityInfo);
                }
                // Results are collected into the enclosing map, so the handler's return value
                // carries nothing.
                return null;
            }
        };
        DB.query(DBRoute.meta, sql, new Object[] {Lang.get().toString()}, action);
        return appEntityMap;
    }

    /**
     * A NodeInfo of node type "entity". The query sets only id, name and parentId, so order stays
     * 0 and number and description stay null.
     */
    static class EntityInfo implements NodeInfo {

        private String id;
        private int order;
        private String number;
        private LocaleString name;
        private LocaleString description;
        private String parentId;

        @Override
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        @Override
        public LocaleString getName() {
            return name;
        }

        public void setName(LocaleString name) {
            this.name = name;
        }

        public LocaleString getDescription() {
            return description;
        }

        public void setDescription(LocaleString description) {
            this.description = description;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        @Override
        public String getNodeType() {
            return "entity";
        }
    }
}
