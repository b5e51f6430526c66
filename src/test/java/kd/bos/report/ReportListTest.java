/*
 * Checks the sales report list through ReportScenario, which loads example/report.json, opens the
 * sales report and counts step lines from that open step, so index 1 is usually the first search.
 * action, data and cell find a method's args in a line, the rows payload (the page shown or lazily
 * loaded rows) and one cell by its column key through dataindex. The tests cover query rights and
 * filter values, column building, lazy and tree paging, sorting and header filters, row selection,
 * hyperlinks, totals, flex columns and field read rules.
 */
package kd.bos.report;

import static kd.bos.report.ReportScenario.action;
import static kd.bos.report.ReportScenario.cell;
import static kd.bos.report.ReportScenario.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ReportListTest {

    /**
     * The filter panel's search, which queries and sends the first page.
     */
    private static final String SEARCH = "{'control': 'reportfilterap', 'method': 'search'}";

    @Test
    void searchChecksTheQueryRightAndTheFilterValuesThenShowsTheRows() {
        // Step lines: 1 user Bob, 2 search, 3 user Alice, 4 pick customer 3, 5 search, 6 pick
        // customer 2, 7 search.
        List<JSONObject> lines = ReportScenario.run("{'user': {'id': 101, 'name': 'Bob'}}, " + SEARCH
                + ", {'user': {'id': 100, 'name': 'Alice'}}, {'control': 'customer', 'method': 'postBack', 'args': [3]}, " + SEARCH
                + ", {'control': 'customer', 'method': 'postBack', 'args': [2]}, " + SEARCH);
        assertEquals("无“销售报表”的“查询”权限，请联系管理员。", action(lines.get(2), "showErrorNotification").getString(0));
        // Without the query right the search sends no rows.
        assertNull(data(lines.get(2)));
        // C003 is not a customer the user may pick: cleared, no query
        assertEquals("过滤字段【客户】存在无权选项，已自动清除。", action(lines.get(5), "showTipNotification").getString(0));
        assertNull(data(lines.get(5)));
        // With customer 2 picked, all eight returned rows belong to that customer.
        JSONObject data = data(lines.get(7));
        assertEquals(8, data.getIntValue("datacount"));
        for (int i = 0; i < 8; i++) {
            assertEquals("华北客户", cell(data, i, "customer"));
        }
    }

    @Test
    void aBaseDataFieldAmongTheShownFilterFieldsShowsThePickedName() {
        // Step lines: 1 pick customer 2, 2 search; the search must not fail while building the
        // condition text.
        List<JSONObject> lines = ReportScenario.run("{'control': 'customer', 'method': 'postBack', 'args': [2]}, " + SEARCH);
        assertNull(lines.get(2).getString("error"));
        // The condition text joins the field caption and the picked customer's name.
        assertEquals("客户：华北客户", action(lines.get(2), "updateSearchCondition").getString(0));
    }

    @Test
    void submittedReportShowsItsColumnsFirstRowsCountAndTotal() {
        // Index 1 is the search and index 2 the refresh; both must send the same first page.
        List<JSONObject> lines = ReportScenario.run(SEARCH + ", {'control': 'reportlistap', 'method': 'refresh'}");
        JSONArray columns = action(lines.get(1), "createGridColumns").getJSONObject(0).getJSONArray("columns");
        // The third column is a group headed 销售 whose second child is the amount.
        JSONObject group = columns.getJSONObject(2);
        assertEquals("销售", group.getJSONObject("header").getString("zh_CN"));
        assertEquals("amount", group.getJSONArray("children").getJSONObject(1).getString("dataIndex"));
        for (JSONObject line : lines.subList(1, 3)) {
            JSONObject data = data(line);
            assertEquals(24, data.getIntValue("datacount"));
            assertEquals(24, data.getJSONArray("rows").size());
            assertEquals("SO-001", cell(data, 0, "billno"));
            assertEquals("10.50", cell(data, 0, "amount"));
            // The total row sums all 24 amounts, not only the page.
            assertEquals("3150.00", data.getJSONArray("floatBottomData").getJSONObject(0).getString("amount"));
        }
    }

    @Test
    void lazyLoadingGivesTheRowsFromTheStartAndNoneAfterTheEnd() {
        // The first request starts at 20 with size 10, the second at 100.
        List<JSONObject> lines = ReportScenario.run(SEARCH + ", {'control': 'reportlistap', 'method': 'getVirtualData', 'args': [20, 10]}"
                + ", {'control': 'reportlistap', 'method': 'getVirtualData', 'args': [100, 10]}");
        JSONObject page = data(lines.get(2));
        // Only 24 − 20 = 4 rows remain, starting with the 21st bill.
        assertEquals(4, page.getJSONArray("rows").size());
        assertEquals("SO-021", cell(page, 0, "billno"));
        JSONObject past = data(lines.get(3));
        assertEquals(0, past.getJSONArray("rows").size());
        // Past the end the page is empty but the count stays at 24.
        assertEquals(24, past.getIntValue("datacount"));
    }

    @Test
    void aTreeReportPagesTheChildrenOfTheParentAsked() {
        // Step lines: 1 open the tree report, 2 search, 3 and 4 two pages of five children under
        // C2.
        List<JSONObject> lines = ReportScenario.run("{'open': 'demo_sale_tree'}, " + SEARCH
                + ", {'control': 'reportlistap', 'method': 'getVirtualData', 'args': [0, 5, 'C2']}"
                + ", {'control': 'reportlistap', 'method': 'getVirtualData', 'args': [5, 5, 'C2']}");
        JSONObject top = data(lines.get(2));
        assertTrue(action(lines.get(2), "createGridColumns").getJSONObject(0).getBooleanValue("istreevirtualviewgrid"));
        assertEquals("华南客户", cell(top, 0, "billno"));
        // the first page holds the top rows only, the three customers
        assertEquals(3, top.getJSONArray("rows").size());
        // the total row sums the top rows only
        assertEquals("3150.00", top.getJSONArray("floatBottomData").getJSONObject(0).getString("amount"));
        // The page of children echoes the parent asked as pid.
        JSONObject first = data(lines.get(3));
        assertEquals("C2", first.getString("pid"));
        assertEquals("SO-001", cell(first, 0, "billno"));
        assertEquals("SO-013", cell(first, 4, "billno"));
        JSONObject second = data(lines.get(4));
        // C2 has eight children: five on the first page and three on the second, the last being
        // SO-022.
        assertEquals(3, second.getJSONArray("rows").size());
        assertEquals("SO-022", cell(second, 2, "billno"));
    }

    @Test
    void sortAndHeaderFilterOrderAndNarrowTheRowsWithTheirTotal() {
        // Step lines: 2 sort amount with style 2, 3 sort an unknown field, 4 sort with style 0, 5
        // to 7 header filters with the compare codes as given, the last with an empty list.
        List<JSONObject> lines = ReportScenario.run(SEARCH
                + ", {'control': 'reportlistap', 'method': 'setRowSort', 'args': ['amount', 2]}"
                + ", {'control': 'reportlistap', 'method': 'setRowSort', 'args': ['nosuch', 1]}"
                + ", {'control': 'reportlistap', 'method': 'setRowSort', 'args': ['amount', 0]}"
                + ", {'control': 'reportlistap', 'method': 'getGridDataByFilter', 'args': [[{'FieldName': ['billno'], 'Compare': ['59'], 'Value': ['SO-01']}]]}"
                + ", {'control': 'reportlistap', 'method': 'getGridDataByFilter', 'args': [[{'FieldName': ['billno'], 'Compare': ['59'], 'Value': ['SO-01']},"
                + " {'FieldName': ['amount'], 'Compare': ['13'], 'Value': ['150']}, {'FieldName': ['customer'], 'Compare': ['13'], 'Value': []}]]}"
                + ", {'control': 'reportlistap', 'method': 'getGridDataByFilter', 'args': [[]]}");
        // Style 2 puts SO-024 first.
        assertEquals("SO-024", cell(data(lines.get(2)), 0, "billno"));
        // An unknown field returns an error naming the entity and field.
        assertEquals("实体demo_sale_report上不存在字段：nosuch", lines.get(3).getString("error"));
        // any other sort style removes the sort
        assertEquals("SO-001", cell(data(lines.get(4)), 0, "billno"));
        JSONObject contains = data(lines.get(5));
        assertEquals(10, contains.getIntValue("datacount"));
        // The total follows the filtered rows.
        assertEquals("1522.50", contains.getJSONArray("floatBottomData").getJSONObject(0).getString("amount"));
        // every column's condition holds; a column without a value filters nothing
        JSONObject both = data(lines.get(6));
        assertEquals(5, both.getIntValue("datacount"));
        assertEquals("SO-015", cell(both, 0, "billno"));
        // Row numbers restart at 1 in the filtered rows.
        assertEquals(1, cell(both, 0, "fseq"));
        // An empty filter list brings back all 24 rows.
        assertEquals(24, data(lines.get(7)).getIntValue("datacount"));
    }

    @Test
    void rowSelectionCountsTheRowsAndTellsTheListsClickListeners() {
        List<JSONObject> lines = ReportScenario.run(SEARCH
                + ", {'control': 'reportlistap', 'method': 'addRowSelection', 'args': [[1, 2], [['SO-001'], ['SO-002']]]}"
                + ", {'control': 'reportlistap', 'method': 'clearRowSelection', 'args': [[2], [['SO-002']]]}"
                + ", {'control': 'reportlistap', 'method': 'doubleClickRow', 'args': [[3], [['SO-003']]]}"
                + ", {'control': 'reportlistap', 'method': 'selectAllRows'}, {'control': 'reportlistap', 'method': 'clearSelection'}");
        // Counts after each step: add rows 1 and 2 gives 2, clear 2 gives 1, double-click 3 gives
        // 2, select all gives 24, clear gives 0.
        int[] counts = {2, 1, 2, 24, 0};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], action(lines.get(i + 2), "setSelectedDataInfo").getJSONObject(0).getIntValue("selectedRowsCount"));
        }
        // The tips come from click listeners on the list; the add reports its first row.
        assertEquals("reportlistap row 1 clicked", action(lines.get(2), "showTipNotification").getString(0));
        assertEquals("reportlistap row 3 double-clicked", action(lines.get(4), "showTipNotification").getString(0));
    }

    @Test
    void aHyperlinkClickOnACellGivesTheReportPluginTheFieldAndTheRowsData() {
        List<JSONObject> lines = ReportScenario.run(SEARCH + ", {'control': 'reportlistap', 'method': 'hyperLinkClick', 'args': ['billno', 2]}");
        // Row 2 is the third bill, SO-003, since row 0 holds SO-001.
        assertEquals("reportlistap billno of row 2 clicked: SO-003", action(lines.get(2), "showTipNotification").getString(0));
    }

    @Test
    void asyncTotalsSendTheModelsTotals() {
        List<JSONObject> lines = ReportScenario.run(SEARCH
                + ", {'control': 'reportlistap', 'method': 'getGridDataByFilter', 'args': [[{'FieldName': ['customer'], 'Compare': ['67'], 'Value': ['华南客户']}]]}"
                + ", {'control': 'reportlistap', 'method': 'getSumData'}");
        // After a customer filter, the sum is taken over the filtered rows, 1134.00, not the full
        // 3150.00.
        assertEquals("1134.00", action(lines.get(3), "setFloatButtomData").getJSONObject(0).getString("amount"));
    }

    @Test
    void asyncTotalsArePushedToThePagesRootPageAWebSocketOfTheSession() {
        // Captures System.err, where the push is logged, and restores it in finally so a failing
        // run leaves stderr as it was.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        List<JSONObject> lines;
        System.setErr(new PrintStream(log, true));
        try {
            lines = ReportScenario.run(SEARCH + ", {'control': 'reportlistap', 'method': 'getSumData'}");
        } finally {
            System.setErr(err);
        }
        String out = log.toString();
        // The open step's result names the root page; the push logged for it must carry the total
        // 3150.00 on the same log line.
        int at = out.indexOf("push to " + lines.get(0).getString("result") + ": ");
        assertTrue(at >= 0, out);
        assertTrue(out.substring(at, out.indexOf('\n', at)).contains("3150.00"), out);
    }

    @Test
    void flexColumnIsSplitIntoOneColumnPerDimension() {
        List<JSONObject> lines = ReportScenario.run(SEARCH);
        // The fourth column is the flex column, with one child per dimension keyed auxpty___ plus
        // the dimension name.
        JSONObject flex = action(lines.get(1), "createGridColumns").getJSONObject(0).getJSONArray("columns").getJSONObject(3);
        assertEquals("auxpty___region", flex.getJSONArray("children").getJSONObject(0).getString("dataIndex"));
        assertEquals("渠道", flex.getJSONArray("children").getJSONObject(1).getJSONObject("header").getString("zh_CN"));
        JSONObject data = data(lines.get(1));
        // a dimension value holding ':' stays whole
        assertEquals("华南:广州", cell(data, 2, "auxpty___region"));
        assertEquals("华南客户", cell(data, 2, "auxpty___channel"));
        // A row without a channel value has a null cell.
        assertNull(cell(data, 1, "auxpty___channel"));
        // the flattened columns give the positions of the cells the rows hold
        assertEquals(data.getJSONArray("rows").getJSONArray(0).size() - 1, data.getJSONObject("dataindex").getIntValue("cprop"));
    }

    @Test
    void aFieldTheUserMayNotReadLeavesNoColumnAndNoCells() {
        // These parameters are added to the scenario's own, making auxpty and customer unreadable
        // on the report.
        JSONObject rules = JSON.parseObject("{'fieldControlRules': {'demo_sale_report': {'canNotRead': ['auxpty', 'customer']}}}".replace('\'', '"'));
        List<JSONObject> lines = ReportScenario.run(rules, SEARCH);
        JSONArray columns = action(lines.get(1), "createGridColumns").getJSONObject(0).getJSONArray("columns");
        // Both unreadable columns are dropped from the columns.
        assertEquals(3, columns.size());
        JSONObject data = data(lines.get(1));
        // dataindex keeps only the readable keys, so the cell positions shift while cprop stays
        // the last cell.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("rk", "fseq", "billno", "amount", "cprop")), data.getJSONObject("dataindex").keySet());
        assertEquals("10.50", cell(data, 0, "amount"));
        assertEquals(data.getJSONArray("rows").getJSONArray(0).size() - 1, data.getJSONObject("dataindex").getIntValue("cprop"));
    }
}
