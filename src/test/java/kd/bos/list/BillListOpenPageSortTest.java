package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.mvc.Scenario;

/** Paging and scroll loading, sort, and the rules they rest on, from the start on example/list.json. */
class BillListOpenPageSortTest {

    @Test
    void pagesMoveThroughTheListAndScrollLoadsRows() {
        List<JSONObject> lines = run(s -> s.put("parameters", JSON.parseObject("{'bill': {'demo_bill': {'isscrollload': 'true'}}}".replace('\'', '"'))),
                "{'control': 'billlistap', 'method': 'next'}, {'control': 'billlistap', 'method': 'previous'},"
                        + "{'control': 'billlistap', 'method': 'setPageIndex', 'args': [3]},"
                        + "{'control': 'billlistap', 'method': 'setPageIndex', 'args': [9]},"
                        + "{'control': 'billlistap', 'method': 'setPageRows', 'args': [20000]},"
                        + "{'control': 'billlistap', 'method': 'setPageRows', 'args': [10000]},"
                        + "{'control': 'billlistap', 'method': 'getRowData', 'args': [10, 5]}");
        // At ten rows a page from pk 25 down, page 2 holds 15 to 6, page 1 holds 25 to 16, and
        // page 3 holds the last five, 5 to 1.
        assertEquals("[SO-015, SO-006]", firstAndLast(lines.get(1)));
        assertEquals("[SO-025, SO-016]", firstAndLast(lines.get(2)));
        assertEquals("[SO-005, SO-001]", firstAndLast(lines.get(3)));
        // past the last page: the list steps back one page, which is empty too
        JSONObject past = ListScenario.data(lines.get(4));
        assertEquals(8, past.getIntValue("pageindex"));
        assertEquals(0, past.getJSONArray("rows").size());
        // A page size above 10000 is refused with an error notification, while 10000 itself is
        // taken and puts all 25 rows on one page.
        assertEquals("最大显示数据为10000，请确认。", action(lines.get(5), "showErrorNotification").getJSONArray("args").getString(0));
        assertEquals(25, ListScenario.data(lines.get(6)).getJSONArray("rows").size());
        JSONObject scrolled = action(lines.get(7), "setRowData").getJSONArray("args").getJSONObject(0);
        // Start 10 counted from 0 on the pk-descending list is pk 15.
        assertEquals(10, scrolled.getIntValue("startIndex"));
        assertEquals("SO-015", scrolled.getJSONArray("rows").getJSONArray(0).getString(0));
        assertEquals(5, scrolled.getJSONArray("rows").size());
    }

    @Test
    void columnHeaderSortOrdersTheQuery() {
        List<JSONObject> lines = ListScenario.run("{'control': 'billlistap', 'method': 'setRowSort', 'args': ['amount', 1]},"
                + "{'control': 'billlistap', 'method': 'setRowSort', 'args': ['customer_name', 2]},"
                + "{'control': 'billlistap', 'method': 'setRowSort', 'args': ['nosuch', 1]},"
                + "{'control': 'billlistap', 'method': 'next'}");
        assertEquals("[SO-001, SO-010]", firstAndLast(lines.get(1)));
        // 华南 (even numbers) sorts after 华北, so descending shows it first; ties by id descending
        assertEquals("[SO-024, SO-006]", firstAndLast(lines.get(2)));
        // A rejected sort field comes back in the line's error text together with its error code.
        assertTrue(lines.get(3).getString("error").contains("nosuch，错误代码: FIELDNOTEXISTS000016"));
        // Page 2 still follows the customer sort, so the failed nosuch sort did not replace it:
        // evens 4 and 2 end the 华南 group, then odds 25 down to 11 from 华北.
        assertEquals("[SO-004, SO-011]", firstAndLast(lines.get(4)));
    }

    /** The open filter enters the list's query; a query by selected rows keeps its pk filter to itself. */
    @Test
    void filtersOfOneQueryStayInThatQuery() {
        // The filter is put on the open step, index 2 of the steps, so it is part of the list's
        // first query; no further steps run.
        JSONObject filtered = ListScenario.data(run(s -> s.getJSONArray("steps").getJSONObject(2).put("filter",
                JSON.parseArray("[['billstatus', '=', 'C']]".replace('\'', '"'))), "").get(0));
        // 8 of 25 rows match: the multiples of 3 from 3 to 24, the pks to which
        // BillListSelectionTest.row gives status C.
        assertEquals(8, filtered.getIntValue("datacount"));
        List<JSONObject> lines = ListScenario.run("{'control': 'billlistap', 'method': 'queryDataBySelectedRows', 'args': [[{'primaryKeyValue': 3}]]},"
                + "{'control': 'billlistap', 'method': 'next'}");
        assertEquals(1, lines.get(1).getJSONObject("result").getJSONArray("collection").size());
        // Page 2 is still the unfiltered 15 to 6, so the pk filter stayed in its own query.
        assertEquals("[SO-015, SO-006]", firstAndLast(lines.get(2)));
    }

    /** A decimal column in a group, over a basedata's field, takes that field's scale. */
    @Test
    void decimalColumnTakesItsFieldsScale() {
        JSONObject line = run(s -> {
            // Gives the first entity a decimal field with scale 4, and puts a column over
            // customer.creditlimit as the third child of the group, which is the list's third
            // column.
            s.getJSONArray("entities").getJSONObject(0).getJSONArray("fields").add(JSON.parseObject("{'key': 'creditlimit', 'type': 'decimal', 'scale': 4}".replace('\'', '"')));
            s.getJSONArray("forms").getJSONObject(0).getJSONObject("list").getJSONArray("Items").getJSONObject(0).getJSONArray("Items").getJSONObject(2)
                    .getJSONArray("Items").add(JSON.parseObject("{'_Type_': 'DecimalListColumn', 'Key': 'customer_creditlimit', 'ListFieldKey': 'customer.creditlimit'}".replace('\'', '"')));
        }, "").get(0);
        JSONObject group = action(line, "createGridColumns").getJSONArray("args").getJSONObject(0).getJSONArray("columns").getJSONObject(2);
        // The new child's editor scale sc is 4, taken from the field rather than from the column.
        assertEquals(4, group.getJSONArray("children").getJSONObject(2).getJSONObject("editor").getIntValue("sc"));
    }

    /** Without a page count the last page is told by a short page; a step past it comes back to it. */
    @Test
    void simplestPagerTellsTheLastPage() {
        // Sets Simplest mode on the open step; with 25 rows at 10 a page, page 3 is the last, and
        // next from it stays on page 3.
        List<JSONObject> lines = run(s -> s.getJSONArray("steps").getJSONObject(2).put("pageMode", "Simplest"),
                "{'control': 'billlistap', 'method': 'setPageIndex', 'args': [3]}, {'control': 'billlistap', 'method': 'next'}");
        for (JSONObject line : lines.subList(1, 3)) {
            assertEquals(3, ListScenario.data(line).getIntValue("pageindex"));
            assertTrue(ListScenario.data(line).getBooleanValue("islastpage"));
        }
    }

    /** The example scenario changed as given, its data steps, the list opened and the given steps; lines from the open step. */
    static List<JSONObject> run(Consumer<JSONObject> change, String steps) {
        try {
            // OrderedField keeps the file's key order in the parsed objects.
            JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/list.json")), StandardCharsets.UTF_8),
                    Feature.OrderedField);
            // The first three steps are copied into a new list before appending, so the appended
            // steps go into that copy.
            JSONArray all = new JSONArray(new ArrayList<>(scenario.getJSONArray("steps").subList(0, 3)));
            all.addAll(JSON.parseArray(("[" + steps + "]").replace('\'', '"')));
            scenario.put("steps", all);
            // The change runs after the steps are set, so it can edit the open step at index 2 or
            // any appended step.
            change.accept(scenario);
            List<JSONObject> lines = Scenario.run(scenario);
            // Drops the two data-step lines so that index 0 is the open step's line, as in
            // ListScenario; unlike ListScenario.run, backticks are not turned into quotes here.
            return lines.subList(2, lines.size());
        } catch (java.io.IOException e) {
            // An unreadable example fails the test with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The first client action of that method a step queued. */
    static JSONObject action(JSONObject line, String method) {
        // Gives the first matching action or null; callers chain on the result, so a missing
        // action fails with an exception.
        for (Object action : line.getJSONArray("actions")) {
            if (method.equals(((JSONObject) action).getString("method"))) {
                return (JSONObject) action;
            }
        }
        return null;
    }

    private static String firstAndLast(JSONObject line) {
        JSONArray rows = ListScenario.data(line).getJSONArray("rows");
        // Column 0 of a row holds the bill no in these tests, and the page needs at least one row.
        return "[" + rows.getJSONArray(0).getString(0) + ", " + rows.getJSONArray(rows.size() - 1).getString(0) + "]";
    }
}
