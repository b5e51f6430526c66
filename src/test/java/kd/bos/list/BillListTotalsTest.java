package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.mvc.Scenario;

/** Real count, max-count, bill count, the sum row and the sums of the selected rows. */
class BillListTotalsTest {

    /**
     * Ticks row keys 0 and 1, pks 25 and 24; its row data lists pk, status and bill no, without
     * the checkbox marker.
     */
    static final String SELECT_25_24 = "{'control': 'billlistap', 'method': 'addRowSelection', 'args': [[0, 1], [[25, 'A', 'SO-025'], [24, 'C', 'SO-024']]]}";

    /** The first args of the step's client action of that method. */
    static Object arg(JSONObject line, String method) {
        // Null when no action of that method was queued.
        for (Object action : line.getJSONArray("actions")) {
            if (method.equals(((JSONObject) action).getString("method"))) {
                return ((JSONObject) action).getJSONArray("args").get(0);
            }
        }
        return null;
    }

    @Test
    void countsAndTotalsOfAListOverItsMaximum() throws Exception {
        JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/list.json")), StandardCharsets.UTF_8), Feature.OrderedField);
        scenario.put("parameters", JSON.parseObject("{\"bill\": {\"demo_bill\": {\"listmaxreturndata\": 20}}}"));
        JSONArray steps = new JSONArray(scenario.getJSONArray("steps").subList(0, 3));
        steps.addAll(JSON.parseArray(("[{'control': 'billlistap', 'method': 'queryExceedMaxCount'}, {'control': 'billlistap', 'method': 'getRealCount'},"
                + "{'control': 'billlistap', 'method': 'getBillDataCount'}, {'control': 'billlistap', 'method': 'getSumData'}, " + SELECT_25_24 + "]").replace('\'', '"')));
        scenario.put("steps", steps);
        List<JSONObject> lines = Scenario.run(scenario).subList(2, 8);

        JSONObject data = ListScenario.data(lines.get(0));
        // The page's count is capped at 20 of the 25 rows and flagged as over the maximum, while
        // getRealCount and getBillDataCount report all 25.
        assertEquals(20, data.getIntValue("datacount"));
        assertTrue(data.getBooleanValue("isOutMaxDataCount"));
        assertTrue(data.getBooleanValue("isgetsumdata"));
        assertEquals("{\"isExceedMaxCount\":true}", JSON.toJSONString(arg(lines.get(1), "setExceedMaxCount")));
        assertEquals(25, ((JSONObject) arg(lines.get(2), "setListRealPageCount")).getIntValue("datacount"));
        assertEquals(25, arg(lines.get(3), "setBillDataCount"));
        // This is the same 3412.50 the uncapped list sums in the next test once its five inserted
        // amounts are taken off, so the sum row covers all 25 rows, not only the 20 counted.
        assertEquals("3412.50", ((JSONArray) arg(lines.get(4), "setFieldSumData")).getJSONObject(0).getString("amount"));
        JSONObject selected = (JSONObject) arg(lines.get(5), "setSelectedDataInfo");
        assertEquals(2, selected.getIntValue("selectedRowsCount"));
        // 514.50 is pk 25's 262.50, as BillListTest reads it, plus 252.00 for pk 24.
        assertEquals("514.50", selected.getJSONArray("selectedSumData").getJSONObject(0).getString("value"));
    }

    @Test
    void theRealCountReachesLaterQueriesAndOnlyDecimalColumnsAreSummed() {
        // system_range(26, 30) inserts pks 26 to 30 with amount 1 each; ListScenario turns the
        // backticks into single quotes.
        List<JSONObject> lines = ListScenario.run("{'sql': 'insert into t_demo_bill (fid, fbillno, fbillstatus, fcustomerid, famount) "
                + "select x, `SO-` || x, `A`, 1, 1 from system_range(26, 30)'}, {'control': 'billlistap', 'method': 'getRealCount'},"
                + "{'control': 'billlistap', 'method': 'getBillDataCount'}, {'control': 'billlistap', 'method': 'queryAllData'},"
                + "{'control': 'billlistap', 'method': 'setPageIndex', 'args': [2]}, {'control': 'billlistap', 'method': 'querySummaryResults', 'args': [['billno']]}");
        // The real count includes the five new rows.
        assertEquals(30, ((JSONObject) arg(lines.get(2), "setListRealPageCount")).getIntValue("datacount"));
        assertEquals(30, lines.get(4).getJSONObject("result").getJSONArray("collection").size());
        JSONObject page2 = ListScenario.data(lines.get(5));
        // After getRealCount, the page query also counts 30 rather than the 25 it opened with.
        assertEquals(30, page2.getIntValue("datacount"));
        assertEquals(30, page2.getIntValue("billdatacount"));
        // 3412.50 for the example's 25 rows plus 5 rows at 1 each.
        assertEquals("3417.50", page2.getJSONArray("floatBottomData").getJSONObject(0).getString("amount"));
        // a text column asked to be summed is not summed: only the decimal column's sum comes back
        JSONArray sums = lines.get(6).getJSONArray("result");
        assertEquals(1, sums.size());
        assertEquals("amount", sums.getJSONObject(0).getString("fieldName"));
        assertFalse(page2.containsKey("isgetsumdata"));
    }
}
