// Stand-in for the platform's form plug-in interface: the lifecycle and events the engine delivers.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.events.CustomEventArgs;

public interface IFormPlugin {

    void setView(IFormView view);

    /** The name the plug-in is known by in traces and logs: its class name. */
    default String getPluginName() {
        return getClass().getName();
    }

    default void initialize() {
    }

    default void registerListener(EventObject e) {
    }

    default void afterCreateNewData(EventObject e) {
    }

    default void beforeBindData(EventObject e) {
    }

    default void afterBindData(EventObject e) {
    }

    default void customEvent(CustomEventArgs e) {
    }

    default void closedCallBack(ClosedCallBackEvent e) {
    }

    default void contextMenuClick(ContextMenuClickEvent e) {
    }

    /** A toolbar item is about to be clicked; the plug-in may cancel it. */
    default void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent e) {
    }

    /** The answer to a confirm box the plug-in showed. */
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent e) {
    }

    default void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    default void afterDoOperation(AfterDoOperationEventArgs e) {
    }
}
