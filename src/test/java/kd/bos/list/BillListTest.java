/*
 * Opens the list example with no further steps, then checks the first page's rows and counts and
 * the grid columns queued by createGridColumns.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class BillListTest {

    @Test
    void listOpensWithTheFirstPageOfRowsAndTheRowCount() {
        JSONObject line = ListScenario.run("").get(0);
        JSONObject data = ListScenario.data(line);
        assertEquals(25, data.getIntValue("datacount"));
        // the list layout's PageRow
        assertEquals(10, data.getJSONArray("rows").size());
        // 25 rows at 10 a page round up to 3 pages.
        assertEquals(3, data.getIntValue("pagecount"));
        // dataIndex maps each column key to its position in a row array.
        JSONObject index = data.getJSONObject("dataIndex");
        JSONArray first = data.getJSONArray("rows").getJSONArray(0);
        assertEquals("SO-025", first.getString(index.getIntValue("billno")));
        assertEquals("华北客户", first.getString(index.getIntValue("customer_name")));
        // compareTo ignores scale, so 262.5 matches whatever scale the row sends.
        assertEquals(0, new BigDecimal("262.5").compareTo(first.getBigDecimal(index.getIntValue("amount"))));
        // the merged column shows its children's values
        assertEquals("SO-025 A", first.getString(index.getIntValue("billinfo")));

        JSONObject grid = BillListOpenPageSortTest.action(line, "createGridColumns").getJSONArray("args").getJSONObject(0);
        assertFalse(grid.getBooleanValue("noHeaderSpan"));
        JSONArray columns = grid.getJSONArray("columns");
        // Column 2 is the customer group, column 3 the amount with editor scale 2, and column 4
        // the merged column with its items.
        JSONObject group = columns.getJSONObject(2);
        assertEquals("客户信息", group.getJSONObject("header").getString("zh_CN"));
        assertEquals("customer_name", group.getJSONArray("children").getJSONObject(1).getString("dataIndex"));
        JSONObject amount = columns.getJSONObject(3);
        assertEquals(2, amount.getJSONObject("editor").getIntValue("sc"));
        assertEquals("billno", columns.getJSONObject(4).getJSONArray("items").getJSONObject(0).getString("dataIndex"));
    }
}
