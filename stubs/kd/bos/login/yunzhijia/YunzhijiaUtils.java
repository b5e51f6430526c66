// Stand-in for the chat service (groups of users by open id): groups, members and themes kept in
// memory for this process.
package kd.bos.login.yunzhijia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YunzhijiaUtils {

    private static final Map<String, Map<String, Object>> GROUPS = new LinkedHashMap<>();

    /** The groups: id -> owner, members, theme. */
    public static synchronized Map<String, Map<String, Object>> getGroups() {
        return GROUPS;
    }

    /**
     * Creates a group of the current user and the users' open ids (a comma list each); the caller
     * is the owner unless a user asks to be ("assignGroupOwner").
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> getImGroupIdByOpenIds(Map<String, String> curUser, List<Map<String, String>> chatUsers) {
        Map<String, Object> result = new HashMap<>();
        Set<String> members = new LinkedHashSet<>();
        if (curUser.get("userOpenId") != null) {
            members.add(curUser.get("userOpenId"));
        }
        for (Map<String, String> user : chatUsers) {
            for (String openId : String.valueOf(user.get("openId")).split(",")) {
                if (!openId.trim().isEmpty()) {
                    members.add(openId.trim());
                }
            }
        }
        if (members.isEmpty()) {
            return result;
        }
        String groupId = "group-" + (GROUPS.size() + 1);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("owner", curUser.get("userOpenId"));
        group.put("members", new ArrayList<>(members));
        group.put("tenantId", curUser.get("tenantId"));
        GROUPS.put(groupId, group);
        result.put("groupId", groupId);
        return result;
    }

    /** Adds members to a group; false when there is no such group. */
    @SuppressWarnings("unchecked")
    public synchronized Boolean addUserToChatGroup(Map<String, String> curUser, List<String> openIds, String groupId) {
        Map<String, Object> group = GROUPS.get(groupId);
        if (group == null) {
            return false;
        }
        List<String> members = (List<String>) group.get("members");
        for (String openId : openIds) {
            if (!members.contains(openId.trim())) {
                members.add(openId.trim());
            }
        }
        return true;
    }

    public synchronized void setYzjChatGroupTheme(String groupId, Map<String, Object> params) {
        Map<String, Object> group = GROUPS.get(groupId);
        if (group == null) {
            throw new IllegalArgumentException("no chat group " + groupId);
        }
        Map<String, Object> theme = new LinkedHashMap<>();
        theme.put("title", params.get("title"));
        theme.put("content", params.get("content"));
        group.put("theme", theme);
    }
}
