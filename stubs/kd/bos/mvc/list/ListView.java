// Stand-in for the platform's list view: a page showing a bill's list; the list controls on it list
// the bill form that the show parameter names, with its list layout's rows per page; a filter panel on it
// filters that bill form and its search reaches the list.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.filter.FilterContainer;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private List<Long> selectedMainOrgIds = new ArrayList<>();

    @Override
    protected void load(FormShowParameter parameter) {
        super.load(parameter);
        setBillFormId(getRootControl(), ((ListShowParameter) parameter).getBillFormId());
        joinFilterContainers(getRootControl(), getRootControl());
    }

    /** A filter panel's search reaches the list control beside it: the list shares its context and binds again. */
    private static void joinFilterContainers(Control control, Control root) {
        if (control instanceof FilterContainer) {
            BillList list = findBillList(root);
            if (list != null) {
                ((FilterContainer) control).addSearchClickListener(list.getKey());
            }
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                joinFilterContainers(item, root);
            }
        }
    }

    private static BillList findBillList(Control control) {
        if (control instanceof BillList) {
            return (BillList) control;
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                BillList list = findBillList(item);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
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
        if (control instanceof FilterContainer) {
            ((FilterContainer) control).setBillFormId(billFormId);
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
