// Stand-in for the platform's form service: runs client actions on an open page of this session.
package kd.bos.mvc.form;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.pushservice.WebSocketIdReader;
import kd.bos.mservice.form.FormService;

public class FormServiceImpl implements FormService {

    /** Each action names a method ("customEvent" with key, event name and arguments) run on the page's plug-ins. */
    @Override
    public void batchInvokeAction(String pageId, String params) {
        FormView view = FormView.getPages().get(pageId);
        if (view == null) {
            return;
        }
        for (JSONObject action : JSON.parseArray(params, JSONObject.class)) {
            JSONArray args = action.getJSONArray("args");
            if ("customEvent".equals(action.getString("methodName"))) {
                List<String> values = args.toJavaList(String.class);
                view.pluginProxy.fireCustomEvent(new CustomEventArgs(view, values.get(0), values.get(1), values.get(2)));
            }
        }
    }

    /** Ends a login: its web socket closes and the locks it registered or holds are released. */
    @Override
    public void sessionEnd(String sessionId) {
        WebSocketIdReader.sessionEnded(sessionId);
        AutoReleaseLock.getRegistered(sessionId);
        DataMutex.releaseSession(sessionId);
    }

    @Override
    public void releaseRootPage(String pageId, boolean immediately) {
        FormView view = FormView.getPages().get(pageId);
        if (view != null) {
            view.close();
        }
    }
}
