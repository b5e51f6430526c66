/*
 * Checks the report's saved user settings on example/report-export.json. run opens
 * demo_sale_export before the given steps and drops the line ahead of the open, so index 0 is the
 * open step. Most tests save something and then open the page again in the same scenario to see
 * the setting read back: column layout and widths, widths per list key, masked plain text, filter
 * schemes and filter layout.
 */
package kd.bos.report;

import static kd.bos.report.ReportScenario.action;
import static kd.bos.report.ReportScenario.cell;
import static kd.bos.report.ReportScenario.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.list.ListScenario;

/** The report's settings on example/report-export.json (23 sales lines; the filter's customer and bill no). */
class ReportSettingsTest {

    private static final String SEARCH = "{'control': 'reportfilterap', 'method': 'search'}";
    private static final String OPEN = "{'open': 'demo_sale_export'}";

    /** The data steps, the report opened, then the steps; lines from the open step on. */
    private static List<JSONObject> run(String steps) {
        // subList drops the leading line, so lines.get(0) is the OPEN result.
        List<JSONObject> lines = ListScenario.run(ListScenario.read("example/report-export.json"), 2, OPEN + ", " + steps);
        return lines.subList(1, lines.size());
    }

    private static JSONArray columns(JSONObject line) {
        return action(line, "createGridColumns").getJSONObject(0).getJSONArray("columns");
    }

    @Test
    void columnSettingsAndWidthsAreSavedForTheUserAndReadBackUntilReset() {
        // Step lines: 1 search, 2 field control, 3 config set, 4 width post, 5 width save, 6 open,
        // 7 search, 8 field control, 9 config reset.
        List<JSONObject> lines = run(SEARCH + ", {'control': 'reportlistap', 'method': 'listFieldsControl', 'args': [[{'k': 'billno', 'w': 120}, {'k': 'phone', 'w': 'wide'}]]}"
                + ", {'close': 'ide_gridconfig', 'returnData': {'action': 'setConfig', 'option': {},"
                + " 'gridConfig': '[{\\'fieldKey\\': \\'phone\\', \\'hide\\': true}, {\\'fieldKey\\': \\'billno\\', \\'colWidth\\': 150}]'}}"
                + ", {'control': 'reportlistap', 'method': 'postColWidth', 'args': ['billno', '160']}"
                + ", {'control': 'reportlistap', 'method': 'saveGridViewWidth', 'args': [{'reportlistap': {'cw': {'amount': 130}}}]}, "
                + OPEN + ", " + SEARCH + ", {'control': 'reportlistap', 'method': 'listFieldsControl', 'args': [[]]}"
                + ", {'close': 'ide_gridconfig', 'returnData': {'action': 'reset', 'option': {}}}");
        assertEquals("ide_gridconfig", action(lines.get(2), "showForm").getJSONObject(0).getString("formId"));
        // Field control opens the grid config form and rejects phone's non-numeric width 'wide'.
        assertEquals("phoneis a invalid number", action(lines.get(2), "showErrorNotification").getString(0));
        // the new page: phone hidden and moved first, bill no at the width posted, amount at the saved one
        JSONArray columns = columns(lines.get(7));
        assertEquals("phone", columns.getJSONObject(1).getString("dataIndex"));
        assertFalse(columns.getJSONObject(1).getBooleanValue("visible"));
        // The posted 160 replaces the 150 from the grid config.
        assertEquals(160, columns.getJSONObject(2).getIntValue("w"));
        assertEquals("130", columns.getJSONObject(3).getJSONArray("children").getJSONObject(1).getString("w"));
        // After the reset, bill no is back in second place and the fourth column is visible again.
        columns = columns(lines.get(9));
        assertEquals("billno", columns.getJSONObject(1).getString("dataIndex"));
        assertTrue(columns.getJSONObject(3).getBooleanValue("visible"));
    }

    @Test
    void savedWidthsAreReadUnderTheListsOwnKey() {
        // Step lines: 1 open, 2 save a width under largelistap, 3 open again, 4 search.
        List<JSONObject> lines = run("{'open': 'demo_sale_large'}, {'control': 'largelistap', 'method': 'saveGridViewWidth', 'args':"
                + " [{'largelistap': {'cw': {'billno': 140}}}]}, {'open': 'demo_sale_large'}, " + SEARCH);
        assertEquals("140", columns(lines.get(4)).getJSONObject(1).getString("w"));
    }

    @Test
    void plainTextOfAMaskedCellIsSentForThatRow() {
        // Step lines: 1 search, 2 plain text for row 2, 3 plain text for row 99.
        List<JSONObject> lines = run(SEARCH + ", {'control': 'reportlistap', 'method': 'getPlainText', 'args': [2, 'phone', []]}"
                + ", {'control': 'reportlistap', 'method': 'getPlainText', 'args': [99, 'phone', []]}");
        // The masked cell at data row 1 and the plain text asked with row 2 both end in 0002.
        assertEquals("138****0002", cell(data(lines.get(1)), 1, "phone"));
        JSONObject state = action(lines.get(2), "setPlainText").getJSONObject(0).getJSONArray("fieldstates").getJSONObject(0);
        assertEquals("13800000002", state.getString("v"));
        assertEquals(2, state.getIntValue("r"));
        // a row past the end: nothing is sent
        assertEquals(0, lines.get(3).getJSONArray("actions").size());
    }

    @Test
    void schemesAreSavedDefaultedDeletedAndLoadedIntoTheFilter() {
        // Step lines: 1 and 2 pick customer 1 and save North, 3 and 4 pick customer 3 and save
        // West, 5 set the default, 6 and 7 delete the same scheme twice, 8 open, 9 reset, 10
        // search, 11 load, 12 search.
        List<JSONObject> lines = run("{'control': 'customer', 'method': 'postBack', 'args': [1]}"
                + ", {'control': 'reportfilterap', 'method': 'saveScheme', 'args': [{'name': 'North'}]}"
                + ", {'control': 'customer', 'method': 'postBack', 'args': [3]}"
                + ", {'control': 'reportfilterap', 'method': 'saveScheme', 'args': [{'name': 'West'}]}"
                + ", {'control': 'reportfilterap', 'method': 'setDefaultScheme', 'args': ['255T', true]}"
                + ", {'control': 'reportfilterap', 'method': 'deleteScheme', 'args': ['255X']}"
                + ", {'control': 'reportfilterap', 'method': 'deleteScheme', 'args': ['255X']}, " + OPEN
                + ", {'control': 'reportfilterap', 'method': 'reset', 'args': [{}]}, " + SEARCH
                + ", {'control': 'reportfilterap', 'method': 'loadScheme', 'args': ['255T']}, " + SEARCH);
        assertEquals(0, action(lines.get(0), "loadSchemeList").getJSONObject(0).getJSONArray("schemes").size());
        // Saving West selects the new scheme's id, 255X.
        assertEquals("255X", action(lines.get(4), "selectScheme").getString(0));
        assertEquals(2, action(lines.get(5), "loadSchemeList").getJSONObject(0).getJSONArray("schemes").size());
        JSONArray schemes = action(lines.get(6), "loadSchemeList").getJSONObject(0).getJSONArray("schemes");
        assertEquals("North", schemes.getJSONObject(0).getString("name"));
        assertEquals(1, schemes.size());
        // Deleting a scheme already gone is an error.
        assertEquals("方案已不存在，请刷新页面。", lines.get(7).getString("error"));
        // the new page selects the default scheme; reset clears its customer, loading it sets it again
        assertEquals("255T", action(lines.get(8), "selectScheme").getString(0));
        // Reset clears the customer, so all 23 lines return; loading North gives 7.
        assertEquals(23, data(lines.get(10)).getIntValue("datacount"));
        assertEquals(7, data(lines.get(12)).getIntValue("datacount"));
        assertEquals("North", cell(data(lines.get(12)), 0, "customer"));
    }

    @Test
    void filterLayoutIsSavedForTheUserAndShownOnTheNextPage() {
        // Step lines: 1 set the layout, 2 open, 3 read the layout.
        List<JSONObject> lines = run("{'control': 'reportfilterap', 'method': 'setReportFilterConfig', 'args': [{'rows': [{'n': 'billno', 'v': 0}, {'n': 'range', 'v': 0}]}]}, "
                + OPEN + ", {'control': 'reportfilterap', 'method': 'getReportFilterConfig'}");
        for (JSONObject line : lines.subList(1, 3)) {
            // Both the setting step and the new page update the filter metadata, leaving customer
            // as its only item.
            JSONArray items = action(line, "updateControlMetadata").getJSONArray(0).getJSONObject(1).getJSONArray("items");
            assertEquals(1, items.size());
            assertEquals("customer", items.getJSONObject(0).getString("id"));
        }
        // The read returns the user's saved rows and the filter's own rows.
        JSONObject config = action(lines.get(3), "setReportFilterConfig").getJSONObject(0);
        assertEquals("billno", config.getJSONObject("user").getJSONArray("rows").getJSONObject(0).getString("n"));
        // the radio group's two buttons are one row, by the group
        JSONArray rows = config.getJSONObject("factory").getJSONArray("rows");
        assertEquals(3, rows.size());
        assertEquals("range", rows.getJSONObject(2).getString("n"));
    }
}
