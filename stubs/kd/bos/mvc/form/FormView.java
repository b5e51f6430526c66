// Stand-in for the platform's form view: opens a page from the stand-in form metadata (controls,
// model, plug-ins), fires the engine's lifecycle, and keeps the open pages of the session.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

/**
 * Opens a page by picking a list, mobile, report or plain view from the form definition and
 * building its controls, data model and plug-ins. It then fires initialize, registerListener,
 * afterCreateNewData, beforeBindData, the root's data binding and afterBindData, in that order.
 * Open pages share one static map by page id, which serves the child, parent and form-service
 * lookups. Calls meant for the client queue actions on the page's client proxy. Closing a page
 * removes it from the map, starts a new request on the parent and hands the close callback to the
 * first match among a control, a plug-in class, the callback's plug-in or a newly created target.
 */
public class FormView implements IFormView {

    private static final Map<String, FormView> PAGES = new LinkedHashMap<>();

    protected FormShowParameter showParameter;
    protected FormRoot root = new FormRoot();
    protected IPageCache pageCache = new PageCache();
    protected IClientViewProxy clientProxy;
    protected FormViewPluginProxy pluginProxy;
    protected IDataModel model;
    protected Object returnData;
    protected ConfirmCallBackListener confirmCallBack;
    private final List<Runnable> afterRequest = new ArrayList<>();
    private final String sessionId = kd.bos.context.RequestContext.get().getGlobalSessionId();

    /** The open pages, by page id. */
    public static Map<String, FormView> getPages() {
        return PAGES;
    }

    /** Opens the form that the show parameter names, as the engine does; a list or "mobile" form gets its view. */
    public static FormView open(FormShowParameter parameter) {
        JSONObject definition = FormMetadataCache.getDefinition(parameter.getFormId());
        boolean mobile = definition != null && definition.getBooleanValue("mobile");
        if (parameter.getCaption() == null && definition != null) {
            parameter.setCaption(definition.getString("caption"));
        }
        FormView view = parameter instanceof ListShowParameter ? (mobile ? new kd.bos.mvc.list.MobileListView() : new ListView())
                : mobile ? new MobileFormView() : kd.bos.mvc.report.ReportView.isReportForm(definition) ? new kd.bos.mvc.report.ReportView() : new FormView();
        view.load(parameter);
        view.start();
        return view;
    }

    /** Builds the page: controls from the form's "controls", the model, and its plug-ins. */
    protected void load(FormShowParameter parameter) {
        this.showParameter = parameter;
        this.clientProxy = new ClientViewProxy(parameter.getPageId());
        PAGES.put(parameter.getPageId(), this);
        loadControls();
        this.model = new FormDataModel(parameter);
        createPlugIns();
    }

    /** The controls built from the form's "controls", bound to this view. */
    protected void loadControls() {
        root = new FormRoot();
        JSONObject definition = FormMetadataCache.getDefinition(showParameter.getFormId());
        JSONArray controls = definition == null ? null : definition.getJSONArray("controls");
        for (int i = 0; controls != null && i < controls.size(); i++) {
            root.getItems().add(ControlTypes.read(controls.getJSONObject(i), Control.class));
        }
        bindView(root);
    }

    private void createPlugIns() {
        pluginProxy = createPluginProxy();
        for (String plugin : showParameter.getFormConfig().getPlugins()) {
            IFormPlugin plugIn = TypesContainer.createInstance(plugin);
            plugIn.setView(this);
            pluginProxy.registerPlugIn(plugIn);
        }
    }

    protected FormViewPluginProxy createPluginProxy() {
        return new FormViewPluginProxy();
    }

    /**
     * A request on the open page, as the engine serves it: the controls are built anew from the form's
     * definition and the plug-ins created anew (what they keep lives in the page cache), then
     * initialize and registerListener.
     */
    public void startRequest() {
        afterRequest.clear();
        loadControls();
        createPlugIns();
        pluginProxy.fireInitialize();
        pluginProxy.fireRegisterListener(new EventObject(this));
    }

    /** What the page's controls left for the end of the request, run in order. */
    public void endRequest() {
        List<Runnable> tasks = new ArrayList<>(afterRequest);
        afterRequest.clear();
        tasks.forEach(Runnable::run);
    }

    /** Runs the task when the request's control call has returned (see {@link #endRequest()}). */
    protected void runAfterRequest(Runnable task) {
        afterRequest.add(task);
    }

    protected void bindView(Control control) {
        control.setView(this);
        if (control instanceof Container) {
            ((Container) control).getItems().forEach(this::bindView);
        }
    }

    /** The lifecycle in the engine's order. */
    protected void start() {
        EventObject event = new EventObject(this);
        pluginProxy.fireInitialize();
        pluginProxy.fireRegisterListener(event);
        pluginProxy.fireAfterCreateNewData(event);
        pluginProxy.fireBeforeBindData(event);
        // the root binds its controls: a container binds its items
        root.bindData(new BindingContext(model.getDataEntity()));
        pluginProxy.fireAfterBindData(event);
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    /** The login (global session) that opened the page. */
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getEntityId() {
        return showParameter.getFormConfig().getEntityTypeId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) pageCache;
        } else if (type == IClientViewProxy.class) {
            return (T) clientProxy;
        } else if (type == FormViewPluginProxy.class || type.isInstance(pluginProxy)) {
            return (T) pluginProxy;
        } else if (type == IDataModel.class || type.isInstance(model)) {
            return (T) model;
        } else if (type == IUserService.class) {
            return (T) ServiceFactory.getService(IUserService.class);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) find(root, key);
    }

    private static Control find(Control control, String key) {
        if (key != null && key.equalsIgnoreCase(control.getKey())) {
            return control;
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                Control found = find(item, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public Control getRootControl() {
        return root;
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public IFormView getParentView() {
        return PAGES.get(showParameter.getParentPageId());
    }

    /** Opens the form as this page's child when it is defined; the client is told either way. */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        parameter.setParentFormId(showParameter.getFormId());
        parameter.setRootPageId(showParameter.getRootPageId());
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("formId", parameter.getFormId());
        form.put("pageId", parameter.getPageId());
        if (parameter instanceof BillShowParameter) {
            form.put("pkId", ((BillShowParameter) parameter).getPkId());
        }
        form.put("showType", parameter.getOpenStyle().getShowType());
        form.put("targetKey", parameter.getOpenStyle().getTargetKey());
        form.put("customParams", parameter.getCustomParams());
        clientProxy.addAction("showForm", form);
        if (FormMetadataCache.getDefinition(parameter.getFormId()) != null) {
            open(parameter);
        }
    }

    /** Closes the page; the parent's close callback gets what the page returned. */
    @Override
    public void close() {
        Map<String, Object> closed = new LinkedHashMap<>();
        closed.put("pageId", getPageId());
        closed.put("returnData", returnData);
        clientProxy.addAction("close", closed);
        PAGES.remove(getPageId());
        CloseCallBack callBack = showParameter.getCloseCallBack();
        FormView parent = (FormView) getParentView();
        if (callBack == null || parent == null) {
            return;
        }
        // the callback is a request on the parent page: its controls and plug-ins are built anew
        parent.startRequest();
        ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
        if (callBack.getControlKey() != null) {
            Control control = parent.getControl(callBack.getControlKey());
            if (control instanceof ICloseCallBack) {
                ((ICloseCallBack) control).closedCallBack(event);
                return;
            }
        }
        for (IFormPlugin plugIn : parent.pluginProxy.getPlugIns()) {
            if (plugIn.getClass().getName().equals(callBack.getClassName())) {
                plugIn.closedCallBack(event);
                return;
            }
        }
        if (callBack.getPlugin() instanceof IFormPlugin) {
            ((IFormPlugin) callBack.getPlugin()).closedCallBack(event);
            return;
        }
        Object target = TypesContainer.createInstance(callBack.getClassName());
        if (target instanceof ICloseCallBack) {
            ((ICloseCallBack) target).closedCallBack(event);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void sendFormAction(IFormView view) {
        clientProxy.addAction("sendFormAction", view.getPageId());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            clientProxy.invokeControlMethod(key, "setVisible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            clientProxy.invokeControlMethod(key, "setEnable", enable);
        }
    }

    @Override
    public void showTipNotification(String message) {
        clientProxy.addAction("showTipNotification", message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        clientProxy.addAction("showErrorNotification", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        clientProxy.addAction("showSuccessNotification", message);
    }

    @Override
    public void showErrMessage(String errorCode, String message) {
        clientProxy.addAction("showErrMessage", Arrays.asList(errorCode, message));
    }

    @Override
    public void showMessage(String message) {
        clientProxy.addAction("showMessage", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        this.confirmCallBack = listener;
        clientProxy.addAction("showConfirm", Arrays.asList(message, options, listener == null ? null : listener.getCallBackId()));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        this.confirmCallBack = listener;
        clientProxy.addAction("showConfirm", Arrays.asList(message, detail, options, confirmType,
                listener == null ? null : listener.getCallBackId(), btnNameMaps));
    }

    /** The answer to the confirm box shown last, as the client sends it: the plug-in (or control) that asked is told. */
    public void confirm(kd.bos.form.MessageBoxResult result) {
        ConfirmCallBackListener answered = confirmCallBack;
        if (answered == null) {
            throw new IllegalStateException("no confirm box is open");
        }
        confirmCallBack = null; // an answered box is closed; its callback may show the next one
        kd.bos.form.events.MessageBoxClosedEvent event = new kd.bos.form.events.MessageBoxClosedEvent(this, answered.getCallBackId(), result);
        Object target = answered.getPlugin();
        if (target instanceof Control && getControl(((Control) target).getKey()) instanceof kd.bos.form.IConfirmCallBack) {
            ((kd.bos.form.IConfirmCallBack) getControl(((Control) target).getKey())).confirmCallBack(event);
            return;
        }
        for (IFormPlugin plugIn : pluginProxy.getPlugIns()) {
            if (target != null && plugIn.getClass() == target.getClass()) {
                plugIn.confirmCallBack(event);
            }
        }
    }

    /** Runs the operation on the page's data entity through the operation service. */
    @Override
    public void invokeOperation(String operationKey) {
        kd.bos.dataentity.entity.DynamicObject dataEntity = model.getDataEntity();
        kd.bos.service.operation.OperationService service = ServiceFactory.getService("OperationService");
        service.invokeOperation(operationKey, dataEntity == null ? new kd.bos.dataentity.entity.DynamicObject[0]
                : new kd.bos.dataentity.entity.DynamicObject[] {dataEntity}, kd.bos.dataentity.OperateOption.create());
    }

    /** A successful operation shows its message (if any) as a success, a failed one as an error. */
    @Override
    public void showOperationResult(OperationResult result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                showSuccessNotification(result.getMessage());
            }
        } else {
            showErrorNotification(result.getMessage() != null ? result.getMessage() : "operation failed");
        }
    }

    @Override
    public void cacheFormShowParameter() {
    }
}
