// Stand-in for the platform's plug-in proxy of a view: holds the view's plug-ins and fires the
// engine's lifecycle and events to each in order.
package kd.bos.form.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.events.CustomEventArgs;

public class FormViewPluginProxy {

    protected final List<IFormPlugin> plugIns = new ArrayList<>();

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }

    public void registerPlugIn(IFormPlugin plugIn) {
        plugIns.add(plugIn);
    }

    /**
     * Runs the invoker for each plug-in, in order, whose class gives the named method a body of its
     * own (see isNotOverride); the others are passed over.
     */
    protected void invokeMethod(Consumer<IFormPlugin> reflectInvoker, String methodName, Class<?>... paramTypes) {
        for (IFormPlugin plugIn : new ArrayList<>(plugIns)) {
            if (isNotOverride(plugIn.getClass(), methodName, paramTypes)) {
                reflectInvoker.accept(plugIn);
            }
        }
    }

    /**
     * Whether calling the method on a plug-in of this class can do anything: true when the class
     * (or a class between it and the plug-in base classes) declares the public method itself; false
     * when it has no such method or only the empty default of a plug-in interface or plug-in base
     * class (isPlugInBase) stands.
     */
    protected boolean isNotOverride(Class<?> plugInType, String methodName, Class<?>... paramTypes) {
        Method method;
        try {
            method = plugInType.getMethod(methodName, paramTypes);
        } catch (NoSuchMethodException e) {
            return false;
        }
        Class<?> declaring = method.getDeclaringClass();
        return !declaring.isInterface() && !isPlugInBase(declaring);
    }

    /** The plug-in base classes, whose methods are the empty defaults that plug-ins override. */
    protected boolean isPlugInBase(Class<?> type) {
        return type == AbstractFormPlugin.class || type == Object.class;
    }

    protected void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugIn : new ArrayList<>(plugIns)) {
            event.accept(plugIn);
        }
    }

    public void fireInitialize() {
        fire(IFormPlugin::initialize);
    }

    public void fireRegisterListener(EventObject e) {
        fire(p -> p.registerListener(e));
    }

    public void fireAfterCreateNewData(EventObject e) {
        fire(p -> p.afterCreateNewData(e));
    }

    public void fireBeforeBindData(EventObject e) {
        fire(p -> p.beforeBindData(e));
    }

    public void fireAfterBindData(EventObject e) {
        fire(p -> p.afterBindData(e));
    }

    public void fireCustomEvent(CustomEventArgs e) {
        fire(p -> p.customEvent(e));
    }

    public void fireClosedCallBack(ClosedCallBackEvent e) {
        fire(p -> p.closedCallBack(e));
    }

    public void fireContextMenuClick(ContextMenuClickEvent e) {
        fire(p -> p.contextMenuClick(e));
    }

    public void fireBeforeDoOperation(BeforeDoOperationEventArgs args) {
        fire(p -> p.beforeDoOperation(args));
    }

    public void fireAfterDoOperation(AfterDoOperationEventArgs e) {
        fire(p -> p.afterDoOperation(e));
    }
}
