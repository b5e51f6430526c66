// Stand-in for the platform's list view: a page showing a bill's list; the list controls on it list
// the bill form that the show parameter names, with its list layout's rows per page.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private List<Long> selectedMainOrgIds = new ArrayList<>();

    @Override
    protected void loadControls() {
        super.loadControls();
        setBillFormId(getRootControl(), ((ListShowParameter) showParameter).getBillFormId());
    }

    /** A list page's plug-ins get the list's events through the list's plug-in proxy. */
    @Override
    protected FormViewPluginProxy createPluginProxy() {
        return new ListViewPluginProxy();
    }

    /** A list control lists the bill form, paged by the rows per page of the bill's list layout when it gives them. */
    private static void setBillFormId(Control control, String billFormId) {
        if (control instanceof BillList) {
            ((BillList) control).setBillFormId(billFormId);
            JSONObject definition = FormMetadataCache.getDefinition(billFormId);
            JSONObject layout = definition == null ? null : definition.getJSONObject("list");
            if (layout != null && layout.getInteger("PageRow") != null) {
                ((BillList) control).setPageRow(layout.getIntValue("PageRow"));
            }
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                setBillFormId(item, billFormId);
            }
        }
    }

    /** A list that is not a tree list has no tree view. */
    @Override
    public ITreeListView getTreeListView() {
        return null;
    }

    @Override
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }

    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }
}
