/*
 * Exercises the filter panel end to end against the scenario in example/filter.json. Each test
 * builds a comma-separated list of steps, mostly calls on the filtercontainerap control, and runs
 * them through ListScenario. Each test then checks the actions and list data in the returned
 * lines, where the line at index n belongs to step n. SEARCH and SAVE are reusable step text.
 * args, names, billNos, cells and tips pull single values out of the returned JSON.
 * FilterEventPlugin is attached to a form in one test to observe the panel's plug-in events.
 */
package kd.bos.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.filter.events.ExpandEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListScenario;
import kd.bos.list.plugin.IPCListPlugin;
import kd.bos.orm.query.QFilter;

/** The filter panel's jobs from the start on example/filter.json (25 sales orders); line 0 opens the list. */
class FilterContainerTest {

    /**
     * An unclosed prefix for a step. Each use appends the method name, its args and a closing
     * brace.
     */
    private static final String SEARCH = "{'control': 'filtercontainerap', 'method': ";
    /**
     * A complete step with a trailing comma that saves a two-row scheme. In these scenarios the
     * first saved scheme gets id 255T.
     */
    private static final String SAVE = SEARCH + "'saveScheme', 'args': [{'schemeName': '大额已审核', 'entryEntity': 'demo_bill', 'scheme': "
            + "[{'FieldName': ['amount'], 'Compare': ['13'], 'Value': ['200']}, {'FieldName': ['billstatus'], 'Compare': ['17'], 'Value': ['C']}]}]},";

    /**
     * Every test that uses this helper starts from the same scenario file, so its data counts (25
     * orders, 12 of them for customer 1) hold for each test.
     */
    private static List<JSONObject> run(String steps) {
        return ListScenario.run("example/filter.json", steps);
    }

    @Test
    void panelShowsItsFieldsWithCompareTypesByFieldTypeAndTheSchemeListOnce() {
        // An empty step list still returns the opening line, which carries the panel metadata and
        // the first page of data.
        JSONObject line = run("").get(0);
        JSONObject meta = args(line, "createFilterColumns").getJSONObject(0);
        assertEquals("[billno, customer.name]", names(meta.getJSONArray("fast")));
        assertEquals("[billstatus, channel, customer.name, bizdate]", names(meta.getJSONObject("common").getJSONArray("conditions")));
        JSONArray scheme = meta.getJSONObject("scheme").getJSONArray("conditions");
        assertEquals("67", scheme.getJSONObject(0).getJSONArray("compareTypes").getJSONObject(0).getString("id"));
        assertEquals("17", scheme.getJSONObject(1).getJSONArray("compareTypes").getJSONObject(0).getString("id"));
        // The fifth scheme row offers compare type 10 but not 59, so compare types depend on the
        // field's type.
        assertTrue(scheme.getJSONObject(4).getJSONArray("compareTypes").toJSONString().contains("\"id\":\"10\""));
        assertFalse(scheme.getJSONObject(4).getJSONArray("compareTypes").toJSONString().contains("\"id\":\"59\""));
        // The scheme list must be loaded exactly once when the panel opens.
        assertEquals(1, line.getJSONArray("actions").stream().filter(a -> "loadSchemeList".equals(((JSONObject) a).getString("method"))).count());
        assertEquals(25, ListScenario.data(line).getIntValue("datacount"));
    }

    @Test
    void aBaseDataFieldsTypeAheadKeepsToTheUsersDataRule() {
        JSONObject scenario = ListScenario.read("example/filter.json");
        // A data rule for the customer base data that excludes number C002.
        scenario.getJSONObject("parameters").put("bdDataRules", JSON.parseObject("{'demo_customer': ['number', '!=', 'C002']}"));
        List<JSONObject> lines = ListScenario.run(scenario, 3, SEARCH + "'getBaseDataItems', 'args': ['customer.name', '客户']}");
        // The typeahead text matches both customers, but only C001 survives the rule.
        assertEquals("[[\"1\",\"C001\",\"华南客户\"]]", args(lines.get(1), "setLookUpListValue").getJSONObject(0).getString("data"));
    }

    @Test
    void commonColumnsCarryTheirItems() {
        JSONArray common = args(run("").get(0), "createFilterColumns").getJSONObject(0).getJSONObject("common").getJSONArray("conditions");
        // The second common column, channel, sends its metadata items. They carry no "compare" key
        // because only date compare items have one.
        assertEquals("[{\"caption\":\"线上\",\"value\":\"1\"},{\"caption\":\"门店\",\"value\":\"2\"}]", common.getJSONObject(1).getString("items"));
        // a date column offers its compares that take no value
        assertEquals("24", common.getJSONObject(3).getJSONArray("items").getJSONObject(0).getString("compare"));
    }

    @Test
    void commonAndFastSearchReachTheListAndItsPaging() {
        // Five steps: status C with channel 1, then a two-value fast search, then status A, then
        // the next page, then a condition on amount.
        List<JSONObject> lines = run(SEARCH + "'commonSearch', 'args': [[], [{'FieldName': ['billstatus'], 'Compare': ['17'], 'Value': ['C']},"
                + " {'FieldName': ['channel'], 'Compare': ['17'], 'Value': ['1']}], 'demo_bill']},"
                + SEARCH + "'commonSearch', 'args': [[{'FieldName': ['billno', 'customer.name'], 'Value': ['SO-001', 'SO-002']}], [], 'demo_bill']},"
                + SEARCH + "'commonSearch', 'args': [[], [{'FieldName': ['billstatus'], 'Compare': ['17'], 'Value': ['A']}], 'demo_bill']},"
                + "{'control': 'billlistap', 'method': 'next'},"
                + SEARCH + "'commonSearch', 'args': [[], [{'FieldName': ['amount'], 'Compare': ['13'], 'Value': ['100']}], 'demo_bill']}");
        assertEquals("[SO-012, SO-009, SO-006, SO-003]", billNos(lines.get(1)).toString());
        // two fast values take the field's multi-value compare type (equal to any one)
        assertEquals("[SO-002, SO-001]", billNos(lines.get(2)).toString());
        // With status A, 17 of the 25 orders match.
        assertEquals(17, ListScenario.data(lines.get(3)).getIntValue("datacount"));
        JSONObject second = ListScenario.data(lines.get(4));
        // 17 rows at 10 per page leave 7 on page 2, and every row there still has status A in the
        // second cell.
        assertEquals(2, second.getIntValue("pageindex"));
        assertEquals(7, second.getJSONArray("rows").size());
        assertTrue(second.getJSONArray("rows").stream().allMatch(r -> "A".equals(((JSONArray) r).getString(1))));
        // a field that is not in the common panel is no condition
        assertEquals(25, ListScenario.data(lines.get(5)).getIntValue("datacount"));
    }

    @Test
    void commonSearchOnBaseDataMatchesThePickedPks() {
        // A common base-data condition carries the customer's pk as its value and gives no compare
        // type.
        JSONObject data = ListScenario.data(run(SEARCH + "'commonSearch', 'args': [[], [{'FieldName': ['customer.name'], 'Value': ['1']}], 'demo_bill']}").get(1));
        // customer 1 (华南客户) has the 12 even orders
        assertEquals(12, data.getIntValue("datacount"));
        assertEquals("SO-024", data.getJSONArray("rows").getJSONArray(0).getString(0));
    }

    @Test
    void schemeRowsOnBaseDataCompareTheirValuesAsWritten() {
        List<JSONObject> lines = run(SEARCH + "'schemeSearch', 'args': [[], [{'FieldName': ['customer.name'], 'Compare': ['67'], 'Value': ['华南客户']}], 'demo_bill']},"
                + SEARCH + "'schemeSearch', 'args': [[], [{'FieldName': ['customer.name'], 'Compare': ['37'], 'Value': []}], 'demo_bill']}");
        // Compare 67 on the customer name matches by the written text 华南客户, which gives that
        // customer's 12 orders.
        assertEquals(12, ListScenario.data(lines.get(1)).getIntValue("datacount"));
        // is null on a text of base data: (name is null or name = '')
        assertEquals(0, ListScenario.data(lines.get(2)).getIntValue("datacount"));
    }

    @Test
    void commonBaseDataDefaultsSetByAPlugInAreSentWithTheirPicks() {
        // This list form's plug-in sets the customer default, so the step opens it instead of the
        // plain list.
        JSONObject line = run("{'open': 'demo_bill_list_defaults'}").get(1);
        JSONObject customer = args(line, "createFilterColumns").getJSONObject(0).getJSONObject("common").getJSONArray("conditions").getJSONObject(2);
        // The third common column's items come from loading the default pk 2, captioned with its
        // name.
        assertEquals("[{\"caption\":\"华北客户\",\"value\":\"2\"}]", customer.getString("items"));
        // The default customer 2 holds the other 13 of the 25 orders.
        assertEquals(13, ListScenario.data(line).getIntValue("datacount"));
    }

    @Test
    void schemeSearchSaveLoadAndTheDefaultFlag() {
        // Steps in order: scheme search, save, save as default, save with an empty name, load
        // 255T, load a missing id, mark 255T default, read the scheme table, reopen the list, and
        // save a scheme given as text.
        List<JSONObject> lines = run(SEARCH + "'schemeSearch', 'args': [[], [{'FieldName': ['amount'], 'Compare': ['13'], 'Value': ['200']},"
                + " {'FieldName': ['billstatus'], 'Compare': ['17'], 'Value': ['C']}], 'demo_bill']}," + SAVE
                + SEARCH + "'saveScheme', 'args': [{'schemeName': '线上渠道', 'isDefault': true, 'entryEntity': 'demo_bill',"
                + " 'scheme': [{'FieldName': ['channel'], 'Compare': ['17'], 'Value': ['1']}]}]},"
                + SEARCH + "'saveScheme', 'args': [{'schemeName': '', 'scheme': []}]},"
                + SEARCH + "'loadScheme', 'args': ['255T']}," + SEARCH + "'loadScheme', 'args': ['NOSUCH']},"
                + SEARCH + "'setDefaultScheme', 'args': ['255T', true]},"
                + "{'sql': 'select fid, fdefault from t_bos_filterscheme order by fid'}, {'open': 'demo_bill_list'},"
                + SEARCH + "'saveScheme', 'args': [{'schemeName': '文本', 'scheme': '[]'}]}");
        assertEquals("[SO-024, SO-021]", billNos(lines.get(1)).toString());
        assertEquals("255T", args(lines.get(2), "updateScheme").getJSONObject(0).getString("id"));
        assertEquals("方案名称不能为空。", lines.get(4).getString("error"));
        assertEquals("[SO-024, SO-021]", billNos(lines.get(5)).toString());
        assertEquals("大额已审核", args(lines.get(5), "loadScheme").getJSONObject(0).getString("schemeName"));
        assertEquals("方案已不存在，请刷新页面。", lines.get(6).getString("error"));
        // Once 255T is made default, the earlier default 255X is cleared, so only one scheme is
        // default.
        assertEquals("255T 1 255X 0", cells(lines.get(8), "FID", "FDEFAULT"));
        // a list opened again searches with the default scheme
        assertEquals("[SO-024, SO-021]", billNos(lines.get(9)).toString());
        // a list's scheme is stored as its rows: text is refused, where it was stored and failed every later load
        assertEquals("方案格式不正确。", lines.get(10).getString("error"));
    }

    @Test
    void sharedSchemeListedForTheOtherUserAndDeleted() {
        // User 100 saves and shares 255T, and a share row for user 200 is inserted. User 200
        // deletes it, then user 100 deletes it, and table counts are read after each delete.
        List<JSONObject> lines = run(SAVE + SEARCH + "'shareScheme', 'args': ['255T']},"
                + "{'sql': 'insert into t_bos_share_filterscheme (fid, fscheme, fuserid) values (1, `255T`, 100);"
                + " insert into t_bos_schemeshareuser (fpkid, fshareid, fuserid) values (1, 1, 200)'}, {'close': 'bos_filterschemeshare'},"
                + SEARCH + "'updateShareScheme', 'args': ['255T']}, {'close': 'bos_filterschemeshare'},"
                + "{'user': {'id': 200, 'name': 'Bob'}}, {'open': 'demo_bill_list'}," + SEARCH + "'deleteScheme', 'args': ['255T']},"
                + "{'sql': 'select (select count(*) from t_bos_schemeshareuser) u, (select count(*) from t_bos_filterscheme) s'},"
                + "{'user': {'id': 100, 'name': 'Alice'}}," + SEARCH + "'deleteScheme', 'args': ['255T']},"
                + "{'sql': 'select (select count(*) from t_bos_filterscheme_l) l, (select count(*) from t_bos_filterscheme) s'}");
        assertEquals("255T", args(lines.get(2), "showForm").getJSONObject(0).getJSONObject("customParams").getString("schemeId"));
        // Closing the share form sends the scheme's update back to the panel.
        assertEquals("255T", args(lines.get(4), "updateScheme").getJSONObject(0).getString("id"));
        assertEquals(1, args(lines.get(5), "showForm").getJSONObject(0).getJSONObject("customParams").getIntValue("sharedSchemeId"));
        JSONObject bobs = args(lines.get(8), "loadSchemeList").getJSONObject(0);
        assertEquals("[]", bobs.getString("schemes"));
        // User 200 owns no schemes and sees the shared one marked as not owned.
        assertFalse(bobs.getJSONArray("sharedSchemes").getJSONObject(0).getBooleanValue("isOwner"));
        // A non-owner's delete removes only its share-user row, and the scheme itself stays.
        assertEquals("0 1", cells(lines.get(10), "U", "S"));
        // The owner's delete removes the scheme and its rows in t_bos_filterscheme_l.
        assertEquals("0 0", cells(lines.get(13), "L", "S"));
    }

    @Test
    void valuePickersSendThePickedValuesAndSelectByFieldName() {
        // Steps in order: open the customer F7, return pk 1, type ahead 华北, open the multi-text
        // picker for billno, return text, click a field named remark, and open the F7 for a scheme
        // row twice with different rows.
        List<JSONObject> lines = run(SEARCH + "'f7Click', 'args': ['customer.name', true, []]},"
                + "{'close': 'bos_list', 'returnData': [{'primaryKeyValue': 1}], 'returnType': 'kd.bos.entity.datamodel.ListSelectedRowCollection'},"
                + SEARCH + "'getBaseDataItems', 'args': ['customer.name', '华北']},"
                + SEARCH + "'fieldValueClick', 'args': [null, 'billno', '67', 1, 0, [[{'FieldName': ['billno'], 'Value': ['SO-001']}]]]},"
                + "{'close': 'bos_multitext', 'returnData': 'SO-001,SO-002\\nSO-003'},"
                + SEARCH + "'fieldValueClick', 'args': [null, 'remark', '67', 1, 0, [[{'FieldName': ['remark'], 'Value': ['']}]]]},"
                + SEARCH + "'f7Click', 'args': ['demo_customer', 'customer.name', '67', 1, 0, [[{'FieldName': ['customer.name'], 'Value': ['华南客户']}], 'demo_bill']]},"
                + SEARCH + "'f7Click', 'page': 'demo_bill_list', 'args': ['demo_customer', 'customer.name', '67', 1, 0,"
                + " [[{'FieldName': ['billno'], 'Value': ['SO-001']}, {'FieldName': ['customer.name'], 'Value': ['华南客户']}], 'demo_bill']]}");
        assertEquals("bos_list", args(lines.get(1), "showForm").getJSONObject(0).getString("formId"));
        JSONObject picked = args(lines.get(2), "setCommonF7Value").getJSONObject(0);
        assertEquals("[\"1\"][\"华南客户\"]", picked.getString("ids") + picked.getString("values"));
        assertEquals("[[\"2\",\"C002\",\"华北客户\"]]", args(lines.get(3), "setLookUpListValue").getJSONObject(0).getString("data"));
        assertEquals("bos_multitext", args(lines.get(4), "showForm").getJSONObject(0).getString("formId"));
        // The returned text is split on commas and newlines into three values.
        assertEquals("[\"SO-001\",\"SO-002\",\"SO-003\"]", args(lines.get(5), "setF7Value").getJSONObject(0).getString("value"));
        // The remark field does not exist here, so the step fails with that error code.
        assertTrue(lines.get(6).getString("error").contains("FIELDNOTEXISTS000007"));
        // The row at the client's row index is the customer row, so its value is preselected in
        // the F7.
        assertEquals("[\"华南客户\"]", args(lines.get(7), "showForm").getJSONObject(0).getJSONObject("customParams")
                .getJSONObject("selectedRowCondition").getString("values"));
        // the row at the client's row index is another field's: nothing preselected
        assertNull(args(lines.get(8), "showForm").getJSONObject(0).getJSONObject("customParams").get("selectedRowCondition"));
    }

    @Test
    void commonLayoutSavedForTheUserAndTheFilterModeSwitched() {
        // The saved layout hides channel (v 0) and keeps billstatus, and the same step searches
        // with both fields.
        List<JSONObject> lines = run(SEARCH + "'setCommonFilterConfig', 'args': [{'type': 1, 'rows': [{'n': 'billstatus', 'v': 1},"
                + " {'n': 'channel', 'v': 0}]}, [], [{'FieldName': ['billstatus'], 'Compare': ['17'], 'Value': ['A']},"
                + " {'FieldName': ['channel'], 'Compare': ['17'], 'Value': ['1']}], 'demo_bill']},"
                + SEARCH + "'getCommonFilterConfig', 'args': []}," + SEARCH + "'switchFilterMode', 'args': [1, 'common', '']},"
                + SEARCH + "'expand', 'args': [true]}, {'open': 'demo_bill_list'}");
        // the hidden channel's values are dropped, the status stays
        assertEquals(17, ListScenario.data(lines.get(1)).getIntValue("datacount"));
        assertEquals(1, args(lines.get(2), "setCommonFilterConfig").getJSONObject(0).getJSONObject("user").getIntValue("type"));
        assertTrue(args(lines.get(3), "updateControlMetadata").toJSONString().contains("\"switchfiltermode\":1"));
        assertNull(lines.get(4).get("error"));
        // Reopening the list restores the layout type 1 saved for this user.
        assertEquals(1, args(lines.get(5), "createFilterColumns").getJSONObject(0).getIntValue("commonLayoutType"));
    }

    @Test
    void naturalLanguageSearchFindsFieldsAndValues() {
        List<JSONObject> lines = run(SEARCH + "'nlpSearch', 'args': ['状态为已审核，渠道为门店']},"
                + SEARCH + "'schemeSearch', 'args': [[], [{'FieldName': ['billstatus'], 'Compare': ['67'], 'Value': ['C']},"
                + " {'FieldName': ['channel'], 'Compare': ['67'], 'Value': ['2']}], 'demo_bill']}," + SEARCH + "'nlpSearch', 'args': ['上个月的订单']}");
        JSONArray filter = args(lines.get(1), "nlpSearch").getJSONObject(0).getJSONArray("filter");
        // The sentence is parsed into billstatus C and channel 2, in that order.
        assertEquals("billstatus[\"C\"]channel[\"2\"]", filter.getJSONObject(0).getString("field") + filter.getJSONObject(0).getString("value")
                + filter.getJSONObject(1).getString("field") + filter.getJSONObject(1).getString("value"));
        // Searching with the parsed values returns the four orders with status C and channel 2.
        assertEquals("[SO-024, SO-021, SO-018, SO-015]", billNos(lines.get(2)).toString());
        // A sentence that yields no field condition returns an empty string.
        assertEquals("", args(lines.get(3), "nlpSearch").getString(0));
    }

    @Test
    void linkedQueryShowsOnlyItsRowsUntilClosed() {
        // The first search carries the linked pks 3, 6 and 20, and a refresh and a status C search
        // follow before the linked query is closed.
        List<JSONObject> lines = run(SEARCH + "'commonSearch', 'args': [[], [], 'demo_bill'], 'with': [{'method': 'putLinkQueryPkIdCollection',"
                + " 'args': [[{'pkId': 3}, {'pkId': 6}, {'pkId': 20}]]}]}, {'control': 'billlistap', 'method': 'refresh'},"
                + SEARCH + "'commonSearch', 'args': [[], [{'FieldName': ['billstatus'], 'Compare': ['17'], 'Value': ['C']}], 'demo_bill']},"
                + SEARCH + "'closeLinkQuery', 'args': []}");
        assertEquals("[SO-020, SO-006, SO-003]", billNos(lines.get(1)).toString());
        // A plain refresh keeps to the linked rows.
        assertEquals("[SO-020, SO-006, SO-003]", billNos(lines.get(2)).toString());
        // The status C condition narrows the three linked rows to two.
        assertEquals("[SO-006, SO-003]", billNos(lines.get(3)).toString());
        // After closing, the status C condition applies to all 25 orders and gives 8.
        assertEquals(8, ListScenario.data(lines.get(4)).getIntValue("datacount"));
    }

    @Test
    void panelEventsReachTheListPlugIns() {
        JSONObject scenario = ListScenario.read("example/filter.json");
        // Attaches the test plug-in to the third form of the scenario before running it.
        scenario.getJSONArray("forms").getJSONObject(2).put("plugins", Collections.singletonList(FilterEventPlugin.class.getName()));
        List<JSONObject> lines = ListScenario.run(scenario, 3, SEARCH + "'f7Click', 'args': ['customer.name', true, []]},"
                + SEARCH + "'commonSearch', 'args': [[], [], 'demo_bill'], 'page': 'demo_bill_list'},"
                + SEARCH + "'expand', 'args': [false], 'page': 'demo_bill_list'}");
        // the plug-in's condition narrows the F7 list
        assertEquals("[C002]", billNos(lines.get(1)).toString());
        // Both search events reach the plug-in in order, before and after the search.
        assertEquals("[search, after search]", tips(lines.get(2)).toString());
        assertEquals("[expand false]", tips(lines.get(3)).toString());
    }

    /** A list plug-in that narrows the customer F7 and shows the panel's events as tips. */
    public static class FilterEventPlugin extends AbstractFormPlugin implements IPCListPlugin {

        @Override
        public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
            // Every F7 opened from the panel is narrowed to customer number C002.
            args.addCustomQFilter(new QFilter("number", "=", "C002"));
        }

        @Override
        public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
            getView().showTipNotification("search");
        }

        @Override
        public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
            getView().showTipNotification("after search");
        }

        @Override
        public void filterContainerExpand(ExpandEvent args) {
            getView().showTipNotification("expand " + args.isExpand());
        }
    }

    private static List<String> tips(JSONObject line) {
        List<String> tips = new ArrayList<>();
        // Collects the first argument of each tip notification, in the order they were sent.
        for (Object action : line.getJSONArray("actions")) {
            if ("showTipNotification".equals(((JSONObject) action).getString("method"))) {
                tips.add(((JSONObject) action).getJSONArray("args").getString(0));
            }
        }
        return tips;
    }

    private static JSONArray args(JSONObject line, String method) {
        for (Object action : line.getJSONArray("actions")) {
            if (method.equals(((JSONObject) action).getString("method"))) {
                return ((JSONObject) action).getJSONArray("args");
            }
        }
        // A missing action fails the test and shows the whole line.
        throw new AssertionError("no " + method + " in " + line);
    }

    /** The query's cells in those columns, row by row. */
    private static String cells(JSONObject line, String... columns) {
        // Cells are joined by single spaces across rows and columns. For example, two rows of FID
        // and FDEFAULT give "255T 1 255X 0".
        StringBuilder cells = new StringBuilder();
        for (Object row : line.getJSONArray("result")) {
            for (String column : columns) {
                cells.append(((JSONObject) row).getString(column)).append(' ');
            }
        }
        return cells.toString().trim();
    }

    private static String names(JSONArray columns) {
        List<String> names = new ArrayList<>();
        columns.forEach(c -> names.add(((JSONObject) c).getString("fieldName")));
        return names.toString();
    }

    private static List<String> billNos(JSONObject line) {
        List<String> billNos = new ArrayList<>();
        // The first cell of each data row is the bill number for the list, or the customer number
        // for the F7 list.
        ListScenario.data(line).getJSONArray("rows").forEach(r -> billNos.add(((JSONArray) r).getString(0)));
        return billNos;
    }
}
