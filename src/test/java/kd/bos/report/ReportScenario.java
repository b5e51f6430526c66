package kd.bos.report;

import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.list.ListScenario;

/**
 * The README's report scenario (example/report.json: 24 sales lines, the sales report and the customer
 * tree): its data steps and the sales report opened, then the given steps. Lines are counted from the
 * open step (line 0).
 */
public class ReportScenario {

    public static List<JSONObject> run(String steps) {
        return run(new JSONObject(), steps);
    }

    /** With those parameters added to the scenario's. */
    public static List<JSONObject> run(JSONObject parameters, String steps) {
        JSONObject scenario = ListScenario.read("example/report.json");
        // putAll replaces keys the file already has, so a parameter given here overrides the
        // scenario's own one of that name.
        scenario.getJSONObject("parameters").putAll(parameters);
        return ListScenario.run(scenario, 4, steps);
    }

    /** The args of the step's first action of that method (client call or control method); null when none. */
    public static JSONArray action(JSONObject line, String method) {
        for (Object action : line.getJSONArray("actions")) {
            JSONObject a = (JSONObject) action;
            // A client call names its method directly, and the first match in step order wins.
            if (method.equals(a.getString("method"))) {
                return a.getJSONArray("args");
            }
            JSONArray args = a.getJSONArray("args");
            // A control method is wrapped: its first arg is an object whose methodname and args
            // are the real call.
            if (args != null && !args.isEmpty() && args.get(0) instanceof JSONObject && method.equals(args.getJSONObject(0).getString("methodname"))) {
                return args.getJSONObject(0).getJSONArray("args");
            }
        }
        return null;
    }

    /** The rows data a step sent to the list (the page shown, or lazily loaded rows). */
    public static JSONObject data(JSONObject line) {
        JSONObject data = ListScenario.data(line);
        JSONArray virtual = action(line, "setVirtualData");
        // The page's data wins; the lazy rows come as setVirtualData's first arg.
        return data != null ? data : virtual == null ? null : virtual.getJSONObject(0);
    }

    /** The value of that column in the row of the data. */
    public static Object cell(JSONObject data, int row, String column) {
        // Rows are arrays, and dataindex gives each column's position in them. A column not in
        // dataindex reads as index 0, because getIntValue gives 0 for a missing key.
        return data.getJSONArray("rows").getJSONArray(row).get(data.getJSONObject("dataindex").getIntValue(column));
    }
}
