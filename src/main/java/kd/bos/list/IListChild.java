/*
 * Lets a list child be given the BillList it belongs to.
 */
package kd.bos.list;

public abstract interface IListChild {
	public abstract void setParent(BillList billList);
}
