/*
 * Implements a function picker dialog: it builds a tree of visible function groups and their
 * functions, and shows the chosen function's signature, description and optional parameter
 * sub-form inside a container. Selection state lives in the page cache under the selected function
 * name, the child page id and the serialized flat function list, so it survives across requests.
 * On OK, the plugin dispatches a customEvent back to its own page through DispatchService. That
 * handler asks the child plugin's IFuncParamEditor to validate and build a setting, and passes the
 * result through AppCache. The setting, or the function's def template when there is none, is
 * returned to the parent form. Search walks the flat list case-insensitively to suggest ids and
 * names and to focus the next match.
 */
package kd.bos.form.func;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.function.FunctionGroup;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

public class FunctionSettingPlug extends AbstractFormPlugin implements TreeNodeClickListener, SearchEnterListener {
    private final static String Key_TreeViewFuncs = "tvfunctions";//工具栏控件，函数树
    private final static String Key_FSParameter = "fs_parameter";//容器，下面子页面用参数设置
    private final static String Key_LableFuncName = "lblfuncname";//工具栏，函数名称
    private final static String Key_LableFuncDesc = "lblfuncdesc";//工具栏，函数描述
    private final static String Key_LableReturnType = "lblreturntype";//工具栏，函数返回值类型
    private final static String Key_LableFuncParam = "lblfuncparam";//工具栏，参数标题
    private final static String Key_TxtFuncDesc = "funcdesc";//工具栏，函数描述文本字段

    private final static String Key_btnOK = "btnok";//确定按钮
    private final static String Key_SearchFunc = "searchfunc";

    /**
     * Tree node id prefixes: group nodes are "grup." plus the group id and function nodes are
     * "func." plus the function id, so a click handler can tell the two apart by prefix alone.
     */
    private final static String Pre_GroupNode = "grup.";
    private final static String Pre_FuncNode = "func.";
    /**
     * Page cache keys shared by the handlers: the open parameter sub-form's page id, the selected
     * function id, and the JSON of the flat function node list.
     */
    private final static String CacheKey_ChildPageId = "childpageid";
    private final static String CacheKey_FuncName = "funcname";
    private final static String CacheKey_FuncList = "funclist";
    private final static String BOS_FORM_METADATA = "bos-form-metadata";
    /**
     * Used both as the custom event name and as the prefix of the AppCache key that carries the
     * child editor's reply.
     */
    private final static String APPCACHE_PARAMSETTING = "bos_function_paramsetting";
    /**
     * Per-instance copy of the flat function list; it is filled lazily from the page cache by
     * getFuncList, because setFuncList writes only to the cache.
     */
    private List<TreeNode> funcList;

    @Override
    public void initialize() {
        super.initialize();
        // Registers the OK button, the tree and the optional search box; a form without the search
        // control still works, only search is unavailable.
        this.addClickListeners(new String[]{Key_btnOK});
        TreeView tv = this.getView().getControl(Key_TreeViewFuncs);
        tv.addTreeNodeClickListener(this);
        Search searchFunc = this.getView().getControl(Key_SearchFunc);
        if (searchFunc != null) {
            searchFunc.addEnterListener(this);
        }
    }

    //--------- 界面初始化

    @Override
    public void afterCreateNewData(EventObject e) {
        // The tree is built only when new data is created; later requests rely on the client-side
        // tree and the cached function list.
        this.initFuncsTree();
    }

    @Override
    public void afterBindData(EventObject e) {
        // Resets the info labels to a "choose a function" prompt with empty description, return
        // type and parameter title until a function is clicked.
        super.afterBindData(e);
        ((Label) this.getView().getControl(Key_LableFuncName)).setText(ResManager.loadKDString("请选择函数", "FunctionSettingPlug_0", BOS_FORM_METADATA));
        ((Label) this.getView().getControl(Key_LableFuncDesc)).setText("");
        ((Label) this.getView().getControl(Key_LableReturnType)).setText("");
        ((Label) this.getView().getControl(Key_LableFuncParam)).setText("");
    }

    //--------- 界面事件处理
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        if (StringUtils.equalsIgnoreCase(Key_btnOK, source.getKey())) {
            this.returnDataToParent();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Group and root clicks are ignored; for "func.SUM" the function id becomes "SUM".
        String nodeId = String.valueOf(evt.getNodeId());
        if (!nodeId.startsWith(Pre_FuncNode)) {
            return;
        }
        String funcName = nodeId.substring(Pre_FuncNode.length());
        // Clicking the already selected function does nothing, so its open parameter sub-form and
        // entered values are not thrown away.
        if (StringUtils.equals(funcName, this.getPageCache().get(CacheKey_FuncName))) {
            return;
        }
        this.showFuncParameterPage(funcName);
    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent evt) {
    }

    /**
     * 自定义事件回调方法
     *
     * @param e 事件参数
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // Reached through fireCustomEvent, which invokes customEvent on this page with the child
        // page id as the event argument.
        if (StringUtils.equals(e.getEventName(), APPCACHE_PARAMSETTING)) {
            IFuncParamEditor paramEditor = null;
            //--- 从子界面插件中获取接口类 IFuncParamEditor的实例 ---//
            String childPageId = e.getEventArgs();
            IFormView childView = null;
            if (StringUtils.isNotBlank(childPageId)) {
                childView = this.getView().getView(childPageId);
                if (childView != null) {
                    FormViewPluginProxy plugInProxy = childView.getService(FormViewPluginProxy.class);
                    if (plugInProxy != null) {
                        // The first plugin on the child view that implements IFuncParamEditor is
                        // used; without one, nothing is written and the caller falls back to the
                        // template.
                        for (IFormPlugin plugin : plugInProxy.getPlugIns()) {
                            if (plugin instanceof IFuncParamEditor) {
                                paramEditor = (IFuncParamEditor) plugin;
                                break;
                            }
                        }
                    }
                }
            }
            if (paramEditor != null) {
                Map<String, Object> result = new HashMap<>(3);
                StringBuilder sBuilder = new StringBuilder();
                // A failed check stores only "msg" with the text the editor appended to sBuilder;
                // a passing check stores only "setting".
                if (!paramEditor.checkSetting(sBuilder)) {
                    //检查不通过
                    result.put("msg", sBuilder.toString());
                } else {
                    result.put("setting", paramEditor.getSetting());
                }
                // The reply is stored in the shared "bos" AppCache as JSON, keyed per child page,
                // so returnDataToParent can read it after the dispatch returns.
                AppCache.get("bos").put(buildAppCacheKey_Param(childPageId), SerializationUtils.toJsonString(result));
            }
        }
    }

    private String buildAppCacheKey_Param(String childPageId) {
        return APPCACHE_PARAMSETTING + "." + childPageId;
    }

    /**
     * Builds a single-action batch, [{methodName: customEvent, args: ["", event name,
     * childPageId]}], and sends it to FormService.batchInvokeAction on the child's service app,
     * targeting this page's id. It does nothing if the child view is already gone.
     */
    private void fireCustomEvent(String childPageId) {
        //customevent(string eventName , string eventArgs)
        IFormView childView = getView().getViewNoPlugin(childPageId);
        if (childView == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>(3);
        params.put("methodName", "customEvent");
        List<Object> args = new ArrayList<>(3);
        args.add("");
        args.add(APPCACHE_PARAMSETTING);// EventName
        args.add(childPageId);// EventArgs 是参数页面的PageId
        params.put("args", args);

        List<Map<String, Object>> paramsList = new ArrayList<>(1);
        paramsList.add(params);
        String paramsStr = SerializationUtils.toJsonString(paramsList);

        // The service app is resolved from the child form's show parameter so that the dispatch
        // reaches the app that hosts the form.
        String serviceAppId = ServiceLookup.getServiceAppId(childView.getFormShowParameter().getServiceAppId());
        DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
        service.invoke("kd.bos.service.ServiceFactory", "FormService", "batchInvokeAction", new Object[]{this.getView().getPageId(), paramsStr});
    }

    /**
     * Order matters: require a selection, then let the child editor validate, then fall back to
     * the template, and only then return and close.
     */
    private void returnDataToParent() {
        //--- 1. 查找选择的函数，读取模板字符串
        String funcName = (String) this.getPageCache().get(CacheKey_FuncName);
        if (StringUtils.isBlank(funcName)) {
            //未选择函数
            this.getView().showTipNotification(ResManager.loadKDString("请选择函数!", "FunctionSettingPlug_1", BOS_FORM_METADATA));
            return;
        }
        String funcSetting = "";//返回给客户端保存的设置字符串
        String childPageId = this.getPageCache().get(CacheKey_ChildPageId);
        // With no parameter sub-form (a function with no setting form), this block is skipped and
        // the def template is returned.
        if (StringUtils.isNotBlank(childPageId)) {
            //1.在函数参数子界面，发送事件APPCACHE_PARAMSETTING，让参数子界面保存设置，保存到AppCache中
            this.fireCustomEvent(childPageId);
            String cacheKey = this.buildAppCacheKey_Param(childPageId);
            IAppCache appCache = AppCache.get("bos");
            String customEventResultStr = appCache.get(cacheKey, String.class);
            appCache.remove(cacheKey);
            if (StringUtils.isNotBlank(customEventResultStr)) {
                Map<String, String> customEventResult = (Map<String, String>) SerializationUtils.fromJsonString(customEventResultStr, Map.class);
                String msg = customEventResult.get("msg");
                // A validation message keeps the dialog open and shows the message; nothing is
                // returned to the parent.
                if (StringUtils.isNotBlank(msg)) {
                    this.getView().showTipNotification(msg);
                    return;
                }
                String setting = (customEventResult.get("setting"));
                if (StringUtils.isNotBlank(setting)) {
                    funcSetting = setting;
                }
            }
        }
        // Reached when there is no child page, no reply, or a blank setting; the selected
        // function's def is used, or an empty string if the id is not found.
        if (StringUtils.isBlank(funcSetting)) {
            FunctionTypes functionTypes = this.getFunctionTypes();
            FunctionType functionType = null;
            for (FunctionType item : functionTypes.getFunctionTypes()) {
                if (StringUtils.equals(funcName, item.getId())) {
                    functionType = item;
                    break;
                }
            }
            if (functionType != null) {
                funcSetting = functionType.getDef();//模板字符串
            }
        }

        //--- 2. 将函数设置回写给父页面
        this.getView().returnDataToParent(funcSetting);
        this.getView().close();
    }

    //页面初始化，加载函数，填充树
    private void initFuncsTree() {
        // The root node is added but hidden, so the groups appear as top-level entries.
        String rootId = "root";
        TreeNode root = new TreeNode();
        root.setId(rootId);
        root.setText(ResManager.loadKDString("全部函数 ", "FunctionSettingPlug_2", BOS_FORM_METADATA));
        root.setChildren(new ArrayList<>());
        root.setIsOpened(true);

        Map<String, TreeNode> funcGroups = new LinkedHashMap<>(16);
        FunctionTypes functionTypes = getFunctionTypes();
        // Groups and functions are sorted by seq in place. With group seqs B=1 and A=2, B's node
        // is inserted first and the LinkedHashMap keeps that order in the tree and in the flat
        // list.
        functionTypes.getFunctionGroups().sort((o1, o2) -> o1.getSeq() - o2.getSeq());
        for (FunctionGroup funcGroup : functionTypes.getFunctionGroups()) {
            if (!funcGroup.isVisible()) {
                continue;
            }
            TreeNode groupNode = new TreeNode();
            groupNode.setId(Pre_GroupNode + funcGroup.getId());
            groupNode.setText(funcGroup.getName().toString());
            groupNode.setIsOpened(true);
            groupNode.setChildren(new ArrayList<>());
            groupNode.setParentid(rootId);
            funcGroups.put(funcGroup.getId(), groupNode);
        }
        functionTypes.getFunctionTypes().sort((o1, o2) -> o1.getSeq() - o2.getSeq());
        for (FunctionType funcType : functionTypes.getFunctionTypes()) {
            // Functions with a blank group or a hidden or unknown group are left out of the tree
            // and out of search.
            if (StringUtils.isBlank(funcType.getGroupId()) || !funcGroups.containsKey(funcType.getGroupId())) {
                continue;
            }
            TreeNode node = new TreeNode();
            node.setId(Pre_FuncNode + funcType.getId());
            node.setText(funcType.getName().toString());
            node.setParentid(Pre_GroupNode + funcType.getGroupId());
            funcGroups.get(funcType.getGroupId()).addChild(node);
        }
        List<TreeNode> funcList = new ArrayList<>(16);
        for (Map.Entry<String, TreeNode> groupNode : funcGroups.entrySet()) {
            // Empty groups are dropped. The flat list holds the function nodes group by group in
            // seq order, which is the order search walks.
            if (groupNode.getValue().getChildren().size() > 0) {
                root.addChild(groupNode.getValue());
                funcList.addAll(groupNode.getValue().getChildren());
            }
        }

        TreeView tree = (TreeView) this.getView().getControl(Key_TreeViewFuncs);
        tree.addNode(root);
        tree.setRootVisible(false);

        this.setFuncList(funcList);
    }

    private void showFuncParameterPage(String funcName) {
        String childPageId = this.getPageCache().get(CacheKey_ChildPageId);
        if (StringUtils.isNotBlank(childPageId)) {
            //关闭原来的子Form
            IFormView childView = this.getView().getViewNoPlugin(childPageId);
            if (childView != null) {
                childView.close();
                this.getView().sendFormAction(childView);
            }
            this.getPageCache().remove(CacheKey_ChildPageId);
        }
        //更新工具栏中显示的函数信息
        FunctionTypes functionTypes = this.getFunctionTypes();
        FunctionType functionType = null;
        for (FunctionType item : functionTypes.getFunctionTypes()) {
            if (StringUtils.equals(funcName, item.getId())) {
                functionType = item;
                break;
            }
        }
        // An unknown function id leaves the labels unchanged, but the id is still stored as the
        // selection below.
        if (functionType != null) {
            ((Label) this.getView().getControl(Key_LableFuncName)).setText(functionType.getDef());
            ((Label) this.getView().getControl(Key_LableFuncDesc)).setText(functionType.getDesc().getLocaleValue());

            //------ 有函数描述文本字段时，隐藏描述标签，改在文本字段中显示描述
            if (this.getModel().getProperty(Key_TxtFuncDesc) != null) {
                this.getView().setVisible(false, Key_LableFuncDesc);
                this.getModel().setValue(Key_TxtFuncDesc, addNewLine(functionType.getDesc().getLocaleValue()));
            }

            ((Label) this.getView().getControl(Key_LableReturnType)).setText(String.format(ResManager.loadKDString("返回值：%s", "FunctionSettingPlug_3", BOS_FORM_METADATA), functionType.getReturnType()));
            // A blank settingFormId means the function takes no parameters, so only the "none"
            // caption is shown and no child page id is stored.
            if (StringUtils.isBlank(functionType.getSettingFormId())) {
                ((Label) this.getView().getControl(Key_LableFuncParam)).setText(ResManager.loadKDString("函数参数：无", "FunctionSettingPlug_4", BOS_FORM_METADATA));
            } else {
                //1.在容器页面上显示子Form，参数设置界面
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(functionType.getSettingFormId());//设置要打开的Form的Key
                showParameter.setShowTitle(false);
                showParameter.getOpenStyle().setShowType(ShowType.InContainer);
                showParameter.getOpenStyle().setTargetKey(Key_FSParameter);//容器的ID
                StyleCss css = new StyleCss();
                //设置子页面的大小
                css.setWidth("450");
                css.setHeight("210");
                showParameter.getOpenStyle().setInlineStyleCss(css);

                // The sub-form receives the function id and, unchanged, the entityItems and
                // entitynumber parameters this dialog was opened with.
                showParameter.getCustomParams().put("funcid", funcName);
                showParameter.setCustomParam("entityItems", this.getView().getFormShowParameter().getCustomParam("entityItems"));//模型的字段数据
                showParameter.setCustomParam("entitynumber", this.getView().getFormShowParameter().getCustomParam("entitynumber"));//模型的编号
                this.getView().showForm(showParameter);
                // The page id is recorded after showForm so that OK and the next selection can
                // find, query or close this sub-form.
                this.getPageCache().put(CacheKey_ChildPageId, showParameter.getPageId());//在本界面中记录子界面的PageId
                ((Label) this.getView().getControl(Key_LableFuncParam)).setText(ResManager.loadKDString("函数参数：", "FunctionSettingPlug_5", BOS_FORM_METADATA));
            }
        }
        this.getPageCache().put(CacheKey_FuncName, funcName);
    }

    /**
     * Splits on the two-character text backslash-n, not on real newlines, and rejoins with real
     * newlines. Example: "a\nb\n" in source text gives "a" and "b" on two lines; a blank last
     * segment is dropped. A sequence at position 0 gives an empty first line.
     */
    private String addNewLine(String desc) {
        List<String> descLines = new ArrayList<>(10);
        String temp = desc;
        int index = temp.indexOf("\\n");
        while (index >= 0) {
            descLines.add(temp.substring(0, index));
            // When the sequence ends the string, the remainder is set to empty, so the loop stops
            // and no blank last line is added.
            if (index < temp.length() - 2) {
                temp = temp.substring(index + 2);//跳过"\n"这两个字符
            } else {
                temp = "";
            }
            index = temp.indexOf("\\n");
        }
        if (StringUtils.isNotBlank(temp)) {
            descLines.add(temp);
        }
        return StringUtils.join(descLines.toArray(), '\n');
    }

    private FunctionTypes getFunctionTypes() {
        // A non-blank "functiontypes" custom parameter from the opener selects that set of
        // functions; otherwise the default set from FunctionTypes.get() is used.
        String xmlFuncs = (String) this.getView().getFormShowParameter().getCustomParam("functiontypes");
        if (StringUtils.isNotBlank(xmlFuncs)) {
            FunctionTypes functionTypes = FunctionTypes.get(xmlFuncs);
            return functionTypes;
        } else {
            return FunctionTypes.get();
        }
    }

    private List<TreeNode> getFuncList() {
        if (this.funcList != null) {
            return this.funcList;
        }
        String strFuncList = this.getPageCache().get(CacheKey_FuncList);
        // Before initFuncsTree has cached a list, an empty list is returned and not stored, so a
        // later call reads the cache again.
        if (StringUtils.isBlank(strFuncList)) {
            return new ArrayList<>(0);
        }
        this.funcList = SerializationUtils.fromJsonStringToList(strFuncList, TreeNode.class);
        return this.funcList;
    }

    private void setFuncList(List<TreeNode> funcList) {
        String strFuncList = SerializationUtils.toJsonString(funcList);
        this.getPageCache().put(CacheKey_FuncList, strFuncList);
    }

    // ---- 搜索事件

    @Override
    public List<String> getSearchList(SearchEnterEvent e) {
        Search search = (Search) e.getSource();
        // Suggestions are given only for non-blank text; null means no list in both cases.
        if (StringUtils.equals(Key_SearchFunc, search.getKey())) {
            String searchText = e.getText();
            if (StringUtils.isNotBlank(searchText)) {
                return this.doSearchList(searchText);
            }
            return null;
        }
        return null;
    }

    @Override
    public void search(SearchEnterEvent e) {
        Search search = (Search) e.getSource();
        if (StringUtils.equals(Key_SearchFunc, search.getKey())) {
            String searchText = e.getText();
            this.doSearch(searchText);
        }
    }

    /**
     * Matching ids are listed first, then matching display names. A function matching on both
     * appears twice, once as its id and once as its name.
     */
    private List<String> doSearchList(String searchText) {
        List<TreeNode> funcList = this.getFuncList();
        List<String> searchList = new ArrayList<>(4);
        for (TreeNode node : funcList) {
            if (this.contains(node.getId().substring(Pre_FuncNode.length()), searchText)) {
                searchList.add(node.getId().substring(Pre_FuncNode.length()));//函数标识
            }
        }
        for (TreeNode node : funcList) {
            if (this.contains(node.getText(), searchText)) {
                searchList.add(node.getText());//函数名称
            }
        }
        return searchList;
    }

    private void doSearch(String searchText) {
        List<TreeNode> funcList = this.getFuncList();
        TreeView treeView = this.getView().getControl(Key_TreeViewFuncs);
        // The search continues after the focused node: a focused function starts right after it; a
        // focused group starts after that group's first function; root or no focus starts at 0.
        String currFunc = treeView.getTreeState().getFocusNodeId();
        int beginIndex = 0;
        if (currFunc != null) {
            if (!StringUtils.equals("root", currFunc)) {
                for (TreeNode node : funcList) {
                    beginIndex++;
                    if (StringUtils.equals(node.getParentid(), currFunc) || StringUtils.equals(node.getId(), currFunc)) {
                        break;
                    }
                }
            } else {
                beginIndex = 0;
            }
        }
        // Scans from beginIndex to the end and then wraps from 0, so repeated searches cycle
        // through the matches. If the focused id is not found, beginIndex equals the list size and
        // only the wrap loop runs.
        for (int i = beginIndex; i < funcList.size(); i++) {
            TreeNode node = funcList.get(i);
            if (this.isSearchNode(node, searchText)) {
                treeView.focusNode(node);
                // Simulating the click routes through treeNodeClick, so the match's labels and
                // parameter sub-form are shown as if the user had clicked it.
                treeView.treeNodeClick(null, node.getId());
                return;
            }
        }
        for (int i = 0; i < beginIndex; i++) {
            TreeNode node = funcList.get(i);
            if (this.isSearchNode(node, searchText)) {
                treeView.focusNode(node);
                treeView.treeNodeClick(null, node.getId());
                return;
            }
        }
    }

    private boolean isSearchNode(TreeNode node, String searchText) {
        // A node matches on its id without the "func." prefix or on its display text; for
        // "func.SUM", the text "su" matches.
        if (this.contains(node.getId().substring(Pre_FuncNode.length()), searchText)) {
            return true;
        }
        if (this.contains(node.getText(), searchText)) {
            return true;
        }
        return false;
    }

    private boolean contains(String str, String find) {
        if (str == null || find == null) {
            return false;
        }
        // Matching is case-insensitive by lower-casing both sides, and a null on either side
        // counts as no match.
        String str_lower = str.toLowerCase();
        String find_lower = find.toLowerCase();
        return str_lower.contains(find_lower);
    }
}
