package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class BillListTest {

    @Test
    void listOpensWithTheFirstPageOfRowsAndTheRowCount() {
        JSONObject data = ListScenario.data(ListScenario.run("").get(0));
        assertEquals(25, data.getIntValue("datacount"));
        assertEquals(20, data.getJSONArray("rows").size());
        JSONObject index = data.getJSONObject("dataIndex");
        JSONArray first = data.getJSONArray("rows").getJSONArray(0);
        assertEquals("SO-025", first.getString(index.getIntValue("billno")));
        assertEquals("华北客户", first.getString(index.getIntValue("customer_name")));
        assertEquals(0, new BigDecimal("262.5").compareTo(first.getBigDecimal(index.getIntValue("amount"))));
    }
}
