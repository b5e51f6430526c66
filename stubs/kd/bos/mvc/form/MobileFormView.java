// Stand-in for the platform's mobile form view.
package kd.bos.mvc.form;

import kd.bos.bill.IMobileBillView;

public class MobileFormView extends FormView implements IMobileBillView {
}
