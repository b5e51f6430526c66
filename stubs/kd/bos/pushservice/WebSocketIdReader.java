// Stand-in for the platform's push service: a session that has not ended has one live web socket.
package kd.bos.pushservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WebSocketIdReader {

    private static final Set<String> ENDED = new HashSet<>();

    public static List<String> getWebSocketIds(String accountId, String sessionId) {
        List<String> ids = new ArrayList<>();
        if (sessionId != null && !ENDED.contains(sessionId)) {
            ids.add("ws-" + sessionId);
        }
        return ids;
    }

    public static void sessionEnded(String sessionId) {
        ENDED.add(sessionId);
    }
}
