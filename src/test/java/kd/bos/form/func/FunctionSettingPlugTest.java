/*
 * Tests the function picker form through the scenario runner. FORMS declares three things: the
 * function groups and types as XML whose attribute values are delimited by backticks, a host form
 * parent, and a parameter page fs_round backed by RoundParamEditor. run opens parent, then opens
 * the picker as its child, then adds the given steps, so the first added step's result is at index
 * 2. Results are read from the JSON actions sent to the client, above all the close action, whose
 * returnData holds the text of the chosen function.
 */
package kd.bos.form.func;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.Scenario;

class FunctionSettingPlugTest {

    /** The parameter page of ROUND, as an app would give it. */
    public static class RoundParamEditor extends AbstractFormPlugin implements IFuncParamEditor {
        @Override
        public boolean checkSetting(StringBuilder errMsg) {
            // The setting is valid only if the page was given a digits custom parameter. Otherwise
            // the message is appended to errMsg, and returning false makes the picker show it as a
            // tip instead of closing.
            if (getView().getFormShowParameter().getCustomParam("digits") == null) {
                errMsg.append("digits?");
                return false;
            }
            return true;
        }

        @Override
        public String getSetting() {
            // With digits set to 2 this yields ROUND(x, 2), which is what the last test expects.
            return "ROUND(x, " + getView().getFormShowParameter().getCustomParam("digits") + ")";
        }
    }

    /**
     * Math has seq 2 and Text has seq 1, and the tree test expects Text first, so groups follow
     * seq rather than the order they are declared in. Within Math, ABS (seq 1) comes before ROUND
     * (seq 2). Only ROUND names a settingFormId.
     */
    private static final String FORMS = "'entities': [{'name': 'bos_functionsetting', 'fields': [{'key': 'funcdesc'}]}],"
            + "'functionTypes': \"<FunctionTypes><FunctionGroup id=`m` name=`Math` seq=`2`/><FunctionGroup id=`t` name=`Text` seq=`1`/>"
            + "<FunctionType id=`ABS` groupId=`m` name=`Abs` def=`ABS(x)` desc=`\\\\nabs\\\\nvalue` returnType=`n` seq=`1`/>"
            + "<FunctionType id=`ROUND` groupId=`m` name=`Round` def=`ROUND(x)` desc=`round` returnType=`n` settingFormId=`fs_round` seq=`2`/>"
            + "<FunctionType id=`LEN` groupId=`t` name=`Length` def=`LEN(s)` desc=`len` returnType=`n` seq=`1`/></FunctionTypes>\","
            + "'forms': [{'id': 'parent'}, {'id': 'fs_round', 'plugins': ['kd.bos.form.func.FunctionSettingPlugTest$RoundParamEditor']},"
            + " {'id': 'bos_functionsetting', 'plugins': ['kd.bos.form.func.FunctionSettingPlug'], 'controls': ["
            + "  {'_Type_': 'TreeView', 'Key': 'tvfunctions'}, {'_Type_': 'Search', 'Key': 'searchfunc'}, {'_Type_': 'Label', 'Key': 'lblfuncname'},"
            + "  {'_Type_': 'Label', 'Key': 'lblfuncdesc'}, {'_Type_': 'Label', 'Key': 'lblreturntype'}, {'_Type_': 'Label', 'Key': 'lblfuncparam'},"
            + "  {'_Type_': 'Button', 'Key': 'btnok'}, {'_Type_': 'Container', 'Key': 'fs_parameter'}]}],";

    private static List<JSONObject> run(String steps) {
        return Scenario.run("{" + FORMS + "'steps': [{'open': 'parent'}, {'open': 'bos_functionsetting', 'parent': 'parent'}, " + steps + "]}");
    }

    /**
     * Returns the returnData of the first close action in the step, or null when the step did not
     * close the form, as when OK only shows a tip.
     */
    private static Object returned(JSONObject line) {
        for (Object action : line.getJSONArray("actions")) {
            if ("close".equals(((JSONObject) action).getString("method"))) {
                return ((JSONObject) action).getJSONArray("args").getJSONObject(0).get("returnData");
            }
        }
        return null;
    }

    @Test
    void treeGroupsFunctionsAndOkReturnsTheTemplateOfTheClickedFunction() {
        List<JSONObject> lines = run("{'control': 'tvfunctions', 'method': 'treeNodeClick', 'args': ['grup.m', 'func.ABS']},"
                + " {'control': 'btnok', 'method': 'click'}");
        // The tree arrives as the first argument of the step's second action: groups are children
        // of the root, and functions sit under each group.
        JSONObject root = lines.get(1).getJSONArray("actions").getJSONObject(1).getJSONArray("args").getJSONObject(0);
        assertEquals("[grup.t, grup.m]", ids(root.getJSONArray("children")));
        assertEquals("[func.ABS, func.ROUND]", ids(root.getJSONArray("children").getJSONObject(1).getJSONArray("children")));
        assertEquals("ABS(x)", returned(lines.get(3)));
    }

    @Test
    void okWithoutAFunctionOnlyTips() {
        List<JSONObject> lines = run("{'control': 'btnok', 'method': 'click'}");
        assertEquals("showTipNotification", lines.get(2).getJSONArray("actions").getJSONObject(0).getString("method"));
        assertEquals(null, returned(lines.get(2)));
    }

    @Test
    void descriptionSplitsOnEscapedNewlinesIncludingALeadingOne() {
        // Opens the picker without a parent, so the tree click lands at index 1 and the funcdesc
        // call at index 2. The ABS desc holds literal backslash-n sequences, and the expected
        // value shows them turned into real newlines, including the leading one.
        List<JSONObject> lines = Scenario.run("{" + FORMS + "'steps': [{'open': 'bos_functionsetting'},"
                + " {'control': 'tvfunctions', 'method': 'treeNodeClick', 'args': ['grup.m', 'func.ABS']},"
                + " {'call': 'kd.bos.form.func.FunctionSettingPlugTest#funcdesc', 'args': ['$view']}]}");
        assertEquals("\nabs\nvalue", lines.get(2).getString("result"));
    }

    /**
     * Reads funcdesc from the picker's model; the step supplies the view through the $view token.
     */
    public static Object funcdesc(kd.bos.form.IFormView view) {
        return view.getModel().getValue("funcdesc");
    }

    @Test
    void searchCyclesThroughMatchesAfterTheFocusedGroup() {
        // After the Math group is clicked, the first search for n lands on ROUND. The repeated
        // search moves on to LEN, past the end of Math and into Text, which is listed before it.
        // getSearchList for l returns only the LEN id and name pair.
        List<JSONObject> lines = run("{'control': 'tvfunctions', 'method': 'treeNodeClick', 'args': ['root', 'grup.m']},"
                + " {'control': 'searchfunc', 'method': 'search', 'args': ['n']}, {'control': 'searchfunc', 'method': 'search', 'args': ['n'], 'page': 'bos_functionsetting'},"
                + " {'control': 'searchfunc', 'method': 'getSearchList', 'args': ['l'], 'page': 'bos_functionsetting'}");
        assertEquals("func.ROUND", lines.get(3).getJSONArray("actions").getJSONObject(0).getJSONArray("args").getString(1));
        assertEquals("func.LEN", lines.get(4).getJSONArray("actions").getJSONObject(0).getJSONArray("args").getString(1));
        assertEquals("[\"LEN\",\"Length\"]", lines.get(5).getString("result"));
    }

    @Test
    void parameterPageSettingIsCheckedThenReturned() {
        // Without digits, the OK click only shows the editor's message as a tip.
        List<JSONObject> refused = run("{'control': 'tvfunctions', 'method': 'treeNodeClick', 'args': ['grup.m', 'func.ROUND']},"
                + " {'control': 'btnok', 'method': 'click', 'page': 'bos_functionsetting'}");
        assertEquals("showTipNotification", refused.get(3).getJSONArray("actions").getJSONObject(0).getString("method"));
        assertEquals("digits?", refused.get(3).getJSONArray("actions").getJSONObject(0).getJSONArray("args").getString(0));
        // setDigits runs between selecting ROUND and clicking OK, which moves the click to index
        // 4.
        List<JSONObject> lines = run("{'control': 'tvfunctions', 'method': 'treeNodeClick', 'args': ['grup.m', 'func.ROUND']},"
                + " {'call': 'kd.bos.form.func.FunctionSettingPlugTest#setDigits', 'args': ['2']}, {'control': 'btnok', 'method': 'click', 'page': 'bos_functionsetting'}");
        assertEquals("ROUND(x, 2)", returned(lines.get(4)));
    }

    public static void setDigits(String digits) {
        // Sets digits on every open page whose form is fs_round, found through the static page
        // map, because the test has no direct handle on the embedded parameter page.
        kd.bos.mvc.form.FormView.getPages().values().stream().filter(v -> "fs_round".equals(v.getFormShowParameter().getFormId()))
                .forEach(v -> v.getFormShowParameter().setCustomParam("digits", digits));
    }

    /**
     * Lists node ids in tree order, for example [grup.t, grup.m].
     */
    private static String ids(JSONArray nodes) {
        return nodes.stream().map(n -> ((JSONObject) n).getString("id")).collect(Collectors.toList()).toString();
    }
}
