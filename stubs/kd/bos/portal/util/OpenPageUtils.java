// Stand-in for the portal's page opener: opens an app's home page in a new tab, with the page the
// map names inside it.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenPageUtils {

    public void openApp(String appId, String markId, Map<String, Object> map, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) map.get("appmainnumber"));
        parameter.setAppId(appId);
        parameter.setCaption((String) map.get("appname"));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("markId", markId);
        parameter.setCustomParam("formnumber", map.get("formnumber"));
        parameter.setCustomParam("parametertype", map.get("parametertype"));
        parameter.setCustomParam("parameter", map.get("parameter"));
        view.showForm(parameter);
    }
}
