package kd.bos.mvc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/** Runs a scenario through the start, as the README's start command does, and gives its step lines; the text
 * may quote with ' for " and with ` for ' (an SQL literal). */
public class Scenario {

    public static List<JSONObject> run(String scenario) {
        return run(JSON.parseObject(scenario.replace('\'', '"').replace('`', '\''), Feature.OrderedField));
    }

    public static List<JSONObject> run(JSONObject scenario) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new FormHost(new PrintStream(bytes, true)).run(scenario);
        List<JSONObject> lines = new ArrayList<>();
        for (String line : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            lines.add(JSON.parseObject(line));
        }
        return lines;
    }
}
