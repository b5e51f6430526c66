// Stand-in for the platform's filter parameter: the QFilters and the order by that a filter panel hands to a list query.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;

public class FilterParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public FilterParameter() {
    }

    /** One filter (none when null) and the order by. */
    public FilterParameter(QFilter filter, String orderBy) {
        if (filter != null) {
            qFilters.add(filter);
        }
        this.orderBy = orderBy;
    }

    public FilterParameter(List<QFilter> filters, String orderBy) {
        if (filters != null) {
            qFilters.addAll(filters);
        }
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * The filters serialized (Base64 of the list), as the control metadata JSON (ControlTypes) keeps
     * the parameter, e.g. in a list's page cache; null when there are none.
     */
    @SimplePropertyAttribute(name = "QFilters")
    public String getSerializedQFilters() {
        return qFilters == null || qFilters.isEmpty() ? null : SerializationUtils.serializeToBase64(new ArrayList<>(qFilters));
    }

    @SuppressWarnings("unchecked")
    public void setSerializedQFilters(String serializedQFilters) {
        this.qFilters = serializedQFilters == null || serializedQFilters.isEmpty() ? new ArrayList<>()
                : (List<QFilter>) SerializationUtils.deSerializeFromBase64(serializedQFilters);
    }

    /** The order by, as the control metadata JSON keeps the parameter. */
    @SimplePropertyAttribute(name = "OrderBy")
    public String getSerializedOrderBy() {
        return orderBy;
    }

    public void setSerializedOrderBy(String serializedOrderBy) {
        this.orderBy = serializedOrderBy;
    }

    private List<String> selectFields = new ArrayList<>();
    private List<String> selectFieldsWithNotCompare = new ArrayList<>();

    /** The filters (none when null), the fields they name and the order by. */
    public FilterParameter(List<String> selectFields, List<QFilter> filters, String orderBy) {
        this(filters, orderBy);
        setSelectFields(selectFields);
    }

    /** One filter (none when null), the fields it names and the order by. */
    public FilterParameter(List<String> selectFields, QFilter filter, String orderBy) {
        this(filter, orderBy);
        setSelectFields(selectFields);
    }

    /** The fields the filters name. */
    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields == null ? new ArrayList<>() : selectFields;
    }

    /** The fields named by conditions that take no value ("is null", "today" ...). */
    public List<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare == null ? new ArrayList<>() : selectFieldsWithNotCompare;
    }
}
