/*
 * Tests the context-menu plug-in on a mobile bill form by running JSON scenarios with
 * Scenario.run. Each test appends steps to BILL, closes the steps array and the object, then
 * checks the first action that each step returned. BILL declares a user with an openId, a context
 * URL, a chat-group table, the user and bill entities, and a mobile form with the plug-in and a
 * ContextMenu. It then runs four setup steps, so the first appended step is at index 4.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.Scenario;

class YzjContextMenuClickPluginTest {

    /**
     * Left open after the fourth setup step, with a trailing comma. The setup inserts user 100
     * with openId oid-a, bill 1 numbered B-1 and a group-9 mapping for form mob and pk 1, then
     * opens the form on pk 1.
     */
    private static final String BILL = "'user': {'id': 100, 'name': 'Alice', 'openId': 'oid-a'},"
            + "'settings': {'domain.contextUrl': 'http://localhost:8080/ierp/'},"
            + "'sql': ['create table T_BAS_BILLYZJGROUP (FFORMID varchar(50), FPKID varchar(50), FGROUPID varchar(50))'],"
            + "'entities': [{'name': 'bos_user', 'type': 'basedata', 'table': 't_sec_user', 'fields': [{'key': 'openid'}]},"
            + " {'name': 'demo_bill', 'type': 'bill', 'fields': [{'key': 'billno'}]}],"
            + "'forms': [{'id': 'mob', 'caption': 'Bill', 'entity': 'demo_bill', 'mobile': true,"
            + " 'plugins': ['kd.bos.form.plugin.YzjContextMenuClickPlugin'], 'controls': [{'_Type_': 'ContextMenu', 'Key': 'menu'}]}],"
            + "'steps': [{'sql': 'insert into t_sec_user (fid, fopenid) values (100, `oid-a`)'},"
            + " {'sql': 'insert into t_demo_bill (fid, fbillno) values (1, `B-1`)'},"
            + " {'sql': 'insert into T_BAS_BILLYZJGROUP values (`mob`, `1`, `group-9`)'}, {'open': 'mob', 'pkId': 1},";

    /**
     * Only the first action of a step is checked, so each menu item is expected to send its main
     * action first.
     */
    private static JSONObject action(JSONObject line) {
        return line.getJSONArray("actions").getJSONObject(0);
    }

    @Test
    void eachMenuItemSendsItsActionWithTheBillsData() {
        // Clicks five menu items in turn (share, Chat, socialshare, addcalendarevent and print),
        // which produce the lines at indexes 4 to 8.
        List<JSONObject> lines = Scenario.run("{" + BILL + "{'control': 'menu', 'method': 'itemClick', 'args': ['share']},"
                + " {'control': 'menu', 'method': 'itemClick', 'args': ['Chat']}, {'control': 'menu', 'method': 'itemClick', 'args': ['socialshare']},"
                + " {'control': 'menu', 'method': 'itemClick', 'args': ['addcalendarevent']}, {'control': 'menu', 'method': 'itemClick', 'args': ['print']}]}");
        JSONObject share = action(lines.get(4));
        assertEquals("shareToYZJ", share.getString("method"));
        assertEquals("单据编号为：[B-1]的单据", share.getJSONArray("args").getJSONObject(0).getString("content"));
        // The link is the configured context URL plus the mobile page, anchored to form mob with
        // pkId 1.
        assertEquals("http://localhost:8080/ierp/mobile.html?ierpanchor=form/mob/?pkId=1", share.getJSONArray("args").getJSONObject(0).getString("webpageUrl"));
        assertEquals("[]", share.getJSONArray("args").getJSONObject(0).getString("selected"));
        // Chat passes the current user's openId under both openId and oid.
        assertEquals("{\"openId\":\"oid-a\",\"oid\":\"oid-a\"}", action(lines.get(5)).getJSONArray("args").getString(0));
        assertEquals("socialShare", action(lines.get(6)).getString("method"));
        assertEquals("addCalendarEvent", action(lines.get(7)).getString("method"));
        // The calendar event's title is the form caption.
        assertEquals("Bill", action(lines.get(7)).getJSONArray("args").getJSONObject(0).getJSONObject("shareContent").getString("title"));
        // print produces no action.
        assertEquals(0, lines.get(8).getJSONArray("actions").size());
    }

    @Test
    void aNewBillWithNoPkIsSharedWithoutOne() {
        // Drops the pkId from the open step, so the bill has no pk when it is shared.
        List<JSONObject> lines = Scenario.run("{" + BILL.replace("{'open': 'mob', 'pkId': 1},", "{'open': 'mob'},")
                + "{'control': 'menu', 'method': 'itemClick', 'args': ['share']}]}");
        // Without a pk, the callback URL carries only the form id.
        assertEquals("http://localhost:8080/ierp/auth/yzjChatCallbackAction.do?&formId=mob",
                action(lines.get(4)).getJSONArray("args").getJSONObject(0).getString("callBackUrl"));
    }

    @Test
    void cachedShareDataUsesTheBillsChatGroup() {
        // A page-cache step stores share data for form mob and pk 1 ahead of the click, so the
        // click's line is at index 5.
        List<JSONObject> lines = Scenario.run("{" + BILL + "{'pageCache': 'mob', 'put': {'yzjShareData':"
                + " '{\\\"title\\\":\\\"T\\\",\\\"content\\\":\\\"C\\\",\\\"formid\\\":\\\"mob\\\",\\\"pkId\\\":\\\"1\\\"}'}},"
                + " {'control': 'menu', 'method': 'itemClick', 'args': ['share']}]}");
        // The group id is looked up from the table row for form mob and pk 1.
        assertEquals("group-9", action(lines.get(5)).getJSONArray("args").getJSONObject(0).getString("yzjGroupId"));
    }

    @Test
    void chatWithOneUserOnAnExistingGroupOpensTheGroup() {
        // A template that calls a plug-in method directly with an action name and an openId map.
        // The last slot adds an optional groupId.
        String plugin = "{'plugin': 'kd.bos.form.plugin.YzjContextMenuClickPlugin', 'method': '%s', 'args': ['%s', {'openId': '%s'%s}]}";
        // Three direct calls: createAndChat with two users, createAndChat with one user on
        // group-1, and addUserToChatGroup on group-1. A call to getGroups follows.
        List<JSONObject> lines = Scenario.run("{" + BILL + String.format(plugin, "yzjInterfaceWithRerurn", "createAndChat", "oid-b,oid-c", "") + ","
                + String.format(plugin, "yzjInterfaceWithRerurn", "createAndChat", "oid-d", ", 'groupId': 'group-1'") + ","
                + String.format(plugin, "yzjInterface", "addUserToChatGroup", "oid-e,oid-f", ", 'groupId': 'group-1'") + ","
                + " {'call': 'kd.bos.login.yunzhijia.YunzhijiaUtils#getGroups'}]}");
        // The first call returns group-1 as its result.
        assertEquals("{\"groupId\":\"group-1\"}", lines.get(4).getString("result"));
        // With one user and an existing group, the group id is sent as an action instead of a
        // result.
        assertEquals("{\"groupId\":\"group-1\"}", action(lines.get(5)).getJSONArray("args").getString(0));
        // group-1 ends up with the current user and every openId passed by the three calls.
        assertEquals("[\"oid-a\",\"oid-b\",\"oid-c\",\"oid-d\",\"oid-e\",\"oid-f\"]",
                lines.get(7).getJSONObject("result").getJSONObject("group-1").getString("members"));
    }
}
