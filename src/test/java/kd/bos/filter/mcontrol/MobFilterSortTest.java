package kd.bos.filter.mcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.mvc.Scenario;

/** The mobile filter and sort from the start on example/mobile-filter.json (5 parts beside their filter-sort control). */
class MobFilterSortTest {

    /** The ids in the rows or the value that the step sent to the client method. */
    static String sent(JSONObject line, String method) {
        for (Object action : line.getJSONArray("actions")) {
            JSONObject a = (JSONObject) action;
            if (method.equals(a.getString("method"))) {
                JSONObject arg = a.getJSONArray("args").getJSONObject(0);
                if (!arg.containsKey("data")) {
                    return arg.getString("values");
                }
                StringBuilder ids = new StringBuilder();
                for (Object row : arg.getJSONArray("data")) {
                    ids.append(((JSONObject) row).getString("st")).append(' ');
                }
                return ids.toString() + "more=" + arg.getBooleanValue("hasMore");
            }
        }
        return null;
    }

    static List<JSONObject> run() throws Exception {
        // OrderedField keeps the scenario file's keys in the order they are written.
        return Scenario.run(JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/mobile-filter.json")), StandardCharsets.UTF_8),
                Feature.OrderedField));
    }

    @Test
    void filterSortSearchSchemeSearchAndF7ReachTheMobileList() throws Exception {
        List<JSONObject> lines = run();
        assertEquals("P5 P4 more=true", sent(lines.get(6), "loadGeneralF7Data"));
        // category A, by number ascending; the next page keeps both
        assertEquals("P1 P3 more=true", sent(lines.get(7), "loadGeneralF7Data"));
        assertEquals("P5 more=false", sent(lines.get(8), "setNextPageData"));
        assertEquals("P2 P4 more=false", sent(lines.get(9), "loadGeneralF7Data"));
        // a scheme search without a scheme id does nothing
        assertEquals(0, lines.get(10).getJSONArray("actions").size());
        assertEquals("[\"South\"]", sent(lines.get(12), "setCommonF7Value"));
    }

    @Test
    void aMobileListOpenedAfterTheSchemeIsMadeDefaultShowsTheSchemesRows() throws Exception {
        List<JSONObject> lines = run();
        // the default scheme 定制件 (category B) holds P2 and P4 only, on the first page and in paging
        assertEquals("P4 P2 more=false", sent(lines.get(15), "loadGeneralF7Data"));
        // Paging past the scheme's two rows returns an empty page with no more to come.
        assertEquals("more=false", sent(lines.get(16), "setNextPageData"));
    }
}
