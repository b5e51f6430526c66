// Stand-in for the platform's referenced bill type: the bill entity a reference-to-bill field points to.
package kd.bos.entity;

public class RefEntityType extends BillEntityType {

    public RefEntityType() {
    }

    public RefEntityType(String name) {
        super(name);
    }

    /** The reference type of a bill: its name, table, caption, primary key and bill number field. */
    public static RefEntityType of(MainEntityType billType) {
        RefEntityType refType = new RefEntityType(billType.getName());
        refType.setAlias(billType.getAlias());
        refType.setDisplayName(billType.getDisplayName());
        refType.setPrimaryKey(billType.getPrimaryKey());
        if (billType instanceof BillEntityType) {
            refType.setBillNo(((BillEntityType) billType).getBillNo());
        }
        return refType;
    }
}
