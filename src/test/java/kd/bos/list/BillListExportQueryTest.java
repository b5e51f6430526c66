package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** queryAllData, queryBatchData, queryDataBySelectedRows and getQingData give the rows they name. */
class BillListExportQueryTest {

    /** The pks of a query result's rows, in order. */
    static List<Long> ids(JSONObject line) {
        // Collects each row's id from result.collection in the order the query sent them.
        List<Long> ids = new ArrayList<>();
        for (Object row : line.getJSONObject("result").getJSONArray("collection")) {
            ids.add(((JSONObject) row).getLong("id"));
        }
        return ids;
    }

    @Test
    void exportAndBatchQueriesGiveTheRowsTheyName() {
        List<JSONObject> lines = ListScenario.run("{'control': 'billlistap', 'method': 'queryAllData'},"
                + "{'control': 'billlistap', 'method': 'queryBatchData', 'args': [5, 3]},"
                + "{'control': 'billlistap', 'method': 'queryDataBySelectedRows', 'args': [[{'primaryKeyValue': 3}, {'primaryKeyValue': 25}]]},"
                + "{'control': 'billlistap', 'method': 'getQingData', 'args': [21, 10]}");
        assertEquals(25, ids(lines.get(1)).size());
        assertEquals(25L, (long) ids(lines.get(1)).get(0));
        // The list runs from pk 25 down to 1, so start 5 counted from 0 lands on pk 20, and three
        // rows give 20, 19, 18.
        assertEquals("[20, 19, 18]", ids(lines.get(2)).toString());
        // Rows come back in list order, not in the order the pks were passed.
        assertEquals("[25, 3]", ids(lines.get(3)).toString());
        assertEquals("SO-003", lines.get(3).getJSONObject("result").getJSONArray("collection").getJSONObject(1).getString("billno"));
        JSONObject qing = lines.get(4).getJSONObject("result");
        JSONArray rows = qing.getJSONArray("rows");
        assertEquals(5, rows.size());
        // Five rows ending with pk 1 are pks 5 to 1, so getQingData's start 21 counts from 1 where
        // queryBatchData's start counts from 0; dataIndex gives the id column's position in each
        // row.
        assertEquals(1, rows.getJSONArray(4).getIntValue(qing.getJSONObject("dataIndex").getIntValue("id")));
    }

    @Test
    void aSelectedRowsQueryLeavesTheListsLaterQueriesWhole() {
        List<JSONObject> lines = ListScenario.run(BillListTotalsTest.SELECT_25_24 + ","
                + "{'control': 'billlistap', 'method': 'queryDataBySelectedRows', 'args': [[{'primaryKeyValue': 3}, {'primaryKeyValue': 25}]]},"
                + "{'control': 'billlistap', 'method': 'queryBillDataCount'},"
                + "{'control': 'billlistap', 'method': 'queryBatchData', 'args': [30, 5]},"
                + "{'control': 'billlistap', 'method': 'queryDataBySelectedRows', 'args': [[]]}");
        assertEquals("[25, 3]", ids(lines.get(2)).toString());
        // The count stays 25 after the pk-filtered query, so that query's filter did not stay on
        // the list.
        assertEquals(25, lines.get(3).getIntValue("result"));
        // past the last row, and no row selected: no rows
        assertEquals("[]", ids(lines.get(4)).toString());
        assertEquals("[]", ids(lines.get(5)).toString());
    }
}
