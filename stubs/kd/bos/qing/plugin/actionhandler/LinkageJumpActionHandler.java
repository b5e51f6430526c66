// Stand-in for the BI service's linkage jump: the event names a form (and a bill) to open from the view.
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class LinkageJumpActionHandler {

    /** eventArgs: {"formId": ..., "pkId": ... (optional)}; a new tab when asked. */
    public void doJumpAction(String eventArgs, IFormView view, boolean newTab) {
        JSONObject args = JSONObject.parseObject(eventArgs);
        FormShowParameter parameter = new FormShowParameter();
        if (args.containsKey("pkId")) {
            BillShowParameter bill = new BillShowParameter();
            bill.setPkId(args.get("pkId"));
            parameter = bill;
        }
        parameter.setFormId(args.getString("formId"));
        parameter.getOpenStyle().setShowType(newTab ? ShowType.MainNewTabPage : ShowType.Modal);
        view.showForm(parameter);
    }
}
