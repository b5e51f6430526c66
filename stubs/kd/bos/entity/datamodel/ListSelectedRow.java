// Stand-in for the platform's selected list row: a row's bill pk, entry pks and display values; rows
// are equal when their row key (or, without one, their pks) match.
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.util.Objects;

public class ListSelectedRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object primaryKeyValue;
    private int rowKey = -1;
    private String entryEntityKey;
    private Object entryPrimaryKeyValue;
    private String subEntryEntityKey;
    private Object subEntryPrimaryKeyValue;
    private Object queryEntityPrimayKeyValue;
    private String number;
    private String name;
    private String billNo;
    private String billStatus;
    private Object billTypeID;
    private long mainOrgId;
    private int pageIndex;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    /** A pk that arrives as text from the client, converted to a long when the pk field is one. */
    public ListSelectedRow(Object primaryKeyValue, boolean longPk) {
        this(longPk && primaryKeyValue != null ? Long.valueOf(primaryKeyValue.toString()) : primaryKeyValue);
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public int getRowKey() {
        return rowKey;
    }

    public void setRowKey(int rowKey) {
        this.rowKey = rowKey;
    }

    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public void setEntryEntityKey(String entryEntityKey) {
        this.entryEntityKey = entryEntityKey;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public String getSubEntryEntityKey() {
        return subEntryEntityKey;
    }

    public void setSubEntryEntityKey(String subEntryEntityKey) {
        this.subEntryEntityKey = subEntryEntityKey;
    }

    public Object getSubEntryPrimaryKeyValue() {
        return subEntryPrimaryKeyValue;
    }

    public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
        this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
    }

    public Object getQueryEntityPrimayKeyValue() {
        return queryEntityPrimayKeyValue;
    }

    public void setQueryEntityPrimayKeyValue(Object queryEntityPrimayKeyValue) {
        this.queryEntityPrimayKeyValue = queryEntityPrimayKeyValue;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public Object getBillTypeID() {
        return billTypeID;
    }

    public void setBillTypeID(Object billTypeID) {
        this.billTypeID = billTypeID;
    }

    public long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ListSelectedRow)) {
            return false;
        }
        ListSelectedRow other = (ListSelectedRow) obj;
        return Objects.equals(String.valueOf(primaryKeyValue), String.valueOf(other.primaryKeyValue))
                && Objects.equals(entryPrimaryKeyValue == null ? null : String.valueOf(entryPrimaryKeyValue),
                        other.entryPrimaryKeyValue == null ? null : String.valueOf(other.entryPrimaryKeyValue))
                && Objects.equals(subEntryPrimaryKeyValue == null ? null : String.valueOf(subEntryPrimaryKeyValue),
                        other.subEntryPrimaryKeyValue == null ? null : String.valueOf(other.subEntryPrimaryKeyValue));
    }

    @Override
    public int hashCode() {
        return String.valueOf(primaryKeyValue).hashCode();
    }

    /**
     * The row's key for ordering and lookups: bill pk, entry pk and sub-entry pk joined by "_"
     * (a missing one is empty), e.g. "1001_2001_".
     */
    public String keyString() {
        return String.valueOf(primaryKeyValue) + "_" + (entryPrimaryKeyValue == null ? "" : entryPrimaryKeyValue) + "_"
                + (subEntryPrimaryKeyValue == null ? "" : subEntryPrimaryKeyValue);
    }

    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue) + (entryPrimaryKeyValue == null ? "" : "/" + entryPrimaryKeyValue);
    }
}
