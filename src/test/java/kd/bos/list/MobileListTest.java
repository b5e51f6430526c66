/*
 * Runs the mobile list examples whole through Scenario.run, so each line index is its step index.
 * It checks the first argument of client calls: bound pages, next pages, search results, frequent
 * data, the picks returned on close and the card view. Some tests alter the parsed scenario first,
 * setting parameters, encrypting fields or inserting steps, which shifts the later lines. rows
 * turns a page's data into mt/st pairs plus its hasMore flag.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.mvc.Scenario;

/** The mobile list from the start on example/mobile-list.json (7 materials, 3 rows a page). */
class MobileListTest {

    static JSONObject scenario() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/mobile-list.json")), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    /** The argument of the step's first client method call of that name. */
    static Object arg(JSONObject line, String method) {
        // Null when no such call was queued; rows and the casts then fail.
        for (Object action : line.getJSONArray("actions")) {
            if (method.equals(((JSONObject) action).getString("method"))) {
                return ((JSONObject) action).getJSONArray("args").get(0);
            }
        }
        return null;
    }

    static String rows(Object data) {
        StringBuilder text = new StringBuilder();
        for (Object row : ((JSONObject) data).getJSONArray("data")) {
            text.append(((JSONObject) row).getString("mt")).append('/').append(((JSONObject) row).getString("st")).append(' ');
        }
        // For example, a last page holding one material gives Bolt M6/M01 more=false.
        return text.toString().trim() + " more=" + ((JSONObject) data).getBooleanValue("hasMore");
    }

    @Test
    void mobileListBindsPagesSearchesAndReturnsThePick() throws Exception {
        List<JSONObject> lines = Scenario.run(scenario());
        // Seven materials at three a page, highest number first, make pages of 3, 3 and 1, with
        // more=false only on the last.
        assertEquals("Screw/M07 Bolt M10/M06 Washer/M05 more=true", rows(arg(lines.get(4), "loadGeneralF7Data")));
        assertEquals("Nut M8/M04 Nut M6/M03 Bolt M8/M02 more=true", rows(arg(lines.get(5), "setNextPageData")));
        assertEquals("Bolt M6/M01 more=false", rows(arg(lines.get(6), "setNextPageData")));
        // The search returns only the three bolts, in one list with more=false.
        assertEquals("Bolt M10/M06 Bolt M8/M02 Bolt M6/M01 more=false", rows(arg(lines.get(7), "setSearchResultList")));
        // an empty search text searches nothing out
        assertEquals("Screw/M07 Bolt M10/M06 Washer/M05 more=true", rows(arg(lines.get(9), "setSearchResultList")));
        assertEquals("[[\"5\",\"M05\",\"Washer\",0],[\"2\",\"M02\",\"Bolt M8\",1]]", JSON.toJSONString(arg(lines.get(10), "setFrequentData")));
        JSONArray picked = ((JSONObject) arg(lines.get(11), "close")).getJSONArray("returnData");
        // The picks come back as rows whose primaryKeyValue is 2 and 5.
        assertEquals("[2, 5]", "[" + picked.getJSONObject(0).get("primaryKeyValue") + ", " + picked.getJSONObject(1).get("primaryKeyValue") + "]");
        assertEquals(null, ((JSONObject) arg(lines.get(13), "close")).get("returnData"));
        // a bill list's card view takes the list's fields with their data index and entity
        assertEquals("[\"name\",\"entity\",\"demo_material\"]", lines.get(14).getJSONArray("actions").stream()
                .map(a -> ((JSONObject) a).getJSONArray("args").toJSONString()).filter(a -> a.startsWith("[\"name\",\"entity\"")).findFirst().orElse(null));
    }

    @Test
    void aMobileF7ShowsTheIdsItIsHandedAsSelected() throws Exception {
        List<JSONObject> lines = Scenario.run(JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/mobile-filter.json")),
                StandardCharsets.UTF_8), Feature.OrderedField));
        // the filter-sort's F7 on the supplier with ids ["2"] (South, picked before)
        JSONArray selected = ((JSONObject) arg(lines.get(13), "loadGeneralF7Data")).getJSONObject("config").getJSONArray("selected");
        // The F7's config lists the handed ids as selected rows, read here by their mt text.
        assertEquals("[South]", selected.stream().map(row -> ((JSONObject) row).getString("mt")).collect(Collectors.toList()).toString());
    }

    @Test
    void aCardViewsComboFieldIsSentWithItsComboEditor() throws Exception {
        List<JSONObject> lines = Scenario.run(scenario());
        JSONObject editor = ((JSONObject) arg(lines.get(15), "createCardView")).getJSONArray("items").getJSONObject(1).getJSONObject("editor");
        // The card view's second item is sent with a combo editor whose s is kind.
        assertEquals("combo kind", editor.getString("type") + " " + editor.getString("s"));
    }

    @Test
    void lastPageOfAnExactMultipleHasNoMoreAndEncryptedFieldsMatchTheTextWithoutTheTrailingPercent() throws Exception {
        JSONObject scenario = scenario();
        // searchtype 2 and encrypt on every field of the first entity set up the search mode under
        // test.
        scenario.put("parameters", JSON.parseObject("{\"bill\": {\"demo_material\": {\"searchtype\": \"2\"}}}"));
        for (Object field : scenario.getJSONArray("entities").getJSONObject(0).getJSONArray("fields")) {
            ((JSONObject) field).put("encrypt", true);
        }
        JSONArray steps = scenario.getJSONArray("steps");
        steps.add(1, JSON.parseObject("{\"sql\": \"delete from t_demo_material where fid = 7\"}"));
        steps.add(7, JSON.parseObject("{\"control\": \"mobilelistap\", \"method\": \"onChange\", \"args\": [\"M05\"]}"));
        List<JSONObject> lines = Scenario.run(scenario);
        // With 6 rows the second page is full, yet it reports no more.
        assertEquals("Nut M6/M03 Bolt M8/M02 Bolt M6/M01 more=false", rows(arg(lines.get(6), "setNextPageData")));
        // Searching M05 finds only Washer.
        assertEquals("Washer/M05 more=false", rows(arg(lines.get(7), "setSearchResultList")));
    }

    @Test
    void endSelectReturnsThePicksOfABillFormNamedOtherThanItsEntity() throws Exception {
        JSONObject scenario = scenario();
        // The fourth form gets a bill form id other than its entity's, and a form with that id
        // over demo_material is added.
        scenario.getJSONArray("forms").getJSONObject(3).put("billFormId", "demo_material_card");
        scenario.getJSONArray("forms").add(JSON.parseObject("{\"id\": \"demo_material_card\", \"entity\": \"demo_material\"}"));
        JSONArray picked = ((JSONObject) arg(Scenario.run(scenario).get(11), "close")).getJSONArray("returnData");
        // The picks still come back as pks 2 and 5.
        assertEquals("[2, 5]", "[" + picked.getJSONObject(0).get("primaryKeyValue") + ", " + picked.getJSONObject(1).get("primaryKeyValue") + "]");
    }
}
