// Stand-in for the platform's set-filter event: the filters and order a list is about to query
// with; plug-ins add or change them before the query is built.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private List<QFilter> qFilters;
    private List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;
    private QFilter mainOrgQFilter;
    private QFilter specialDataPermQFilter;
    private List<QFilter> dataPermQFilters = new ArrayList<>();
    private List<QFilter> basedataCoreQFilters = new ArrayList<>();

    public SetFilterEvent(Object source, List<QFilter> qFilters, String orderBy) {
        super(source);
        this.qFilters = qFilters != null ? qFilters : new ArrayList<>();
        this.orderBy = orderBy;
    }

    /** The filters of the list (filter panel, column filters, plug-in filters); plug-ins may change the list. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** The filters plug-ins add of their own. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public QFilter getSpecialDataPermQFilter() {
        return specialDataPermQFilter;
    }

    public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
        this.specialDataPermQFilter = specialDataPermQFilter;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        this.dataPermQFilters = dataPermQFilters != null ? dataPermQFilters : new ArrayList<>();
    }

    public List<QFilter> getBasedataCoreQFilters() {
        return basedataCoreQFilters;
    }

    public void setBasedataCoreQFilters(List<QFilter> basedataCoreQFilters) {
        this.basedataCoreQFilters = basedataCoreQFilters != null ? basedataCoreQFilters : new ArrayList<>();
    }

    /**
     * Every filter the query must apply, null ones left out: the list's filters, the plug-ins'
     * own, the main org filter, the special and the other data permission filters and the basedata
     * controllers' core filters, in that order.
     */
    public List<QFilter> getMergeQFilters() {
        List<QFilter> merged = new ArrayList<>();
        addAll(merged, qFilters);
        addAll(merged, customQFilters);
        add(merged, mainOrgQFilter);
        add(merged, specialDataPermQFilter);
        addAll(merged, dataPermQFilters);
        addAll(merged, basedataCoreQFilters);
        return merged;
    }

    private static void addAll(List<QFilter> merged, List<QFilter> filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                add(merged, filter);
            }
        }
    }

    private static void add(List<QFilter> merged, QFilter filter) {
        if (filter != null) {
            merged.add(filter);
        }
    }
}
