/*
 * Tests a bill list's editing behaviour by driving the billlistap control through ListScenario on
 * example/list-edit.json. Each test builds a step string, and run hands it to ListScenario. Index
 * 0 of the results holds the list's opening, so the first step's result is at index 1. The helpers
 * search those results: actions collects client actions by method name, columns summarises the
 * grid columns a step created, and sql reads the first row of a query. Assertions compare the rows
 * and columns sent, the tips shown and the values stored in the database.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.IPCListPlugin;

/**
 * The list's edit jobs on example/list-edit.json (33 purchase orders, 8 a page, bill 30 with two entry rows):
 * column settings, cell edit, reveal, detail grid, plug-in events, chat.
 */
class BillListEditTest {

    /**
     * A postBack that selects row 1 as bill 32 and puts focus on the buyer field. The chat test
     * relies on that focus.
     */
    static final String SELECT_32 = "{'control': 'billlistap', 'method': 'postBack', 'args': [{'selRows': [1], 'selDatas': [[32, null, 'PO-032', 'A']], 'focusRow': 1, 'focusField': 'buyer'}]}";

    static List<JSONObject> run(String steps) {
        return ListScenario.run(ListScenario.read("example/list-edit.json"), 5, steps);
    }

    /**
     * Returns every action of the step with a matching method, in the order sent. The list is
     * empty when there is none, so a following get(0) throws.
     */
    static List<JSONObject> actions(JSONObject line, String method) {
        List<JSONObject> found = new ArrayList<>();
        for (Object action : line.getJSONArray("actions")) {
            if (method.equals(((JSONObject) action).getString("method"))) {
                found.add((JSONObject) action);
            }
        }
        return found;
    }

    /** The grid's columns the step created, "dataIndex:width" each. */
    static String columns(JSONObject line) {
        List<String> columns = new ArrayList<>();
        // Reads only the first createGridColumns action. A column sent without a width shows as
        // null in the text.
        for (Object column : actions(line, "createGridColumns").get(0).getJSONArray("args").getJSONObject(0).getJSONArray("columns")) {
            columns.add(((JSONObject) column).getString("dataIndex") + ":" + ((JSONObject) column).getString("w"));
        }
        return String.join(",", columns);
    }

    static Object sql(JSONObject line, String column) {
        // Tests pass the column name in upper case, for example FAMOUNT, when reading a query's
        // first row.
        return line.getJSONArray("result").getJSONObject(0).get(column);
    }

    @Test
    void columnSettingsAreSavedPerUserInTheirOrderAndReadBackOnNewPages() {
        // The steps run as follows. postColsInfo saves amount then billno at widths 150 and 100,
        // postColWidth raises billno to 180, and refresh rebuilds the grid in that saved order,
        // with the remaining columns after it and no width. A new page for the same user reads
        // back the same layout. The fields-control OK puts phone first at 160 and hides amount,
        // and a new page matches it. A different user gets the default order with no widths.
        List<JSONObject> lines = run("{'control': 'billlistap', 'method': 'postColsInfo', 'args': [[{'k': 'amount', 'w': '150'}, {'k': 'billno', 'w': '100'}]]},"
                + "{'control': 'billlistap', 'method': 'postColWidth', 'args': ['billno', '180']}, {'control': 'billlistap', 'method': 'refresh'}, {'open': 'pm_order_list'},"
                + "{'control': 'billlistap', 'method': 'listFieldsControl', 'args': [[]]}, {'plugin': 'kd.bos.mvc.list.ListFieldsControlPlugin', 'method': 'ok', 'page': 'ide_listfieldscontrol',"
                + " 'args': [{'listFieldControl': [{'listFieldKey': 'phone', 'width': '160', 'seq': 0}, {'listFieldKey': 'billno', 'seq': 1}, {'listFieldKey': 'amount', 'visible': 0, 'seq': 2}]}]},"
                + "{'open': 'pm_order_list'}, {'user': {'id': 200, 'name': 'Bob'}}, {'open': 'pm_order_list'}");
        String saved = "amount:150,billno:180,supplier_name:null,buyer:null,phone:null,material:null,qty:null";
        assertEquals(saved, columns(lines.get(3)));
        assertEquals(saved, columns(lines.get(4)));
        assertEquals("phone:160,billno:null,supplier_name:null,buyer:null,material:null,qty:null", columns(lines.get(6)));
        assertEquals(columns(lines.get(6)), columns(lines.get(7)));
        assertEquals("billno:null,supplier_name:null,buyer:null,phone:null,amount:null,material:null,qty:null", columns(lines.get(9)));
    }

    @Test
    void aWidthSetOnAFreshPageIsSavedWithTheListsColumns() {
        // Setting a width before any columns were posted must not raise an error, and the width is
        // saved along with the default column order.
        List<JSONObject> lines = run("{'control': 'billlistap', 'method': 'postColWidth', 'args': ['billno', '180']}, {'control': 'billlistap', 'method': 'refresh'}");
        assertNull(lines.get(1).get("error"));
        assertEquals("billno:180,supplier_name:null,buyer:null,phone:null,amount:null,material:null,qty:null", columns(lines.get(2)));
    }

    @Test
    void anEditedCellIsSavedAndSentBackUnlessAnotherUserLocksTheBill() {
        // Editing the amount of bill 24 sends the cell back with two decimals and stores 2468.50.
        // A second user then locks bill 23 for modify, so the first user's edit of bill 23 shows
        // an error that starts with the holder's name. The stored amount of bill 23 stays at
        // 2300.00.
        List<JSONObject> lines = run("{'control': 'billlistap', 'method': 'updateValue', 'args': [{'cellsData': [{'k': 'amount', 'v': 2468.5, 'r': 2, 'pks': [24, null]}]}]},"
                + "{'sql': 'select famount from t_pm_order where fid = 24'}, {'user': {'id': 200, 'name': 'Bob'}},"
                + "{'call': 'kd.bos.form.operate.MutexHelper#require', 'args': ['pm_order', 23, 'modify', false, '']}, {'user': {'id': 100, 'name': 'Alice'}},"
                + "{'control': 'billlistap', 'method': 'updateValue', 'args': [{'cellsData': [{'k': 'amount', 'v': 1, 'r': 3, 'pks': [23, null]}]}]},"
                + "{'sql': 'select famount from t_pm_order where fid = 23'}");
        assertEquals("{\"r\":2,\"v\":2468.50,\"k\":\"amount\"}", actions(lines.get(1), "setCellsData").get(0).getJSONArray("args").getJSONObject(0).getJSONArray("cells").getString(0));
        assertEquals("2468.50", sql(lines.get(2), "FAMOUNT").toString());
        assertTrue(actions(lines.get(6), "showErrorNotification").get(0).getJSONArray("args").getString(0).startsWith("Bob "));
        assertEquals("2300.00", sql(lines.get(7), "FAMOUNT").toString());
    }

    @Test
    void anEntryCellIsFoundByItsNumericEntryKey() {
        // pks pairs a bill id with an entry id. Here it is entry 1 of bill 30, so the qty edit is
        // written to the entry table and read back as 8.00.
        List<JSONObject> lines = run("{'control': 'billlistap', 'method': 'updateValue', 'args': [{'cellsData': [{'k': 'qty', 'v': 8, 'r': 3, 'pks': [30, 1]}]}]},"
                + "{'sql': 'select fqty from t_pm_order_entry where fentryid = 1'}");
        assertEquals(1, actions(lines.get(1), "setCellsData").size());
        assertEquals("8.00", sql(lines.get(2), "FQTY").toString());
    }

    @Test
    void maskedValuesAreRevealedForOneRowAndForEachRowOfALaterPage() {
        // The list shows phone masked. getPlainText with row 0 reveals bill 33's number. Row -1
        // with an empty key list reveals every row of the current page, which is page 2 here,
        // sending one setPlainText per row with r from 0 to 7.
        List<JSONObject> lines = run("{'control': 'billlistap', 'method': 'getPlainText', 'args': [0, 'phone', [33, null]]},"
                + "{'control': 'billlistap', 'method': 'setPageIndex', 'args': [2]}, {'control': 'billlistap', 'method': 'getPlainText', 'args': [-1, 'phone', []]}");
        assertEquals("138****0033", ListScenario.data(lines.get(0)).getJSONArray("rows").getJSONArray(0).getString(3));
        assertEquals("13800000033", actions(lines.get(1), "setPlainText").get(0).getJSONArray("args").getJSONObject(0).getJSONArray("fieldstates").getJSONObject(0).getString("v"));
        JSONArray rows = ListScenario.data(lines.get(2)).getJSONArray("rows");
        List<JSONObject> revealed = actions(lines.get(3), "setPlainText");
        assertEquals(8, revealed.size());
        for (int i = 0; i < rows.size(); i++) {
            JSONObject state = revealed.get(i).getJSONArray("args").getJSONObject(0).getJSONArray("fieldstates").getJSONObject(0);
            assertEquals(i, state.getIntValue("r"));
            // Each revealed value is 138000 followed by the row's value at position 7, padded to
            // five digits; for example 9 gives 13800000009.
            assertEquals(String.format("138000%05d", rows.getJSONArray(i).getIntValue(7)), state.getString("v"));
        }
    }

    @Test
    void theDetailGridShowsABillsEntriesAndTheNextQueryIsTheListsAgain() {
        // The detail grid for bill 30 holds its two entry rows. The next query returns list data
        // again, with datacount 34 and a full page of 8 rows. Bill 99 gives an empty detail grid.
        List<JSONObject> lines = run("{'control': 'billlistap', 'method': 'getDetailGridData', 'args': [30]}, {'control': 'billlistap', 'method': 'next'},"
                + "{'control': 'billlistap', 'method': 'getDetailGridData', 'args': [99]}");
        JSONObject detail = actions(lines.get(1), "setDetailGridData").get(0).getJSONArray("args").getJSONObject(0);
        assertEquals("[[\"M-螺栓\",5.00,30,1],[\"M-螺母\",7.00,30,2]]", detail.getString("rows"));
        JSONObject next = ListScenario.data(lines.get(2));
        assertEquals(34, next.getIntValue("datacount"));
        assertEquals(8, next.getJSONArray("rows").size());
        assertEquals(0, actions(lines.get(3), "setDetailGridData").get(0).getJSONArray("args").getJSONObject(0).getJSONArray("rows").size());
    }

    /** A list plug-in that shows each event it gets as a tip. */
    public static class EventPlugin extends AbstractFormPlugin implements IPCListPlugin, ListRowClickListener, ListExpandListener {

        /**
         * Each handler turns its event into a tip carrying the value the test checks, so the order
         * of the tips shows the order in which the events arrived.
         */
        @Override
        public void listRowClick(ListRowClickEvent evt) {
            getView().showTipNotification("rowClick " + evt.getCurrentListSelectedRow().getPrimaryKeyValue());
        }

        @Override
        public void listRowDoubleClick(ListRowClickEvent evt) {
            getView().showTipNotification("doubleClick " + evt.getRow());
        }

        @Override
        public void entryHyperLinkClick(EntryHyperLinkClickEvent args) {
            getView().showTipNotification("hyperLink " + args.getFieldName());
        }

        @Override
        public void expandClick(ListExpandEvent e) {
            getView().showTipNotification("expand " + e.getPkId());
        }

        @Override
        public void beforeDoOperation(BeforeDoOperationEventArgs args) {
            // Reads the first selected row, so the operation has to run with a selection in place.
            getView().showTipNotification("before " + args.getListSelectedData().get(0).getPrimaryKeyValue());
        }

        @Override
        public void afterDoOperation(AfterDoOperationEventArgs e) {
            getView().showTipNotification("after " + e.getOperateKey() + " " + e.getOperationResult().isSuccess());
        }
    }

    @Test
    void rowCellLinkExpandAndToolbarEventsReachTheListsPlugIns() {
        JSONObject scenario = ListScenario.read("example/list-edit.json");
        // Replaces the plug-ins of the second form in the scenario with EventPlugin alone, so the
        // tips come only from it.
        scenario.getJSONArray("forms").getJSONObject(1).put("plugins", new JSONArray().fluentAdd(EventPlugin.class.getName()));
        List<JSONObject> lines = ListScenario.run(scenario, 5, SELECT_32 + ", {'control': 'billlistap', 'method': 'entryRowClick', 'args': [1, 'billno']},"
                + "{'control': 'billlistap', 'method': 'entryRowDoubleClick', 'args': [1]}, {'control': 'billlistap', 'method': 'entryHyperLinkClick', 'args': ['30', '1', 'material']},"
                + "{'control': 'billlistap', 'method': 'expandClick', 'args': [30, 3]}, {'control': 'billlistap', 'method': 'itemClick', 'args': ['tbldel', 'delete']},"
                + "{'sql': 'select count(*) c from t_pm_order'}");
        List<String> tips = new ArrayList<>();
        // Indexes 2 to 6 are the click, double-click, hyperlink, expand and delete steps. The
        // delete step contributes both the before tip and the after tip.
        for (JSONObject line : lines.subList(2, 7)) {
            actions(line, "showTipNotification").forEach(a -> tips.add(a.getJSONArray("args").getString(0)));
        }
        assertEquals("[rowClick 32, doubleClick 1, hyperLink material, expand 30, before 32, after delete true]", tips.toString());
        // After bill 32 is deleted, the list reports 32 bills and the table count agrees.
        assertEquals(32, ListScenario.data(lines.get(6)).getIntValue("billdatacount"));
        assertEquals(32L, ((Number) sql(lines.get(7), "C")).longValue());
    }

    @Test
    void theRowsADeleteRemovedLeaveTheSelection() {
        List<JSONObject> lines = run(SELECT_32 + ", {'control': 'billlistap', 'method': 'itemClick', 'args': ['tbldel', 'delete']},"
                + "{'control': 'billlistap', 'method': 'getSelectedRows'}");
        // The selection info sent with the delete has no rows left, and getSelectedRows then
        // returns an empty list.
        assertEquals(0, actions(lines.get(2), "setSelectedDataInfo").get(0).getJSONArray("args").getJSONObject(0).getIntValue("selectedRowsCount"));
        assertEquals("[]", lines.get(3).getString("result"));
    }

    @Test
    void aClickOnTheUserColumnOpensAChatWithThatUser() {
        // With focus on buyer, clicking row 1 sends chatToYZJ_PC with that buyer's oid. After
        // focus moves to billno, the same click sends no chat action and raises no error.
        List<JSONObject> lines = run(SELECT_32 + ", {'control': 'billlistap', 'method': 'entryRowClick', 'args': [1, 'buyer']},"
                + "{'control': 'billlistap', 'method': 'postBack', 'args': [{'focusField': 'billno'}]}, {'control': 'billlistap', 'method': 'entryRowClick', 'args': [1, 'billno']}");
        assertEquals("{\"oid\":\"oid-bob\"}", actions(lines.get(2), "chatToYZJ_PC").get(0).getJSONArray("args").getString(0));
        assertTrue(actions(lines.get(4), "chatToYZJ_PC").isEmpty());
        assertNull(lines.get(4).get("error"));
    }
}
