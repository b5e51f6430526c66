// Stand-in for the platform's show parameter of a base data form.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {

    private static final long serialVersionUID = 1L;
}
