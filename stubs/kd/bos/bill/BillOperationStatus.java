// Stand-in for the platform's bill operation status.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT;

    public int getValue() {
        return ordinal();
    }
}
