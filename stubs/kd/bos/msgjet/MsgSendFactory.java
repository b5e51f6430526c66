// Stand-in for the platform's message push: messages sent to a page's web socket, as log lines.
package kd.bos.msgjet;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MsgSendFactory {

    private static final Sender SENDER = new Sender();

    private MsgSendFactory() {
    }

    public static Sender getSender() {
        return SENDER;
    }

    public static class Sender {

        private static final Log log = LogFactory.getLog(MsgSendFactory.class);

        public void send(String pageId, String message) {
            log.info("push to " + pageId + ": " + message);
        }
    }
}
