// Stand-in for the platform's confirm callback interface of a control: told when its message box closes.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {

    void confirmCallBack(MessageBoxClosedEvent event);
}
