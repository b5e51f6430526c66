package kd.bos.list;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.mvc.Scenario;

/**
 * The README's list scenario (example/list.json: 25 sales orders, their list form): its data steps
 * and the list opened, then the given steps. Lines are counted from the open step (line 0).
 */
public class ListScenario {

    public static List<JSONObject> run(String steps) {
        return run("example/list.json", steps);
    }

    /** Another example of the same form (two data steps, then the list opened). */
    public static List<JSONObject> run(String example, String steps) {
        return run(read(example), 3, steps);
    }

    /** The scenario's first setup steps (the last opens the list), then the given steps; lines from the open step on. */
    public static List<JSONObject> run(JSONObject scenario, int setup, String steps) {
        JSONArray all = new JSONArray();
        all.addAll(scenario.getJSONArray("steps").subList(0, setup));
        all.addAll(JSON.parseArray(("[" + steps + "]").replace('\'', '"').replace('`', '\'')));
        scenario.put("steps", all);
        List<JSONObject> lines = Scenario.run(scenario);
        return lines.subList(setup - 1, lines.size());
    }

    public static JSONObject read(String file) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "data" a step sent to the list: rows, counts, page. */
    public static JSONObject data(JSONObject line) {
        for (Object action : line.getJSONArray("actions")) {
            JSONObject a = (JSONObject) action;
            if ("setEntryProperty".equals(a.getString("method")) && "data".equals(a.getJSONArray("args").getString(0))) {
                return a.getJSONArray("args").getJSONObject(1);
            }
        }
        return null;
    }
}
