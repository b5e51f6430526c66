// Stand-in for the platform's push service: a session that has not ended has a live web socket for each
// of its open root pages (a page opened with no parent), under the page's id.
package kd.bos.pushservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.mvc.form.FormView;

public class WebSocketIdReader {

    private static final Set<String> ENDED = new HashSet<>();

    public static List<String> getWebSocketIds(String accountId, String sessionId) {
        List<String> ids = new ArrayList<>();
        if (sessionId != null && !ENDED.contains(sessionId)) {
            for (FormView page : FormView.getPages().values()) {
                if (sessionId.equals(page.getSessionId()) && page.getPageId().equals(page.getFormShowParameter().getRootPageId())) {
                    ids.add(page.getPageId());
                }
            }
        }
        return ids;
    }

    public static void sessionEnded(String sessionId) {
        ENDED.add(sessionId);
    }
}
