/*
 * Runs single-organisation context checks through the scenario runner: one scenario from
 * example/single-org.json and three inline calls to getOrgmanageMode. Each step yields one JSON
 * object, found by its zero-based index, with fields such as result, actions, args and error.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.mvc.Scenario;

class SingleOrgContextHelperTest {

    @Test
    void licenceRefusesSoOrgFieldsColumnsAndCardsStayAsTheyAre() throws Exception {
        List<JSONObject> lines = Scenario.run(JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/single-org.json")), StandardCharsets.UTF_8),
                Feature.OrderedField));
        assertEquals(false, lines.get(3).getBoolean("result"));
        assertEquals(false, lines.get(4).getBoolean("result"));
        // Steps at indexes 5 to 10 must send no client action and raise no error. The message adds
        // one to the index so it reads as a one-based step number.
        for (int step = 5; step <= 10; step++) {
            assertEquals(0, lines.get(step).getJSONArray("actions").size(), "step " + (step + 1));
            assertFalse(lines.get(step).containsKey("error"), "step " + (step + 1));
        }
        assertEquals("[{\"formId\":\"demo_bill\"},{}]", lines.get(6).getString("args"));
        assertEquals("[\"billno\",\"org\",\"settleorg\",\"entryorg\"]", lines.get(7).getJSONArray("args").getString(0));
        assertEquals(3, lines.get(9).getJSONArray("args").getJSONObject(0).getJSONArray("filterColumns").size());
        String list = lines.get(11).getString("actions");
        assertTrue(list.contains("\"dataIndex\":\"org_name\"") && list.contains("{\"id\":\"org\",\"type\":\"cardfield\"}"), list);
        assertEquals("{\"id\":\"org_name\"}", lines.get(12).getJSONArray("args").getString(1));
        assertEquals(1, lines.get(13).getIntValue("result"));
    }

    @Test
    void orgManageModeIsTheParameterAndTwoWhenMissingOrBlank() {
        // The call text has no opening brace, so each run can put optional parameters before it.
        // With the parameter absent or blank the result is 2; with the value 4 it is 4.
        String call = "'steps': [{'call': 'kd.bos.form.SingleOrgContextHelper#getOrgmanageMode'}]}";
        assertEquals(2, Scenario.run("{" + call).get(0).getIntValue("result"));
        assertEquals(2, Scenario.run("{'parameters': {'orgmanagemode': ' '}, " + call).get(0).getIntValue("result"));
        assertEquals(4, Scenario.run("{'parameters': {'orgmanagemode': '4'}, " + call).get(0).getIntValue("result"));
    }
}
