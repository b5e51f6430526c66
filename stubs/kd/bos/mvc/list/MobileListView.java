// Stand-in for the platform's mobile list view: a list page on a mobile client; its mobile list controls list the bill form that the show parameter names.
// The list form's "mobileList" ({"primaryField", "secondField", "iconField", "showModal", "showFrequent"}) gives their fields and style.
// A mobile filter-sort control on it filters the same bill form: when it binds (its default scheme) and after its search (or scheme search) the conditions and order are kept
// in the page's list cache and the mobile list shows its first page again under them, with the conditions the list was opened with.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.mcontrol.MobFilterSort;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileList;
import kd.bos.orm.query.QFilter;

public class MobileListView extends ListView implements IMobileListView {

    /** The conditions and order the list was opened with. */
    private ListFilterParameter openFilter;

    @Override
    protected void loadControls() {
        super.loadControls();
        ListShowParameter parameter = (ListShowParameter) showParameter;
        if (openFilter == null) {
            openFilter = new ListFilterParameter(new ArrayList<>(parameter.getListFilterParameter().getQFilters()),
                    parameter.getListFilterParameter().getOrderBy());
        }
        applyFilterSort();
        setListShowParameter(getRootControl());
    }

    /** The list's conditions: those it was opened with and the last filter-sort search's; that search's order, else the opened one. */
    private void applyFilterSort() {
        FilterParameter filterSort = new ListCache(getPageCache()).getMobFilterSortFilterParameter();
        List<QFilter> filters = new ArrayList<>(openFilter.getQFilters());
        filters.addAll(filterSort.getQFilters());
        ((ListShowParameter) showParameter).setListFilterParameter(new ListFilterParameter(filters,
                filterSort.getOrderBy() != null ? filterSort.getOrderBy() : openFilter.getOrderBy()));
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
        } else if (control instanceof MobFilterSort) {
            MobFilterSort filterSort = (MobFilterSort) control;
            filterSort.setBillFormId(((ListShowParameter) showParameter).getBillFormId());
            // its default scheme's conditions, built when it binds, are those of the list's first page (and its paging)
            filterSort.addAfterBindDataListener(e -> {
                ListCache cache = new ListCache(getPageCache());
                cache.setMobFilterSortFilterParameter(new FilterParameter(filterSort.getContext().getSchemeQueryFilterParameter().getQFilters(), null));
                cache.savePageCache();
                applyFilterSort();
            });
            filterSort.addAfterSearchClickListener(e -> {
                // a scheme search leaves its conditions in the context and its order in the client query
                FilterParameter searched = e.getFilterParameter() != null ? e.getFilterParameter()
                        : new FilterParameter(filterSort.getContext().getSchemeQueryFilterParameter().getQFilters(),
                                filterSort.getContext().getClientQueryFilterParameter().getOrderBy());
                ListCache cache = new ListCache(getPageCache());
                cache.setMobFilterSortFilterParameter(new FilterParameter(searched.getQFilters(), searched.getOrderBy()));
                cache.savePageCache();
                applyFilterSort();
                MobileList list = findMobileList(getRootControl());
                if (list != null) {
                    list.bindData(null);
                }
            });
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                setListShowParameter(item);
            }
        }
    }

    private static MobileList findMobileList(Control control) {
        if (control instanceof MobileList) {
            return (MobileList) control;
        }
        for (int i = 0; control instanceof Container && i < ((Container) control).getItems().size(); i++) {
            MobileList found = findMobileList(((Container) control).getItems().get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
