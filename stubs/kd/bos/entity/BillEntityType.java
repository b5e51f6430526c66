// Stand-in for the platform's bill entity type: names its bill number, status and type fields.
package kd.bos.entity;

import kd.bos.entity.property.MainOrgProp;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BillEntityType extends MainEntityType {

    private String billNo = "billno";
    private String billStatus = "billstatus";
    private String billType = "";

    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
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

    /** The bill type field's key, blank when the bill has none. */
    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    /** The bill's main org field (its first top-level MainOrgProp), or null. */
    public MainOrgProp getMainOrgProperty() {
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof MainOrgProp) {
                return (MainOrgProp) property;
            }
        }
        return null;
    }
}
