/*
 * Builds the system trees (menus, function tree, apps, entities) from seeded metadata and checks
 * their shape. The seed holds two clouds (one with no apps), two apps of the first cloud, three
 * menus and one entity named in two languages. The trees are loaded either through a scenario call
 * step or by direct loadTree calls, with and without a node callback. The checks cover pruning of
 * empty branches, hidden menus, apps included only on request, and the callback that builds every
 * node.
 */
package kd.bos.systree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.Scenario;

class SystemTreeTest {

    /**
     * m2 is listed before its parent m1, so linking menus must not depend on input order. m3 is
     * marked invisible.
     */
    private static final String METADATA = "'sql': ["
            + "'create table t_meta_mainentityinfo (FID varchar(36), FBIZAPPID varchar(36))',"
            + "'create table t_meta_mainentityinfo_l (FID varchar(36), FLOCALEID varchar(10), FNAME varchar(100))',"
            + "'insert into t_meta_mainentityinfo values (`e_order`, `a_sal`)',"
            + "'insert into t_meta_mainentityinfo_l values (`e_order`, `zh_CN`, `Order`), (`e_order`, `en_US`, `Order EN`)'],"
            + "'clouds': [{'id': 'c1', 'name': 'SCM'}, {'id': 'c2', 'name': 'Empty'}],"
            + "'apps': [{'id': 'a_sal', 'appId': 'sal', 'cloudId': 'c1', 'name': 'Sales'},"
            + " {'id': 'a_off', 'appId': 'off', 'cloudId': 'c1', 'name': 'Off', 'deployStatus': '1'}],"
            + "'menus': [{'id': 'm2', 'appId': 'sal', 'parentId': 'm1', 'name': 'Order list'},"
            + " {'id': 'm1', 'appId': 'sal', 'parentId': 'a_sal', 'name': 'Orders'},"
            + " {'id': 'm3', 'appId': 'sal', 'parentId': 'm1', 'name': 'Hidden', 'visible': false}]";

    @BeforeEach
    void boot() {
        // Seeds the metadata before each test, so the trees built directly by loadTree, outside a
        // scenario, find it.
        Scenario.run("{" + METADATA + "}");
    }

    @Test
    void menuTreeFromTheStartKeepsVisibleMenusUnderTheirApp() {
        List<JSONObject> lines = Scenario.run("{" + METADATA + ", 'steps': [{'call': 'kd.bos.systree.MenuTree#loadTree', 'args': [null]}]}");
        JSONObject root = lines.get(0).getJSONObject("result");
        JSONObject cloud = root.getJSONArray("children").getJSONObject(0);
        JSONObject app = cloud.getJSONArray("children").getJSONObject(0);
        JSONObject orders = app.getJSONArray("children").getJSONObject(0);
        // Cloud c2 has no apps, so this tree drops it.
        assertEquals(1, root.getJSONArray("children").size(), "the cloud without apps is pruned");
        assertEquals("a_sal", app.getString("id"));
        assertEquals("Orders", orders.getString("text"));
        // Hidden (m3, visible false) is left out, so Orders keeps only Order list.
        assertEquals("[Order list]", texts(orders.getJSONArray("children").toJavaList(TreeNode.class)));
    }

    @Test
    void pruningIsOptionalAndDisabledAppsAreIncludedOnRequest() {
        FuncTree tree = new FuncTree();
        // Turning pruning off keeps Empty, and setIncludeDisable(true) brings in Off.
        tree.setMoveNullChilden(false);
        tree.setIncludeDisable(true);
        TreeNode root = tree.loadTree(null);
        assertEquals("[SCM, Empty]", texts(root.getChildren()));
        assertEquals("[Sales, Off]", texts(root.getChildren().get(0).getChildren()));
        // The path is SCM, then Sales, then Orders. With these settings the invisible menu Hidden
        // appears as well, listed ahead of Order list.
        assertEquals("[Hidden, Order list]", texts(root.getChildren().get(0).getChildren().get(0).getChildren().get(0).getChildren()));
    }

    @Test
    void callbackRootCarriesTheTree() {
        AppTree tree = new AppTree();
        // The callback gets a null info for the root (id "cb", text "root") and each cloud's info
        // for the nodes below it. Each cloud node takes the root's id "cb" as its parent id.
        TreeNode root = tree.loadTree((parentId, info) -> new TreeNode(parentId, info == null ? "cb" : info.getId(), info == null ? "root" : "cb " + info.getName(), null));
        assertEquals("cb", root.getId());
        assertEquals("[cb SCM, cb Empty]", texts(root.getChildren()));
        assertEquals("cb", root.getChildren().get(0).getParentid());
    }

    @Test
    void entitiesAttachToTheirAppInTheCurrentLanguage() {
        TreeNode app = new EntityTree().loadTree(null).getChildren().get(0).getChildren().get(0);
        // Under the context's zh_CN language the entity shows as Order, not Order EN.
        assertEquals("[Order]", texts(app.getChildren()));
        assertEquals("a_sal", app.getChildren().get(0).getParentid());
        // In this tree the app-less cloud stays but its children are null rather than an empty
        // list.
        assertNull(new EntityTree().loadTree(null).getChildren().get(1).getChildren());
    }

    private static String texts(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getText).collect(Collectors.toList()).toString();
    }
}
