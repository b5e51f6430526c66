/*
 * Tests the bill list's column header filters by sending requests to the billlistap control and
 * reading the JSON line each request returns. getGridDataByFilter sets or clears one column's
 * filter, and getBaseDataItems lists the picks for a base-data column. The filters build up across
 * the requests of one run, so each assertion depends on the requests before it. A list plug-in
 * checks that listeners can widen a filter, and HeaderFieldNameConverter is tested directly.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListColumnFilter;
import kd.bos.mvc.EntityDefinitions;
import kd.bos.mvc.Scenario;

class BillListHeaderFilterTest {

    /**
     * Builds a getGridDataByFilter request for one column. values is pasted in as it is, so
     * passing "" sends an empty Value array, which clears that column's filter.
     */
    private static String filter(String column, String compare, String values) {
        return "{'control': 'billlistap', 'method': 'getGridDataByFilter', 'args': [[{'FieldName': ['" + column
                + "'], 'Compare': ['" + compare + "'], 'Value': [" + values + "], 'Id': []}]]}";
    }

    /**
     * Finds the billno column's position through dataIndex and reads it from each row, so the
     * result keeps the row order of the reply.
     */
    private static List<Object> billNos(JSONObject line) {
        JSONObject data = ListScenario.data(line);
        List<Object> billNos = new ArrayList<>();
        for (Object row : data.getJSONArray("rows")) {
            billNos.add(((JSONArray) row).get(data.getJSONObject("dataIndex").getIntValue("billno")));
        }
        return billNos;
    }

    @Test
    void textAndDecimalColumnFiltersGiveTheMatchingRowsAndClearingBringsAllBack() {
        // The filters build up: billno 'SO-01' keeps 10 bills, and amount 150 then narrows those
        // to 5. Clearing amount brings back the 10, and clearing billno brings back all 25.
        List<JSONObject> lines = ListScenario.run(String.join(",",
                filter("billno", "59", "'SO-01'"),
                filter("amount", "13", "150"),
                filter("amount", "13", ""),
                filter("billno", "59", ""),
                "{'control': 'billlistap', 'method': 'getBaseDataItems', 'args': ['customer_name', '华北', 0]}",
                "{'control': 'billlistap', 'method': 'getGridDataByFilter', 'args': [[{'FieldName': ['customer_name'], 'Compare': ['67'], 'Value': ['华北客户'], 'Id': [2]}]]}",
                filter("nosuch", "67", "'x'")));
        assertEquals(10, ListScenario.data(lines.get(1)).getIntValue("datacount"));
        // Only SO-015 to SO-019 pass both filters, and they come back with the highest bill number
        // first.
        assertEquals(Arrays.asList("SO-019", "SO-018", "SO-017", "SO-016", "SO-015"), billNos(lines.get(2)));
        assertEquals(10, ListScenario.data(lines.get(3)).getIntValue("datacount"));
        assertEquals(25, ListScenario.data(lines.get(4)).getIntValue("datacount"));
        // The pick items are the first argument of the first action, as [id, name] pairs. Id 2 is
        // the id that the next request filters by.
        JSONObject items = lines.get(5).getJSONArray("actions").getJSONObject(0).getJSONArray("args").getJSONObject(0);
        assertEquals("[[2,\"华北客户\"]]", items.getJSONArray("data").toJSONString());
        // Customer 2 has 13 orders, and the newest one, SO-025, is listed first.
        assertEquals(13, ListScenario.data(lines.get(6)).getIntValue("datacount"));
        assertEquals("SO-025", billNos(lines.get(6)).get(0));
        // An unknown column gives an error line instead of grid data.
        assertEquals("实体demo_bill上不存在字段：nosuch，错误代码: FIELDNOTEXISTS000016", lines.get(7).getString("error"));
    }

    @Test
    void aBaseDataColumnsItemsKeepToTheUsersDataRule() {
        JSONObject scenario = ListScenario.read("example/list.json");
        // With the data rule number != C002, the blank search for customer_name lists only
        // customer 1, and 华北客户 (id 2) no longer appears.
        scenario.put("parameters", JSON.parseObject("{'bdDataRules': {'demo_customer': ['number', '!=', 'C002']}}"));
        List<JSONObject> lines = ListScenario.run(scenario, 3,
                "{'control': 'billlistap', 'method': 'getBaseDataItems', 'args': ['customer_name', '', 0]}");
        JSONObject items = lines.get(1).getJSONArray("actions").getJSONObject(0).getJSONArray("args").getJSONObject(0);
        assertEquals("[[1,\"华南客户\"]]", items.getJSONArray("data").toJSONString());
    }

    /** A list plug-in that lets a customer filter also take bill SO-002 ("or" condition of the column). */
    public static class AlternativeBillPlugin extends AbstractFormPlugin {
        @Override
        public void registerListener(EventObject e) {
            BillList list = getView().getControl("billlistap");
            // The listener runs inside the same getGridDataByFilter request and can add to the
            // collection of filters being applied.
            list.addListRowFilterListeners(event -> {
                // Only filters that carry a compare type get the extra condition. The expected
                // count shows it is combined with "or", so it widens the result.
                if (event.getListColumnFilter().getCompareType() != null) {
                    event.getListColumnFilterCollection().add(new ListColumnFilter("billno", CompareTypeEnum.EQUAL, "SO-002",
                            Collections.singletonList("SO-002"), null));
                }
            });
        }
    }

    @Test
    void theFilterRowsListenersAddReachTheQueryOfTheSameRequest() throws Exception {
        // OrderedField keeps the scenario's keys in file order.
        JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/list.json")), StandardCharsets.UTF_8),
                Feature.OrderedField);
        // The plug-in is put on the second form, the list.
        scenario.getJSONArray("forms").getJSONObject(1).put("plugins", Collections.singletonList(AlternativeBillPlugin.class.getName()));
        // Keeping the first three steps makes the added request the fourth step, whose reply
        // lines.get(3) reads.
        JSONArray steps = new JSONArray(scenario.getJSONArray("steps").subList(0, 3));
        steps.add(JSON.parseObject("{'control': 'billlistap', 'method': 'getGridDataByFilter', 'args': [[{'FieldName': ['customer_name'], 'Compare': ['67'], 'Value': ['华北客户'], 'Id': [2]}]]}"));
        scenario.put("steps", steps);
        List<JSONObject> lines = Scenario.run(scenario);
        // the 13 orders of customer 2, or SO-002
        assertEquals(14, ListScenario.data(lines.get(3)).getIntValue("datacount"));
    }

    @Test
    void columnKeysConvertToTheFieldsTheyFilter() {
        EntityDefinitions.load(JSON.parseArray("[{'name': 'demo_conv', 'fields': [{'key': 'code'}, {'key': 'subitemclassprop_code'}]}]"));
        MainEntityType type = EntityMetadataCache.getDataEntityType("demo_conv");
        // The map sends column key code_name to field code, and other keys fall back to the
        // entity's own fields.
        HeaderFieldNameConverter converter = new HeaderFieldNameConverter(Collections.singletonMap("code_name", "code"), type);
        assertEquals("code", converter.getRealFilterName("code_name", Collections.emptyMap()));
        // The leading itemclassprop_ is removed, which leaves the field key code.
        assertEquals("code", converter.getRealFilterName("itemclassprop_code", Collections.emptyMap()));
        // only the leading prefix is stripped
        assertEquals("subitemclassprop_code", converter.getRealFilterName("itemclassprop_subitemclassprop_code", Collections.emptyMap()));
        // A key that is not mapped and matches no field throws instead of returning null.
        assertThrows(KDBizException.class, () -> converter.getRealFilterName("nosuch", Collections.emptyMap()));
    }
}
