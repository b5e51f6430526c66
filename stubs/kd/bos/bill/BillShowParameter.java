// Stand-in for the platform's bill show parameter: a form show parameter for one bill by its pk.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private Object pkId;
    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
