/*
 * Runs the tree-list scenario through Scenario once per test and checks the JSON step lines it
 * prints, each holding a step's client actions or a query result. The helpers pick a step's client
 * calls by method name and collect the row names from its list data. The tests index step lines by
 * their place in the scenario, so inserting or moving a step in example/tree-list.json shifts
 * every index used here.
 */
package kd.bos.list.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.mvc.Scenario;

/** The tree list from the start on example/tree-list.json (goods in a group tree; the group list itself). */
class StandardTreeListPluginTest {

    /**
     * Reads the file as UTF-8 and parses it with OrderedField so steps and keys keep the file's
     * order; the path is relative, so tests must run with the module directory as the working
     * directory.
     */
    static List<JSONObject> run() throws Exception {
        return Scenario.run(JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/tree-list.json")), StandardCharsets.UTF_8),
                Feature.OrderedField));
    }

    /** The step's client calls of that method, each with its arguments. */
    static List<String> calls(JSONObject line, String method) {
        // Each entry is the action's args written back to JSON text, so callers compare strings
        // such as [["1","2"]] or parse them again; the line must carry an actions array.
        List<String> calls = new ArrayList<>();
        for (Object action : line.getJSONArray("actions")) {
            if (method.equals(((JSONObject) action).getString("method"))) {
                calls.add(((JSONObject) action).getJSONArray("args").toJSONString());
            }
        }
        return calls;
    }

    /** The names in the list's rows the step sent. */
    static String rows(JSONObject line) {
        StringBuilder names = new StringBuilder();
        // Only setEntryProperty calls whose first argument is "data" carry rows; the prefix test
        // relies on fastjson writing ["data" with no space.
        for (String data : calls(line, "setEntryProperty")) {
            if (data.startsWith("[\"data\"")) {
                // The second argument holds the rows array; the second cell of each row is the
                // name, and each name is followed by ';', so two bolts give "Bolt M8;Bolt M6;" and
                // an empty string means no data was sent.
                for (Object row : JSON.parseArray(data).getJSONObject(1).getJSONArray("rows")) {
                    names.append(JSON.parseArray(row.toString()).getString(1)).append(';');
                }
            }
        }
        return names.toString();
    }

    @Test
    void nodeClickFiltersTheListAndGroupsAreFoundAddedEditedAndDeleted() throws Exception {
        // Indexes 5 and 6 are node clicks: the first narrows the list to the two bolts, the second
        // shows all four goods.
        List<JSONObject> lines = run();
        assertEquals("Bolt M8;Bolt M6;", rows(lines.get(5)));
        assertEquals("Hammer;Nut;Bolt M8;Bolt M6;", rows(lines.get(6)));
        // Successive searches move the focus from ["1","2"] to ["2","3"], and the third search
        // ends with the not-found tip instead of a focus call.
        assertEquals("[[\"1\",\"2\"]]", calls(lines.get(7), "focus").toString());
        assertEquals("[[\"2\",\"3\"]]", calls(lines.get(8), "focus").toString());
        assertEquals("[[\"已完成搜索，没有找到搜索项。\"]]", calls(lines.get(9), "showTipNotification").toString());
        // The add dialog's customParams carry tree_parent_id as JSON text naming parent 2.
        assertEquals("{\"value\":\"2\",\"key\":\"parent\"}", lines.get(11).getJSONArray("actions").getJSONObject(0).getJSONArray("args")
                .getJSONObject(0).getJSONObject("customParams").getString("tree_parent_id"));
        // After the add, the refreshed node's second child is the new group.
        assertEquals("Carriage bolts", lines.get(13).getJSONArray("actions").getJSONObject(1).getJSONArray("args").getJSONObject(0)
                .getJSONArray("children").getJSONObject(1).getString("text"));
        // An edit sends the renamed node as the first argument of the step's second action.
        assertEquals("Coach bolts", lines.get(17).getJSONArray("actions").getJSONObject(1).getJSONArray("args").getJSONObject(0).getString("text"));
        // a group with children asks twice; No keeps it
        assertEquals(5, lines.get(22).getJSONArray("result").size());
        // After the delete, the group query returns only Fasteners and Tools.
        assertEquals("[{\"FID\":1,\"FNAME\":\"Fasteners\"},{\"FID\":4,\"FNAME\":\"Tools\"}]", lines.get(26).getJSONArray("result").toJSONString());
        assertEquals("Nut;", rows(lines.get(25)));
    }

    @Test
    void theTreeShowsAtOpenWithItsRootFocusedSoANewGroupGoesUnderTheRoot() throws Exception {
        List<JSONObject> lines = run();
        // At open the root is focused with an empty first argument, and the added root node lists
        // both top groups as children.
        assertEquals("[[\"\",\"root\"]]", calls(lines.get(2), "focus").toString());
        assertEquals("Fasteners;Tools", JSON.parseArray(calls(lines.get(2), "addNode").get(0)).getJSONObject(0).getJSONArray("children")
                .stream().map(node -> ((JSONObject) node).getString("text")).collect(Collectors.joining(";")));
        // Adding with the root focused passes id root and the group table in the dialog's
        // customParams.
        assertEquals("{\"operate\":\"addnew\",\"id\":\"root\",\"table\":\"t_demo_matgroup\"}", lines.get(3).getJSONArray("actions")
                .getJSONObject(0).getJSONArray("args").getJSONObject(0).getString("customParams"));
    }

    @Test
    void disableAndDeleteOfAGroupCascadeOverEveryLevelBelowIt() throws Exception {
        List<JSONObject> lines = run();
        // Disabling group 4 sets FENABLE to "0" on 4, 6 and 7 while group 1 keeps "1".
        assertEquals("[{\"FID\":1,\"FENABLE\":\"1\"},{\"FID\":4,\"FENABLE\":\"0\"},{\"FID\":6,\"FENABLE\":\"0\"},{\"FID\":7,\"FENABLE\":\"0\"}]",
                lines.get(32).getJSONArray("result").toJSONString());
        // This step sends no client actions at all.
        assertEquals(0, lines.get(34).getJSONArray("actions").size());
        // Deleting group 4 removes the levels below it as well, leaving only Fasteners.
        assertEquals("[{\"FID\":1,\"FNAME\":\"Fasteners\"}]", lines.get(37).getJSONArray("result").toJSONString());
    }

    @Test
    void anAddedGroupReturnedAsTheDialogsCurrentNodeRefreshesItsParent() throws Exception {
        List<JSONObject> lines = run();
        // The first updateNode call carries the new group's text, showing that the parent node was
        // refreshed.
        assertEquals("Rivets", JSON.parseArray(calls(lines.get(40), "updateNode").get(0)).getJSONObject(0).getString("text"));
    }
}
