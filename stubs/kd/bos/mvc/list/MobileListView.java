// Stand-in for the platform's mobile list view: a list page on a mobile client; its mobile list controls list the bill form that the show parameter names.
// The list form's "mobileList" ({"primaryField", "secondField", "iconField", "showModal", "showFrequent"}) gives their fields and style.
package kd.bos.mvc.list;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileList;

public class MobileListView extends ListView implements IMobileListView {

    @Override
    protected void loadControls() {
        super.loadControls();
        setListShowParameter(getRootControl());
    }

    private void setListShowParameter(Control control) {
        if (control instanceof MobileList) {
            ((MobileList) control).setBillFormId(((ListShowParameter) showParameter).getBillFormId());
            ((MobileList) control).setListShowParameter((ListShowParameter) showParameter);
            ((MobileList) control).setMulti(((ListShowParameter) showParameter).isMultiSelect());
            JSONObject definition = FormMetadataCache.getDefinition(showParameter.getFormId());
            JSONObject style = definition == null ? null : definition.getJSONObject("mobileList");
            if (style != null) {
                ((MobileList) control).setPrimaryField(style.getString("primaryField"));
                ((MobileList) control).setSecondField(style.getString("secondField"));
                ((MobileList) control).setIconField(style.getString("iconField"));
                ((MobileList) control).setShowModal(style.getBooleanValue("showModal"));
                ((MobileList) control).setShowFrequent(style.getBooleanValue("showFrequent"));
            }
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                setListShowParameter(item);
            }
        }
    }
}
