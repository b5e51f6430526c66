// Stand-in for the platform's plug-in of the list column-settings form (ide_listfieldscontrol): OK saves
// the user's columns and summed fields under the keys the list hands in, and returns them to the list.
package kd.bos.mvc.list;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ListFieldsControlPlugin extends AbstractFormPlugin {

    /**
     * OK with the settings the user made: {"listFieldControl": [{"listFieldKey", "width", "visible",
     * "seq"}, ...], "userSummaryFields": [keys], "listOption": {...}}; the form closes.
     */
    public void ok(Map<String, Object> setting) {
        FormShowParameter parameter = getView().getFormShowParameter();
        long userId = RequestContext.get().getCurrUserId();
        getModel().setCurrUserSetting(userId, parameter.getCustomParam("ListFieldsControlKey"),
                SerializationUtils.toJsonString(setting.get("listFieldControl")));
        if (setting.get("userSummaryFields") != null) {
            getModel().setCurrUserSetting(userId, parameter.getCustomParam("UserSummaryFieldsKey"),
                    SerializationUtils.toJsonString(setting.get("userSummaryFields")));
        }
        getView().returnDataToParent(setting);
        getView().close();
    }
}
