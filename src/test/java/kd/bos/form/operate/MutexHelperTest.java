/*
 * Tests MutexHelper's network locks through the scenario runner. BILL logs in a user and turns on
 * the intentlocks parameter. Its netCtrl maps the edit group to modify and save, and the audit
 * group to audit and modify. It inserts two users and bill 1 and opens that bill under a named
 * page. Its steps array is left open, so run can append steps and close it. The three setup steps
 * take indexes 0 to 2, so the first appended step's result is at index 3.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.Scenario;

class MutexHelperTest {

    private static final String BILL = "'user': {'id': 100, 'name': 'Alice', 'session': 'a'}, 'parameters': {'intentlocks': true},"
            + "'entities': [{'name': 'bos_user', 'type': 'basedata', 'table': 't_sec_user', 'fields': [{'key': 'name'}]},"
            + " {'name': 'demo_bill', 'type': 'bill', 'netCtrl': {'edit': ['modify', 'save'], 'audit': ['audit', 'modify']}, 'fields': [{'key': 'billno'}, {'key': 'amount'}]}],"
            + "'forms': [{'id': 'demo_bill', 'controls': [{'_Type_': 'FieldEdit', 'Key': 'billno', 'Lock': 16}, {'_Type_': 'FieldEdit', 'Key': 'amount'}]}],"
            + "'steps': [{'sql': 'insert into t_sec_user (fid, fname) values (100, `Alice`), (101, `Bob`)'},"
            + " {'sql': 'insert into t_demo_bill (fid, fbillno) values (1, `B1`)'}, {'open': 'demo_bill', 'pkId': 1, 'name': 'alice'},";

    private static List<JSONObject> run(String steps) {
        return Scenario.run("{" + BILL + steps + "]}");
    }

    /**
     * A lock request for bill 1 and the modify operation, made through the current view. Several
     * steps reuse it so that each user asks for the same lock.
     */
    private static final String REQUIRE = "{'call': 'kd.bos.form.operate.MutexHelper#require', 'args': ['$view', 'demo_bill', 1, 'modify', false, '']}";

    @Test
    void secondUserIsRefusedWithTheOwnersNameUntilReleased() {
        // Each user step changes who the later steps act as. The second user opens the bill on a
        // new page and is refused while the first user holds the lock; the refusal message starts
        // with the holder's name. The second user succeeds once the first user's page releases the
        // lock.
        List<JSONObject> lines = run(REQUIRE + ", {'user': {'id': 101, 'name': 'Bob', 'session': 'b'}}, {'open': 'demo_bill', 'pkId': 1}, " + REQUIRE
                + ", {'user': {'id': 100, 'name': 'Alice', 'session': 'a'}}, {'call': 'kd.bos.form.operate.MutexHelper#release', 'args': ['$view'], 'page': 'alice'},"
                + " {'user': {'id': 101, 'name': 'Bob', 'session': 'b'}}, " + REQUIRE);
        assertEquals(true, lines.get(3).getBoolean("result"));
        assertEquals(false, lines.get(6).getBoolean("result"));
        assertEquals("Alice 正在PC端编辑该记录，请稍后再试或联系系统管理员。", lines.get(6).getJSONArray("messages").getString(0));
        assertEquals(true, lines.get(8).getBoolean("result"));
        assertEquals(true, lines.get(10).getBoolean("result"));
    }

    @Test
    void staticLocksTellTheOwnerReenterInTheSameSessionAndReleaseOnlyWhatIsHeld() {
        // These calls take no view. The first user requires save twice in one session, and both
        // calls succeed. The second user is then refused with the holder's name. The second user's
        // release of a lock it does not hold returns false. getMutexGroupId for modify gives edit,
        // even though the audit group also lists modify.
        String require = "{'call': 'kd.bos.form.operate.MutexHelper#require', 'args': ['demo_bill', 1, 'save', true, '']}";
        List<JSONObject> lines = run(require + ", " + require + ", {'user': {'id': 101, 'name': 'Bob', 'session': 'b'}}, " + require
                + ", {'call': 'kd.bos.form.operate.MutexHelper#release', 'args': ['demo_bill', 'save', '1']},"
                + " {'call': 'kd.bos.form.operate.MutexHelper#getMutexGroupId', 'args': ['demo_bill', 'modify']}");
        assertEquals(true, lines.get(3).getBoolean("result"));
        assertEquals(true, lines.get(4).getBoolean("result"));
        assertEquals("Alice 正在PC端编辑该记录，请稍后再试或联系系统管理员。", lines.get(6).getJSONArray("messages").getString(0));
        assertEquals(false, lines.get(7).getBoolean("result"));
        assertEquals("edit", lines.get(8).getString("result"));
    }

    @Test
    void intentKeyIsCachedPerPkAndRemoved() {
        // requireIntent returns a key that begins with the ten characters demo_bill_, checked by
        // rebuilding the key from its suffix. checkIntent then passes. After removeIntentCache,
        // the named page's cache holds no INTENTKEY_ entry. isOpenIntentLocks is true because BILL
        // sets the parameter.
        List<JSONObject> lines = run("{'call': 'kd.bos.form.operate.MutexHelper#requireIntent', 'args': ['$view', 'demo_bill', 1, '']},"
                + " {'call': 'kd.bos.form.operate.MutexHelper#checkIntent', 'args': ['$view']},"
                + " {'call': 'kd.bos.form.operate.MutexHelper#removeIntentCache', 'args': ['$view']}, {'pageCache': 'alice'},"
                + " {'call': 'kd.bos.form.operate.MutexHelper#isOpenIntentLocks'}");
        assertEquals(lines.get(3).getString("result"), "demo_bill_" + lines.get(3).getString("result").substring(10));
        assertEquals(true, lines.get(4).getBoolean("result"));
        assertFalse(lines.get(6).getString("result").contains("INTENTKEY_"));
        assertEquals(true, lines.get(7).getBoolean("result"));
    }

    @Test
    void submitLockNeedsEveryFieldLockedByItsBitsOrOnTheClient() {
        // $proxy, $controls and $entityType are taken from the open page. billno carries Lock 16
        // and amount has no Lock value.
        String check = "{'call': 'kd.bos.form.operate.MutexHelper#allFieldWithRequiredLock', 'args': ['$proxy', '$controls', '%s', '$entityType']}";
        // billno's Lock 16 satisfies SUBMIT but not AUDIT. amount counts as locked only while it
        // is disabled on the client, so enabling it turns the SUBMIT check false. The AUDIT check
        // runs after amount is disabled again and is still false.
        List<JSONObject> lines = run(String.format(check, "SUBMIT") + ", {'control': 'amount', 'method': 'setEnable', 'args': [true]}, "
                + String.format(check, "SUBMIT") + ", {'control': 'amount', 'method': 'setEnable', 'args': [false]}, " + String.format(check, "AUDIT"));
        assertEquals(true, lines.get(3).getBoolean("result"));
        assertEquals(false, lines.get(5).getBoolean("result"));
        assertEquals(false, lines.get(7).getBoolean("result"));
    }
}
