// Stand-in for the platform's form view: a page's controls, services, model and the messages it sends.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getService(Class<T> type);

    <T extends Control> T getControl(String key);

    Control getRootControl();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showErrMessage(String errorCode, String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    default void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, options, null);
    }

    /** A confirm box of that kind, with a detail text and the captions of its buttons by MessageBoxResult value. */
    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, java.util.Map<Integer, String> btnNameMaps);

    /** Shows what an operation did: its message, or the failure. */
    void showOperationResult(kd.bos.entity.operate.result.OperationResult result);

    /** Shows what the operation of that name did. */
    default void showOperationResult(kd.bos.entity.operate.result.OperationResult result, String operateName) {
        showOperationResult(result);
    }

    /** A confirm box of that kind. */
    default void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, confirmType, listener, null);
    }

    /** A confirm box with a title (the message) and a detail text. */
    default void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener) {
        showConfirm(message, detail, options, confirmType, listener, null);
    }

    /** Runs an operation of the page's entity (save, delete ...) on the page's data, as its toolbar button does. */
    void invokeOperation(String operationKey);

    void cacheFormShowParameter();

    /** Shows the page's data again on the client. */
    default void updateView() {
        getService(kd.bos.form.IClientViewProxy.class).addAction("updateView", getPageId());
    }

    /** Shows the control's data again on the client. */
    default void updateView(String key) {
        getService(kd.bos.form.IClientViewProxy.class).invokeControlMethod(key, "updateView");
    }
}
