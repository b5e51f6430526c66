/*
 * Drives the list's selection through client steps: ticking and unticking rows with the checkbox
 * marker, select-all, postBacks and scroll loading. After each change it reads the selection back
 * through getSelectedRows. Row keys count across pages from 0 in pk-descending order, so at page
 * size 10, key k is pk 25 minus k. row and tick build the client's step text, while pks and action
 * read a line's result and queued actions. The last test checks ListCache's batched store of
 * selected rows directly.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.mvc.Scenario;
import kd.bos.mvc.form.PageCache;

class BillListSelectionTest {

    /**
     * Asks for the current selection; its line's result holds one object per selected row.
     */
    private static final String SELECTED = "{'control': 'billlistap', 'method': 'getSelectedRows', 'args': []}";

    /** The client's row data of an order of the example: pk, bill no, status. */
    private static String row(int pk) {
        // For example, row(3) gives [3, 'SO-003', 'C'] and row(14) gives [14, 'SO-014', 'A']; the
        // zero padding fits pks 1 to 99.
        return "[" + pk + ", 'SO-0" + (pk < 10 ? "0" : "") + pk + "', '" + (pk % 3 == 0 ? "C" : "A") + "']";
    }

    private static String tick(String method, int rowKey, int pk) {
        // tick("addRowSelection", 11, 14) ticks row key 11, the second row of page 2, with pk 14's
        // data.
        return "{'control': 'billlistap', 'method': '" + method + "', 'args': [[" + rowKey + "], [" + row(pk) + "], '__selectByCheckBox__']}";
    }

    private static List<Object> pks(JSONObject line) {
        List<Object> pks = new ArrayList<>();
        for (Object row : line.getJSONArray("result")) {
            // The values are compared with lists of ints, so primaryKeyValue arrives as an Integer
            // from the JSON.
            pks.add(((JSONObject) row).get("primaryKeyValue"));
        }
        return pks;
    }

    private static JSONObject action(JSONObject line, String method) {
        for (Object action : line.getJSONArray("actions")) {
            if (method.equals(((JSONObject) action).getString("method"))) {
                return (JSONObject) action;
            }
        }
        // Null when the step queued no such action.
        return null;
    }

    @Test
    void rowsTickedOnTwoPagesStaySelectedUntilUntickedOrCleared() {
        List<JSONObject> lines = ListScenario.run(String.join(",",
                tick("addRowSelection", 0, 25), tick("addRowSelection", 2, 23),
                "{'control': 'billlistap', 'method': 'setPageIndex', 'args': [2]}",
                tick("addRowSelection", 11, 14), SELECTED,
                "{'control': 'billlistap', 'method': 'setPageIndex', 'args': [1]}",
                tick("clearRowSelection", 0, 25), SELECTED,
                "{'control': 'billlistap', 'method': 'selectPageAllRows', 'args': []}", SELECTED,
                "{'control': 'billlistap', 'method': 'clearSelection', 'args': []}", SELECTED));
        // The selection keeps the order in which rows were ticked, across pages.
        assertEquals(Arrays.asList(25, 23, 14), pks(lines.get(5)));
        // back on page 1 its ticked rows are ticked again
        assertEquals("[[0,2],0]", action(lines.get(6), "selectRows").getJSONArray("args").toJSONString());
        // unticking a row of page 1 keeps the row of page 2
        assertEquals(Arrays.asList(23, 14), pks(lines.get(8)));
        // selecting a whole page applies to pages of 10000 rows only: nothing changes on a page of 10
        assertTrue(lines.get(9).getJSONArray("actions").isEmpty());
        assertEquals(Arrays.asList(23, 14), pks(lines.get(10)));
        assertEquals(0, lines.get(12).getJSONArray("result").size());
    }

    @Test
    void selectAllThenUntickingARowLeavesTheOthersSelectedOnEveryPage() {
        // Builds the client's view after select-all with row 1 unticked: keys 0 and 2 to 9 with
        // their rows, pks 25 and 23 down to 16, leaving out pk 24.
        StringBuilder selRows = new StringBuilder();
        StringBuilder selDatas = new StringBuilder();
        for (int rowKey = 0; rowKey < 10; rowKey++) {
            if (rowKey != 1) {
                selRows.append(selRows.length() > 0 ? "," : "").append(rowKey);
                selDatas.append(selDatas.length() > 0 ? "," : "").append(row(25 - rowKey));
            }
        }
        List<JSONObject> lines = ListScenario.run(String.join(",",
                "{'control': 'billlistap', 'method': 'selectAllRows', 'args': []}",
                "{'control': 'billlistap', 'method': 'postBack', 'args': [{'selRows': [" + selRows + "], 'selDatas': [" + selDatas + "]}]}",
                "{'control': 'billlistap', 'method': 'entryRowClick', 'args': [1, '__selectByCheckBox__']}",
                "{'control': 'billlistap', 'method': 'setPageIndex', 'args': [2]}", SELECTED));
        assertEquals(25, action(lines.get(1), "setSelectedDataInfo").getJSONArray("args").getJSONObject(0).getIntValue("selectedRowsCount"));
        // Select-all counts all 25 rows, and unticking row 1 leaves 24.
        assertEquals(24, action(lines.get(3), "setSelectedDataInfo").getJSONArray("args").getJSONObject(0).getIntValue("selectedRowsCount"));
        // page 2's rows are all ticked
        assertEquals("[[10,11,12,13,14,15,16,17,18,19],10]", action(lines.get(4), "selectRows").getJSONArray("args").toJSONString());
        List<Object> pks = pks(lines.get(5));
        assertEquals(24, pks.size());
        // pk 24 is out, while pk 25 of page 1 and pk 1 of page 3 stay in.
        assertTrue(!pks.contains(24) && pks.contains(25) && pks.contains(1));
    }

    @Test
    void clientRowsGiveTheirKeyValuesAndScrollLoadingKeepsTheSelectionOrder() throws Exception {
        JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/list.json")), StandardCharsets.UTF_8),
                Feature.OrderedField);
        JSONArray entities = scenario.getJSONArray("entities");
        // Two inserts at the front move the entity that was at index 1 to index 3, which is the
        // one given the bill type and main org fields below.
        entities.add(0, JSON.parseObject("{'name': 'bos_org', 'type': 'basedata', 'fields': [{'key': 'number'}, {'key': 'name'}]}"));
        entities.add(0, JSON.parseObject("{'name': 'demo_billtype', 'type': 'basedata', 'fields': [{'key': 'number'}, {'key': 'name'}]}"));
        JSONObject bill = entities.getJSONObject(3);
        // billType names the basedata field added two lines below.
        bill.put("billType", "billtype");
        bill.getJSONArray("fields").add(JSON.parseObject("{'key': 'org', 'type': 'mainorg'}"));
        bill.getJSONArray("fields").add(JSON.parseObject("{'key': 'billtype', 'type': 'basedata', 'ref': 'demo_billtype'}"));
        JSONArray steps = new JSONArray(scenario.getJSONArray("steps").subList(0, 3));
        // The update runs before the open step, now at index 3, so every row has org 100 and bill
        // type 7 when the list opens. With four setup steps and no trimming, each line index below
        // is its step index.
        steps.add(2, JSON.parseObject("{'sql': 'update t_demo_bill set forgid = 100, fbilltypeid = 7'}"));
        // client rows: pk, bill no, status, bill type, main org; a main org that is no number is left out
        steps.addAll(JSON.parseArray("[{'control': 'billlistap', 'method': 'addRowSelection', 'args': [[0, 1], "
                + "[[25, 'SO-025', 'A', 7, 100], [24, 'SO-024', 'C', 7, '1x0']], '__selectByCheckBox__']}, " + SELECTED
                + ", {'control': 'billlistap', 'method': 'clearSelection', 'args': []}"
                + ", {'control': 'billlistap', 'method': 'postBack', 'args': [{'isRollLoading': true, 'selRows': [1, 0], "
                + "'selDatas': [[24, 'SO-024', 'C', 7, 100], [25, 'SO-025', 'A', 7, 100]]}]}"
                + ", {'control': 'billlistap', 'method': 'postBack', 'args': [{'isRollLoading': true, 'selRows': [0, 1, 2], "
                + "'selDatas': [[25, 'SO-025', 'A', 7, 100], [24, 'SO-024', 'C', 7, 100], [23, 'SO-023', 'A', 7, 100]]}]}, " + SELECTED
                + ", {'control': 'billlistap', 'method': 'selectAllRows', 'args': []}, " + SELECTED + "]"));
        scenario.put("steps", steps);
        List<JSONObject> lines = Scenario.run(scenario);
        JSONArray rows = lines.get(5).getJSONArray("result");
        assertEquals(7L, rows.getJSONObject(0).getLongValue("billTypeID"));
        assertEquals(100L, rows.getJSONObject(0).getLongValue("mainOrgId"));
        assertEquals(24, rows.getJSONObject(1).getIntValue("primaryKeyValue"));
        // The '1x0' main org of pk 24 reads as 0 and raises no error.
        assertEquals(0L, rows.getJSONObject(1).getLongValue("mainOrgId"));
        assertNull(lines.get(5).get("error"));
        // the rows selected before keep their order, the new one follows
        assertEquals(Arrays.asList(24, 25, 23), pks(lines.get(9)));
        // rows read by a select-all carry the key values of the table
        JSONObject all = lines.get(11).getJSONArray("result").getJSONObject(0);
        assertEquals(7L, all.getLongValue("billTypeID"));
        assertEquals(100L, all.getLongValue("mainOrgId"));
    }

    private static ListSelectedRow selected(int pk, int rowKey) {
        // Builds a selected row for the pk with its row key set; the key decides the row's cache
        // batch.
        ListSelectedRow row = new ListSelectedRow((long) pk, true);
        row.setRowKey(rowKey);
        return row;
    }

    @Test
    void selectedRowsAreCachedInBatchesOfTheirRowKeys() {
        // A cache over a new PageCache under key l, so it starts empty.
        ListCache cache = new ListCache(new PageCache(), "l");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // Row keys 0, 1500, 0 again and 2: pk 1 at key 0 is added twice.
        rows.addAll(Arrays.asList(selected(1, 0), selected(1500, 1500), selected(1, 0), selected(2, 2)));
        cache.putCachedSelectedRowsByPart(rows, ListCache.ModifyType.ADD);
        // each row once in its batch
        assertEquals(3, cache.getCachedSelectedRows().size());
        // every key picks its batch
        assertEquals(3, cache.getCachedSelectedRowsByPart(2, 1500).size());
        // Removing by keys 0 and 1501 empties the cache, so those two keys' batches held all three
        // rows.
        cache.removeCachedSelectedRowsByPart(0, 1501);
        assertEquals(0, cache.getCachedSelectedRows().size());
    }
}
