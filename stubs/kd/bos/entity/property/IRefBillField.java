// Stand-in for the platform's reference-to-bill field interface.
package kd.bos.entity.property;

public interface IRefBillField {

    /** The referenced bill's entity. */
    String getBillEntityId();
}
