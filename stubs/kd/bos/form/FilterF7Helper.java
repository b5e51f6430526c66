// Stand-in for the platform's filter value picker (F7) helper: what the picker of a filter field shows and where its pick goes.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.IBasedataField;
import kd.bos.filter.FilterColumn;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.orm.query.QFilter;

public class FilterF7Helper {

    private final String refEntityId;
    private final String fieldName;
    private boolean multi;
    private String refPropKey;
    private final String clientMethodName;
    private String entityTypeId;
    private boolean mainOrg;
    private String currentBillEntityTypeId;
    private String orgFieldName;
    private String appId;
    private String caption;
    private FilterColumn filterColumn;
    private IBasedataField basedataProp;
    private List<QFilter> commonFilterInitFilters = new ArrayList<>();
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private List<QFilter> qfilters = new ArrayList<>();
    private Object[] selectedIds;
    private kd.bos.list.SelectedRowCondition selectedRowCondition;
    private String billFormId;
    private boolean f7ClickByFilter;
    private boolean mustInput;
    private String searchValue;
    private String searchKey;
    private String controlKey;
    private int clientType = -1;
    private int rowIndex = -1;

    /**
     * @param refEntityId the entity whose data is picked
     * @param fieldName the filter field
     * @param multi whether several rows may be picked
     * @param refPropKey the property of the picked data shown in the field
     * @param clientMethodName the client method the pick is sent to
     */
    public FilterF7Helper(String refEntityId, String fieldName, boolean multi, String refPropKey, String clientMethodName) {
        this.refEntityId = refEntityId;
        this.fieldName = fieldName;
        this.multi = multi;
        this.refPropKey = refPropKey;
        this.clientMethodName = clientMethodName;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setRefPropKey(String refPropKey) {
        this.refPropKey = refPropKey;
    }

    public String getRefPropKey() {
        return refPropKey;
    }

    public String getClientMethodName() {
        return clientMethodName;
    }

    /** The main entity holding the base data field. */
    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    /** Whether the field is the main org field (its data limited by org isolation). */
    public boolean isMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(boolean mainOrg) {
        this.mainOrg = mainOrg;
    }

    public String getCurrentBillEntityTypeId() {
        return currentBillEntityTypeId;
    }

    public void setCurrentBillEntityTypeId(String currentBillEntityTypeId) {
        this.currentBillEntityTypeId = currentBillEntityTypeId;
    }

    public String getOrgFieldName() {
        return orgFieldName;
    }

    public void setOrgFieldName(String orgFieldName) {
        this.orgFieldName = orgFieldName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The picker's caption, null for its own. */
    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public FilterColumn getFilterColumn() {
        return filterColumn;
    }

    public void setFilterColumn(FilterColumn filterColumn) {
        this.filterColumn = filterColumn;
    }

    public IBasedataField getBasedataField() {
        return basedataProp;
    }

    public void setBasedataProp(IBasedataField basedataProp) {
        this.basedataProp = basedataProp;
    }

    /** Conditions plug-ins gave the common filter column when it was set up. */
    public List<QFilter> getCommonFilterInitFilters() {
        return commonFilterInitFilters;
    }

    public void setCommonFilterInitFilters(List<QFilter> commonFilterInitFilters) {
        this.commonFilterInitFilters = commonFilterInitFilters == null ? new ArrayList<>() : commonFilterInitFilters;
    }

    public List<BeforeFilterF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    public void setBeforeF7SelectListeners(List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
        this.beforeF7SelectListeners = beforeF7SelectListeners;
    }

    /** The conditions on the picked data (the field's own, dependencies, org). */
    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void setQfilters(List<QFilter> qfilters) {
        this.qfilters = qfilters == null ? new ArrayList<>() : qfilters;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    /** The primary keys shown as picked when the picker opens, or null. */
    public Object[] getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(Object[] selectedIds) {
        this.selectedIds = selectedIds;
    }

    /** The picked rows given by values of a field instead of keys, or null. */
    public kd.bos.list.SelectedRowCondition getSelectedRowCondition() {
        return selectedRowCondition;
    }

    public void setSelectedRowCondition(kd.bos.list.SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    /** The bill form of the list the filter belongs to. */
    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** Whether the picker is opened from a filter panel. */
    public boolean isF7ClickByFilter() {
        return f7ClickByFilter;
    }

    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        this.f7ClickByFilter = f7ClickByFilter;
    }

    /** Whether the filter field must have a value (the picker cannot be cleared). */
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The text typed in the field, searched in the picker when it opens, or null. */
    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    /** The text of a type-ahead lookup, or null. */
    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /** The filter control the pick goes back to. */
    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }

    /** The client part the field is on (-1 the common panel). */
    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    /** The row of the scheme panel the field is on (-1 the common panel). */
    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
