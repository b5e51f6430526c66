// Stand-in for the platform's form engine and scheduler: the start of the project. It reads a
// scenario file (see README.md), boots the stand-in database and metadata from it, runs its steps
// and prints one JSON line per step.
package kd.bos.mvc;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.CloudInfo;
import kd.bos.entity.CloudMetadataCache;
import kd.bos.entity.NodeInfo;
import kd.bos.entity.tree.TreeNode;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.Task;

public class FormHost {

    private final PrintStream out;
    private final Map<String, RequestContext> sessions = new HashMap<>();
    private final List<StringBuilder> messages = new ArrayList<>();
    private String currentPage;
    private final Map<String, String> pageNames = new HashMap<>();

    public FormHost(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) {
        JSONObject scenario;
        try {
            scenario = JSON.parseObject(new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (Exception e) {
            System.err.println("cannot read the scenario: " + e);
            System.exit(2);
            return;
        }
        new FormHost(System.out).run(scenario);
        System.exit(0);
    }

    /** Boots the stand-in platform from the scenario, then runs its steps. */
    public void run(JSONObject scenario) {
        reset();
        JSONObject user = scenario.getJSONObject("user");
        if (user != null) {
            login(user);
        }
        for (Object sql : array(scenario, "sql")) {
            DB.execute(DBRoute.meta, (String) sql);
        }
        EntityDefinitions.load(scenario.getJSONArray("entities"));
        JSONObject parameters = scenario.getJSONObject("parameters");
        if (parameters != null) {
            SystemParameters.getValues().putAll(parameters);
        }
        JSONObject settings = scenario.getJSONObject("settings");
        if (settings != null) {
            settings.forEach((key, value) -> System.setProperty(key, String.valueOf(value)));
        }
        JSONObject files = scenario.getJSONObject("files");
        if (files != null) {
            for (Map.Entry<String, Object> file : files.entrySet()) {
                writeFile(file.getKey(), String.valueOf(file.getValue()));
            }
        }
        for (Object cloud : array(scenario, "clouds")) {
            CloudMetadataCache.register(((JSONObject) cloud).toJavaObject(CloudInfo.class));
        }
        for (Object app : array(scenario, "apps")) {
            AppMetadataCache.register(((JSONObject) app).toJavaObject(AppInfo.class));
        }
        for (Object menu : array(scenario, "menus")) {
            AppMetadataCache.register(((JSONObject) menu).toJavaObject(AppMenuInfo.class));
        }
        for (Object form : array(scenario, "forms")) {
            FormMetadataCache.register((JSONObject) form);
        }
        if (scenario.containsKey("functionTypes")) {
            FunctionTypes.setDefault(scenario.getString("functionTypes"));
        }
        JSONArray steps = array(scenario, "steps");
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            JSONObject line = new JSONObject(true);
            line.put("step", i + 1);
            line.putAll(step);
            try {
                messages.clear();
                line.put("result", runStep(step));
                if (!messages.isEmpty()) {
                    line.put("messages", messages.stream().map(StringBuilder::toString).collect(Collectors.toList()));
                }
                line.put("actions", ClientViewProxy.drainActions());
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                if (Boolean.getBoolean("bos.log.debug")) {
                    cause.printStackTrace();
                }
                line.put("actions", ClientViewProxy.drainActions());
                line.put("error", String.valueOf(cause.getMessage() != null ? cause.getMessage() : cause));
            }
            out.println(JSON.toJSONString(line, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat,
                    SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteNonStringKeyAsString));
        }
    }

    private Object runStep(JSONObject step) throws Exception {
        if (step.containsKey("open")) {
            FormView view = open(step);
            if (step.containsKey("name")) {
                pageNames.put(step.getString("name"), view.getPageId());
            }
            return view.getPageId();
        } else if (step.containsKey("control")) {
            FormView view = page(step.getString("page"));
            // each request's controls and plug-ins are built anew, as the engine does; their state lives in the page cache
            view.startRequest();
            Control control = view.getControl(step.getString("control"));
            if (control == null) {
                throw new IllegalArgumentException("no control " + step.getString("control") + " on " + view.getFormShowParameter().getFormId());
            }
            // "with" calls run on the control first in the same request, as a plug-in's code does
            for (Object with : array(step, "with")) {
                JSONObject before = (JSONObject) with;
                invoke(control, find(control.getClass(), before.getString("method"), array(before, "args")), array(before, "args"));
            }
            Object result = invoke(control, find(control.getClass(), step.getString("method"), array(step, "args")), array(step, "args"));
            view.endRequest();
            return result;
        } else if (step.containsKey("user")) {
            JSONObject user = step.getJSONObject("user");
            login(user);
            return RequestContext.get().getGlobalSessionId();
        } else if (step.containsKey("pageCache")) {
            JSONObject put = step.getJSONObject("put");
            if (put != null) {
                put.forEach((key, value) -> page(step.getString("pageCache")).getPageCache().put(key, String.valueOf(value)));
            }
            return page(step.getString("pageCache")).getPageCache().getAll();
        } else if (step.containsKey("plugin")) {
            FormView view = page(step.getString("page"));
            view.startRequest();
            for (IFormPlugin plugin : view.getService(FormViewPluginProxy.class).getPlugIns()) {
                if (plugin.getClass().getName().equals(step.getString("plugin"))) {
                    return invoke(plugin, find(plugin.getClass(), step.getString("method"), array(step, "args")), array(step, "args"));
                }
            }
            throw new IllegalArgumentException("no plug-in " + step.getString("plugin") + " on " + view.getFormShowParameter().getFormId());
        } else if (step.containsKey("close")) {
            FormView view = page(step.getString("close"));
            Object data = step.get("returnData");
            if (step.containsKey("returnType")) {
                data = TypeUtils.cast(data, Class.forName(step.getString("returnType")), com.alibaba.fastjson.parser.ParserConfig.getGlobalInstance());
            }
            view.returnDataToParent(data);
            view.close();
            return null;
        } else if (step.containsKey("confirm")) {
            FormView view = page(step.getString("page"));
            view.startRequest();
            view.confirm(kd.bos.form.MessageBoxResult.valueOf(step.getString("confirm")));
            return null;
        } else if (step.containsKey("call")) {
            return call(step);
        } else if (step.containsKey("task")) {
            Task task = (Task) Class.forName(step.getString("task")).newInstance();
            task.setTaskId(step.getString("task"));
            task.execute(RequestContext.get(), step.getJSONObject("params"));
            return null;
        } else if (step.containsKey("sql")) {
            String sql = step.getString("sql");
            if (sql.trim().toLowerCase().startsWith("select")) {
                return DB.query(DBRoute.meta, sql, null, DB::readRows);
            }
            return DB.execute(DBRoute.meta, sql);
        } else if (step.containsKey("files")) {
            File folder = FileServiceFactory.getFile(step.getString("files"));
            try (Stream<java.nio.file.Path> paths = folder.exists() ? Files.walk(folder.toPath()) : Stream.empty()) {
                return paths.filter(Files::isRegularFile).map(p -> folder.toPath().relativize(p).toString()).sorted().collect(Collectors.toList());
            }
        }
        throw new IllegalArgumentException("unknown step kind: " + step.keySet());
    }

    /**
     * Opens a form as the engine does ("name" names the page for later steps): a list form (one with a
     * "billFormId") lists that bill form, "filter" ([[field, compare, value], ...]) the conditions it is
     * opened with, "pageMode" its pager ("Default", "Simplest"); "pkId" opens one bill, "params" are its custom parameters,
     * "parent" (a page id or form id of an open page) shows it from that page, with "callBack"
     * ({"actionId": ...}) telling the parent's plug-ins when it closes.
     */
    private FormView open(JSONObject step) {
        String formId = step.getString("open");
        FormShowParameter parameter = new FormShowParameter();
        JSONObject definition = FormMetadataCache.getDefinition(formId);
        if (definition != null && definition.containsKey("billFormId")) {
            ListShowParameter listParameter = definition.getBooleanValue("mobile") ? new kd.bos.list.MobileListShowParameter() : new ListShowParameter();
            listParameter.setBillFormId(definition.getString("billFormId"));
            if (step.containsKey("pageMode")) {
                listParameter.setPageMode(step.getString("pageMode"));
            }
            parameter = listParameter;
        } else if (step.containsKey("pkId")) {
            BillShowParameter billParameter = new BillShowParameter();
            billParameter.setPkId(step.get("pkId"));
            parameter = billParameter;
        }
        parameter.setFormId(formId);
        JSONObject params = step.getJSONObject("params");
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        for (Object condition : array(step, "filter")) {
            JSONArray c = (JSONArray) condition;
            ((ListShowParameter) parameter).getListFilterParameter().getQFilters().add(new QFilter(c.getString(0), c.getString(1), c.get(2)));
        }
        if (step.containsKey("parent")) {
            FormView parent = page(step.getString("parent"));
            JSONObject callBack = step.getJSONObject("callBack");
            if (callBack != null) {
                parameter.setCloseCallBack(new CloseCallBack(parent.getFormShowParameter().getFormConfig().getPlugins().get(0), callBack.getString("actionId")));
            }
            parent.showForm(parameter);
            return FormView.getPages().get(parameter.getPageId());
        }
        return FormView.open(parameter);
    }

    /**
     * An open page by the name its "open" step gave, page id or form id (the last opened of that
     * form); the last opened page when null.
     */
    private FormView page(String name) {
        if (pageNames.containsKey(name)) {
            name = pageNames.get(name);
        }
        FormView found = null;
        for (FormView view : FormView.getPages().values()) {
            if (name == null || name.equals(view.getPageId()) || name.equals(view.getFormShowParameter().getFormId())) {
                found = view;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no open page " + name);
        }
        return found;
    }

    /** "Class#method": a static method, or an instance method on a new instance ("with" calls run on it first). */
    private Object call(JSONObject step) throws Exception {
        String[] target = step.getString("call").split("#");
        Class<?> type = Class.forName(target[0]);
        Object instance = null;
        Method method = find(type, target[1], array(step, "args"));
        if (!Modifier.isStatic(method.getModifiers())) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
            for (Object with : array(step, "with")) {
                JSONObject before = (JSONObject) with;
                invoke(instance, find(type, before.getString("method"), array(before, "args")), array(before, "args"));
            }
        }
        currentPage = step.getString("page");
        return invoke(instance, method, array(step, "args"));
    }

    private Object invoke(Object instance, Method method, JSONArray args) throws Exception {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), method.getParameterTypes()[i]);
        }
        method.setAccessible(true);
        return method.invoke(instance, values);
    }

    /** The method of that name whose parameters can take these JSON arguments. */
    private static Method find(Class<?> type, String name, JSONArray args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.size() && !method.isBridge() && fits(method, args)) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + args.size() + " arguments on " + type.getName());
    }

    private static boolean fits(Method method, JSONArray args) {
        for (int i = 0; i < args.size(); i++) {
            if (!fits(args.get(i), method.getParameterTypes()[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean fits(Object arg, Class<?> param) {
        if (arg == null) {
            return !param.isPrimitive();
        } else if (arg instanceof String) {
            return ((String) arg).startsWith("$") || param == String.class || param == StringBuilder.class || param.isEnum() || param == Object.class;
        } else if (arg instanceof Number) {
            return param.isPrimitive() && param != boolean.class || Number.class.isAssignableFrom(param) || param == Object.class || param == String.class;
        } else if (arg instanceof Boolean) {
            return param == boolean.class || param == Boolean.class || param == Object.class;
        }
        return !param.isPrimitive() && param != String.class;
    }

    /**
     * A JSON value as the parameter's type; "$view" is the view of the step's "page" (else of the page
     * opened last), "$proxy" its
     * client proxy, "$controls" its controls, "$control:key" its control of that key, "$entityType" its model's entity; a StringBuilder (a
     * message the method writes) is shown in the line's "messages"; "$treeNodeCallback" is a
     * tree-node callback such as a plug-in gives.
     */
    private Object convert(Object value, Class<?> type) {
        if ("$view".equals(value)) {
            return page(currentPage);
        } else if ("$proxy".equals(value)) {
            return page(currentPage).getService(IClientViewProxy.class);
        } else if ("$controls".equals(value)) {
            return ((Container) page(currentPage).getRootControl()).getItems();
        } else if ("$entityType".equals(value)) {
            return page(currentPage).getModel().getDataEntityType();
        } else if (value instanceof String && ((String) value).startsWith("$control:")) {
            return page(currentPage).getControl(((String) value).substring("$control:".length()));
        } else if (type == StringBuilder.class) {
            StringBuilder message = new StringBuilder(value == null ? "" : value.toString());
            messages.add(message);
            return message;
        }
        if ("$treeNodeCallback".equals(value) && type == BiFunction.class) {
            BiFunction<String, NodeInfo, TreeNode> callback = (parentId, info) -> info == null
                    ? new TreeNode("", parentId, "callback root", "root")
                    : new TreeNode(parentId, info.getId(), info.getNodeType() + ": " + info.getName().getLocaleValue(), info.getNodeType());
            return callback;
        }
        return TypeUtils.cast(value, type, com.alibaba.fastjson.parser.ParserConfig.getGlobalInstance());
    }

    private static JSONArray array(JSONObject object, String key) {
        JSONArray array = object.getJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    private static void writeFile(String path, String content) {
        try {
            File file = FileServiceFactory.getFile(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The request context of a user's login: {"id", "name", "openId", "client" ("web"), "session" (a
     * name; the same name comes back to the same login, default the user id)}.
     */
    private void login(JSONObject user) {
        String session = user.containsKey("session") ? user.getString("session") : user.getString("id");
        RequestContext context = sessions.computeIfAbsent(session, k -> new RequestContext());
        context.setCurrUserId(user.getLongValue("id"));
        context.setUserName(user.getString("name"));
        if (user.containsKey("client")) {
            context.setClient(user.getString("client"));
        }
        context.setUserOpenId(user.getString("openId"));
        RequestContext.set(context);
    }

    /** A new run starts on an empty database and metadata. */
    private static void reset() {
        DB.execute(DBRoute.meta, "drop all objects");
        CloudMetadataCache.getAllCloudInfo().clear();
        AppMetadataCache.getAllAppInfo().clear();
        AppMetadataCache.getAllAppMenus().clear();
        FormMetadataCache.getForms().clear();
        SystemParameters.getValues().clear();
        DataMutex.clear();
        kd.bos.mvc.user.UserServiceImpl.clear();
        kd.bos.orm.sequence.SequenceReader.reset();
        ThreadCache.clear();
        kd.bos.userconfig.UserConfigLocalCache.clear();
        kd.bos.userconfig.GridConfigDAO.clear();
        FormView.getPages().clear();
        ClientViewProxy.drainActions();
        RequestContext.set(new RequestContext());
    }
}
