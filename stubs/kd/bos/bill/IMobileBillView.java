// Stand-in for the platform's mobile bill view.
package kd.bos.bill;

import kd.bos.form.IMobileView;

public interface IMobileBillView extends IMobileView {
}
