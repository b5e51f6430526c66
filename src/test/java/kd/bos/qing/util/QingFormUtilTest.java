/*
 * Drives QingFormUtil's static methods through Scenario with inline scenarios, writing ' for " and
 * ` for SQL quotes. PAGE supplies the apps, the form meta entity and the forms the steps open;
 * each test puts it first and follows it with its own settings and steps. The assertions read
 * URLs, posted messages, opened tabs and tips from the step lines.
 */
package kd.bos.qing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.Scenario;

class QingFormUtilTest {

    /**
     * Ends with a comma so settings or steps can follow directly; only app_sal has a homeId, and
     * the SQL step gives that id the number sal_home.
     */
    private static final String PAGE = "'apps': [{'id': 'app_sal', 'appId': 'sal', 'name': 'Sales', 'homeId': 'home'}, {'id': 'app_ar', 'appId': 'ar', 'name': 'AR'}],"
            + "'entities': [{'name': 'bos_formmeta', 'table': 't_meta_formdesign', 'pkType': 'text', 'fields': [{'key': 'number'}, {'key': 'inheritpath'}]}],"
            + "'forms': [{'id': 'qing'}, {'id': 'bos_devp_choosemenu'}, {'id': 'bos_list'}],";

    private static JSONObject action(JSONObject line, int index) {
        return line.getJSONArray("actions").getJSONObject(index);
    }

    @Test
    void urlsFormsAndCallbacksFromTheStart() {
        // Step lines: 0 SQL, 1 open, 2 URL, 3 user form, 4 close of the user list, then 5 and 6
        // the tab for each app.
        List<JSONObject> lines = Scenario.run("{" + PAGE + "'settings': {'domain.contextUrl': 'http://localhost:8080/ierp/'}, 'steps': ["
                + "{'sql': 'insert into t_meta_formdesign (fid, fnumber) values (`home`, `sal_home`)'}, {'open': 'qing'},"
                + "{'call': 'kd.bos.qing.util.QingFormUtil#getQingURL', 'args': ['/q/a.html']},"
                + "{'call': 'kd.bos.qing.util.QingFormUtil#openUserForm', 'args': ['[1]', '$view', 'frame']},"
                + "{'close': 'bos_list', 'returnData': [{'primaryKeyValue': 7, 'name': 'Bob'}], 'returnType': 'kd.bos.entity.datamodel.ListSelectedRowCollection'},"
                + "{'call': 'kd.bos.qing.util.QingFormUtil#openQingIFramePageInTab', 'args': ['{\\\"url\\\":\\\"u\\\",\\\"appId\\\":\\\"sal\\\"}', '$view']},"
                + "{'call': 'kd.bos.qing.util.QingFormUtil#openQingIFramePageInTab', 'args': ['{\\\"url\\\":\\\"u\\\",\\\"appId\\\":\\\"ar\\\"}', '$view']}]}");
        // The context URL ends in '/' and the path starts with one, yet only one slash joins them;
        // the path parameter is the context URL without its trailing slash, URL-encoded.
        assertEquals("http://localhost:8080/ierp/q/a.html?language=zh_CN&skin=ierp&path=http%3A%2F%2Flocalhost%3A8080%2Fierp", lines.get(2).getString("result"));
        // Closing the list posts the picked users as the line's second action, mapping
        // primaryKeyValue 7 to the name Bob.
        JSONObject posted = action(lines.get(4), 1).getJSONArray("args").getJSONObject(0);
        assertEquals("bos_user", posted.getString("type"));
        assertEquals("{\"7\":\"Bob\"}", posted.getJSONObject("content").getString("selecteds"));
        // For app sal the tab opens the form whose number matches the app's home id.
        JSONObject tab = action(lines.get(5), 0).getJSONArray("args").getJSONObject(0);
        assertEquals("sal_home", tab.getString("formId"));
        assertEquals("qing_iframe_page", tab.getJSONObject("customParams").getString("formnumber"));
        // App ar has no homeId in PAGE and gets a tip instead of a tab.
        assertEquals("showTipNotification", action(lines.get(6), 0).getString("method"));
    }

    @Test
    void menuPickerPostsKnownLevelsOnly() {
        // The %s is the picked level, filled by String.format; the text holds no other %.
        String steps = "'steps': [{'open': 'qing'}, {'call': 'kd.bos.qing.util.QingFormUtil#openAppMenuForm', 'args': ['frame', '$view']},"
                + "{'close': 'bos_devp_choosemenu', 'returnData': {'level': '%s', 'appid': 'a', 'appname': 'n', 'cloudid': 'c', 'cloudnumber': 'cn', 'cloudname': 'cl', 'appnumber': 'an'}}]}";
        List<JSONObject> known = Scenario.run("{" + PAGE + String.format(steps, "appnode"));
        // A known level posts the menu data, with appnumber passed through as appNumber.
        assertEquals("postMessage", action(known.get(2), 1).getString("method"));
        assertEquals("an", action(known.get(2), 1).getJSONArray("args").getJSONObject(0).getJSONObject("content").getString("appNumber"));
        List<JSONObject> unknown = Scenario.run("{" + PAGE + String.format(steps, "other"));
        // An unknown level posts nothing: its second action is a tip.
        assertEquals(2, unknown.get(2).getJSONArray("actions").size());
        assertEquals("showTipNotification", action(unknown.get(2), 1).getString("method"));
    }

    @Test
    void urlNeedsTheDomainSetting() {
        // Removes any JVM-wide domain.contextUrl property, since this scenario gives no settings
        // and must see the value unset.
        System.clearProperty("domain.contextUrl");
        List<JSONObject> lines = Scenario.run("{'steps': [{'call': 'kd.bos.qing.util.QingFormUtil#getQingURL', 'args': ['/q']}]}");
        assertEquals("zk未配置domain.contextUrl", lines.get(0).getString("error"));
    }
}
