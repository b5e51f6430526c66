/*
 * Connects a form view that hosts a Qing iframe control with the platform's forms and pickers.
 * getQingURL builds a Qing page URL by adding language, skin and path query parameters. Picker
 * methods such as openRoleForm and openAppMenuForm first store the iframe control key in the page
 * cache under QING_CALLBACK_KEY, then show a modal form whose close callback is
 * QingClosedCallBack. That callback reads the key back, posts the picker's result to the iframe
 * through postMessage, and removes the key, so each picker must be opened before its close is
 * handled. Several operations load helper classes by name at runtime and invoke them reflectively.
 */
package kd.bos.qing.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IFrameMessage;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.bos.util.JSONUtils;

import org.apache.commons.beanutils.MethodUtils;

public class QingFormUtil {
	private static final Log log = LogFactory.getLog(QingFormUtil.class);
	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("qing", new DistributeCacheHAPolicy(true, true));

	/**
	 * Resource project name passed to every ResManager.loadKDString call in this class to resolve
	 * localized messages.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";
	// 应用菜单选择表单标识
	private static final String BOS_DEVP_CHOOSEMENU = "bos_devp_choosemenu";
	// 应用树列表F7标识
	private static final String BOS_DEVP_APPTREELISTF_7 = "bos_devp_apptreelistf7";
	// 角色列表F7标识
	private static final String PERM_ROLE = "perm_role";

	private static final String TITLE = "title";
	private static final String APPNAME = "appname";
	private static final String OPERATION = "operation";
	private static final String LEVEL = "level";
	private static final String APP_ID = "appid";
	private static final String PAGE_ID = "pageId";

	private static final String APP_ID1 = "appId";
	private static final String APP_NUMBER = "appNumber";
	private static final String APP_NAME = "appName";
	/**
	 * Page cache key holding the iframe control key that a picker result must be posted to; the
	 * open methods write it and the close callback reads and removes it. There is one slot per
	 * page, so opening a second picker before the first closes overwrites the target.
	 */
	public static final String QING_CALLBACK_KEY = "qingCallbackKey";
	/**
	 * Locales the Qing page accepts; getLocale maps the request locale onto one of these where it
	 * can.
	 */
	private static final Set<Locale> SUPPORTED = new HashSet<>();

	static {
		SUPPORTED.add(Locale.SIMPLIFIED_CHINESE);
		SUPPORTED.add(Locale.TRADITIONAL_CHINESE);
		SUPPORTED.add(Locale.ENGLISH);
	}

    // 用户列表F7标识
    private static final String BOS_USER = "bos_user";
    public static final String entityID_uitheme = "bas_uitheme";
    public static final String entityID_useruitheme = "bas_useruitheme";

	/**
	 * 获取青流主题,通过反射调用kd.bos.qing.plugin.QingUtil#getQingTheme()
	 * 
	 * @return 主题,默认为ierp青流主题
	 */
	public static String getQingTheme() {
		// Fallback skin, returned when the reflective call fails. If the call succeeds but returns
		// null, getQingURL's appendParamToUrl simply omits the skin parameter.
		String result = "ierp";
		// Any Throwable, including a missing class or method, is only logged, so the URL can still
		// be built.
		try {
			Object qingUtil = Class.forName("kd.bos.qing.plugin.QingUtil").newInstance();
			// A null argument array makes MethodUtils call the no-argument overload.
			result = (String) MethodUtils.invokeMethod(qingUtil, "getQingTheme", null);
		} catch (Throwable e) {
			log.error("getQingTheme error.", e);
		}
		return result;
	}

	/**
	 * 获取当前web应用的url
	 *
	 * @param url
	 *            参数url+主题参数+path参数+language
	 * @return 当前web应用项目路径
	 */
	public static String getQingURL(String url) {
		// The domain context URL is the prefix of every Qing URL; without it no absolute URL can
		// be built, so this throws instead of returning a relative one.
		String sParamPathPrefix = UrlService.getDomainContextUrl();
		if (sParamPathPrefix == null) {
			throw new KDException(BosErrorCode.zookeepConfiguration, ResManager.loadKDString("zk未配置domain.contextUrl",
					"QingFormUtil_0", BOS_FORM_CORE, new Object[0]));
		}

		if (sParamPathPrefix.endsWith("/")) {
			sParamPathPrefix = sParamPathPrefix.substring(0, sParamPathPrefix.lastIndexOf('/'));
		}

		String sUrl = sParamPathPrefix + url;

		sUrl = appendParamToUrl(sUrl, "language", getLocale());
		sUrl = appendParamToUrl(sUrl, "skin", getQingTheme());
		sUrl = appendParamToUrl(sUrl, "path", sParamPathPrefix);
		return sUrl;
	}

	/**
	 * 拼接url参数
	 *
	 * @param sUrl
	 *            待拼接的URL
	 * @param sParamKey
	 *            参数名
	 * @param sParamValue
	 *            参数值
	 * @return 拼接后的url参数
	 */
	public static String appendParamToUrl(String sUrl, String sParamKey, String sParamValue) {
		// A null, empty or whitespace-only value leaves the URL unchanged. The key itself is
		// appended without encoding.
		if (sParamValue != null && !"".equals(sParamValue.trim())) {
			// Uses "?" for the first parameter and "&" once the URL already contains a "?".
			sUrl += sUrl.indexOf("?") < 0 ? "?" : "&";
			sUrl += sParamKey;
			sUrl += "=";

			try {
				sParamValue = URLEncoder.encode(sParamValue, "utf-8");
				// URLEncoder uses form encoding, which turns a space into "+"; this rewrites it as
				// "%20", so "a b" becomes "a%20b". A literal plus sign was already encoded as
				// "%2B" and is not affected.
				sParamValue = sParamValue.replace("+", "%20");
				sUrl += sParamValue;
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch only wraps
				// the checked exception.
				throw new KDException(e, BosErrorCode.systemError, new Object[0]);
			}
		}

		return sUrl;
	}

	/**
	 * 获取本地化
	 *
	 * @return 本地化语言
	 */
	private static String getLocale() {
		// Reads the language of the current thread's request context.
		RequestContext context = RequestContext.get();
		Locale locale = context.getLang().getLocale();
		if (!SUPPORTED.contains(locale)) {
			// An unsupported locale goes through demoteForBundle. A supported one is returned in
			// Locale.toString form, such as "zh_CN".
			return demoteForBundle(locale);
		}

		return locale.toString();
	}

	/**
	 * 本地化降级处理
	 */
	private static String demoteForBundle(Locale locale) {
		// First drops anything beyond language and country, such as a variant. If that is still
		// unsupported, it tries the bare language, so "en_US" becomes "en". If neither matches, it
		// returns the original locale string, for example "ja_JP".
		Locale demotion = new Locale(locale.getLanguage(), locale.getCountry());
		if (SUPPORTED.contains(demotion)) {
			return demotion.toString();
		} else {
			demotion = new Locale(locale.getLanguage());
			return SUPPORTED.contains(demotion) ? demotion.toString() : locale.toString();
		}
	}

	/**
	 * 向iframe发送消息方法
	 *
	 * @param view
	 *            界面view
	 * @param key
	 *            iframe控件标识
	 * @param msg
	 *            消息内容
	 */
	public static void postMessage(IFormView view, String key, IFrameMessage msg) {
		// A null message is ignored. Otherwise the client is asked to run the "postMessage" method
		// of the control whose key is given, with the message as its only argument.
		if (msg != null) {
			IClientViewProxy proxy = view.getService(IClientViewProxy.class);
			proxy.invokeControlMethod(key, "postMessage", new Object[] { msg });
		}
	}

	/**
	 * 添加卡片到首页
	 * 
	 * @param sParams
	 *            返回参数
	 * @param view
	 *            当前页面控制器
	 */
	public static void addCardToHomepage(String sParams, IFormView view) {
		// Expects a JSON object carrying "cardId" and "cardName"; a missing key yields null, which
		// is passed on as is.
		JSONObject jsonObject = JSONObject.parseObject(sParams);
		String cardId = jsonObject.getString("cardId"); // 卡片id
		String cardName = jsonObject.getString("cardName"); // 卡片名称
		Object[] params = new Object[] { cardId, cardName, view };
		try {
			Object cardToHomepageUtil = Class.forName("kd.bos.qing.plugin.CardToHomepageUtil").newInstance();
			MethodUtils.invokeMethod(cardToHomepageUtil, "addCardToHomepage", params);
		} catch (Throwable e) {
			// Unlike getQingTheme, a failure here is rethrown as a KDException carrying the
			// cause's message.
			throw new KDException(e, BosErrorCode.methodInvocation, new Object[] { e.getMessage() });
		}
	}

    /**
     * 联动跳转
     * @param eventArgs 事件参数
     * @param view 当前页面控制器
     */
    public static void linkageJump(String eventArgs, IFormView view) {
        try {
            // The third argument is passed as Boolean true. Failures are only logged, so the
            // caller gets no error signal.
            Object[] params = new Object[]{eventArgs, view, true};
            Object jumpActionHandler = Class.forName("kd.bos.qing.plugin.actionhandler.LinkageJumpActionHandler").newInstance();
            MethodUtils.invokeMethod(jumpActionHandler, "doJumpAction", params);
        } catch (Throwable e) {
            log.error("invoke LinkageJumpActionHandler#doJumpAction error.", e);
        }
    }

	/**
	 * 打开界面
	 * 
	 * @param appId
	 *            应用id
	 * @param markID
	 *            单据主键
	 * @param formnumber
	 *            功能实体标识
	 * @param parametertype
	 *            参数类型标识
	 * @param parameter
	 *            参数
	 * @param view
	 *            当前界面view
	 */
	public static void showForm(String appId, String markID, String formnumber, String parametertype, Map<String, Object> parameter, IFormView view) { 
		// Opens the bill whose primary key is markID, in view status, using formnumber as its form
		// id.
		BillShowParameter bsp = new BillShowParameter(); 
		bsp.setPkId(markID);
		bsp.setBillStatus(BillOperationStatus.VIEW);
		bsp.setFormId(formnumber);
		bsp.setStatus(OperationStatus.VIEW);
		bsp.setAppId(appId);
		// Sets both the server-side and the client-side show type to a new main tab page.
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.MainNewTabPage);
		openStyle.setClientShowType(ShowType.MainNewTabPage);
		bsp.setOpenStyle(openStyle);
		// 在主界面新页签中以查看状态显示单据
		view.showForm(bsp);
	}

	/**
	 * Opens a form inside the target app's home page by invoking OpenPageUtils.openApp
	 * reflectively. Every precondition failure (unknown app, unconfigured home page, missing home
	 * page metadata) shows a notification and returns without opening anything.
	 */
	private static void openTab(String appId, String markID, String formnumber, String parametertype,
			Map<String, Object> parameter, IFormView view) {
		AppInfo appInfo = null;
		// Any exception from the app metadata lookup is reported to the user with the app id in
		// the message.
		try {
			appInfo = AppMetadataCache.getAppInfo(appId);
		} catch (Exception e) {
			view.showErrorNotification(String.format(ResManager.loadKDString("应用 %s 获取不到运行期信息，可能应用未启用或不可见！",
					"QingFormUtil_1", BOS_FORM_CORE, new Object[0]), appId));
			return;
		}
		String mainPageId = appInfo.getHomeId();
		// A null or blank home page id means the app has no home page; the else branch shows a
		// 3000 ms tip.
		if (mainPageId != null && mainPageId.trim().length() != 0) {

			String entityName = "bos_formmeta";
			String selectProperties = "number, inheritpath";
			// Loads only the number and inheritpath properties of the form metadata entity, which
			// keeps the cached object small.
			DynamicObjectType type = getSubEntityType(entityName, selectProperties);

			// Looks the page up by its id; an id with no cached object maps to null.
			Map<Object, DynamicObject> rets = BusinessDataReader.loadFromCache(new Object[] { mainPageId }, type);
			DynamicObject pageObject = rets.get(mainPageId);
			if (pageObject == null) {
				view.showTipNotification(ResManager.loadKDString("应用首页页面不存在！", "QingFormUtil_3", BOS_FORM_CORE, new Object[0]),
						Integer.valueOf(3000));
				return;
			}
			String mainPageNumber = pageObject.getString("number");

			// Bundles the target form, its parameters serialized to a JSON string, the app's
			// localized name and the home page number for openApp.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("view", view);
			map.put("formnumber", formnumber);
			map.put("parametertype", parametertype);
			map.put("parameter", SerializationUtils.toJsonString(parameter));
			map.put("appname", appInfo.getName().getLocaleValue());
			map.put("appmainnumber", mainPageNumber);

			// This array is used only to derive the parameter types. The literal "markId" is a
			// String, just like markID, so the derived signature matches the real arguments.
			Object[] invokeParams = new Object[]{appId, "markId", map, view};
			try {
				Object openPageUtils = Class.forName("kd.bos.portal.util.OpenPageUtils").newInstance();
				// The types are runtime classes, such as HashMap and the concrete view class, so
				// MethodUtils must find a compatible openApp overload rather than an exact one.
				int arguments = invokeParams.length;
				Class<?>[] parameterTypes = new Class<?>[arguments];
				for (int i = 0; i < arguments; i++) {
					parameterTypes[i] = invokeParams[i].getClass();
				}
				// The real call passes the caller's markID in second position.
				Object[] realInvokeParams = new Object[]{appId, markID, map, view};
				MethodUtils.invokeMethod(openPageUtils, "openApp", realInvokeParams, parameterTypes);
			} catch (Exception e) {
				// Any reflective failure, including a missing class or no matching method, is
				// rethrown as a KDException.
				throw new KDException( e, BosErrorCode.methodInvocation, new Object[] { e.getMessage() });
			}
		} else {
			view.showTipNotification(ResManager.loadKDString("应用首页没有配置，请配置后再试！", "QingFormUtil_2", BOS_FORM_CORE,
					new Object[0]), Integer.valueOf(3000));
			return;
		}
	}

	/**
	 * 打开应用菜单树
	 * @param key iframe控件标识
	 * @param view 当前页面控制器
	 */
	public static void openAppMenuForm(String key, IFormView view) {
		// Shows the app menu chooser as a modal form in view status. Its close event carries
		// BOS_DEVP_CHOOSEMENU as the action id, which selects the menu branch of
		// QingClosedCallBack.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setStatus(OperationStatus.VIEW);
		parameter.setFormId(BOS_DEVP_CHOOSEMENU);
		CloseCallBack callBack = new CloseCallBack(QingClosedCallBack.class.getName(), BOS_DEVP_CHOOSEMENU);
		parameter.setCloseCallBack(callBack);
		IPageCache pageCache = view.getService(IPageCache.class);
		// The key must be stored before the form is shown so that the close callback can find the
		// target iframe.
		pageCache.put(QING_CALLBACK_KEY, key);
		view.showForm(parameter);
	}

	/**
	 * 打开应用选择单据列表
	 * @param key iframe控件标识
	 * @param view 当前页面控制器
	 */
	public static void openAppChooseForm(String key, IFormView view) {
		// Shows a single-select, untitled 960x580 modal app lookup list with the custom parameter
		// runtime=false. Its close event action id BOS_DEVP_APPTREELISTF_7 selects the app branch
		// of the callback.
		ListShowParameter parameter = new ListShowParameter();
		parameter.setLookUp(true);
		parameter.setBillFormId("bos_devportal_app_layout");
		parameter.setStatus(OperationStatus.VIEW);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		StyleCss formConfig = new StyleCss();
		formConfig.setWidth("960px");
		formConfig.setHeight("580px");
		parameter.getOpenStyle().setInlineStyleCss(formConfig);
		FormConfig f = FormMetadataCache.getListFormConfig("bos_devportal_app_layout");
		parameter.setFormId(f.getF7ListFormId());
		parameter.setMultiSelect(false);
		parameter.setShowTitle(false);
		parameter.setHasRight(true);
		parameter.setCaption(ResManager.loadKDString("应用选择", "QingFormUtil_9", BOS_FORM_CORE, new Object[0]));
		parameter.setFormId(BOS_DEVP_APPTREELISTF_7);
		parameter.setCustomParam("runtime", false);
		CloseCallBack callBack = new CloseCallBack(QingClosedCallBack.class.getName(), BOS_DEVP_APPTREELISTF_7);
		parameter.setCloseCallBack(callBack);
		IPageCache pageCache = view.getService(IPageCache.class);
		pageCache.put(QING_CALLBACK_KEY, key);
		view.showForm(parameter);
	}

	/**
	 * 打开角色列表
	 * @param params 传输参数
	 * @param view 当前页面控制器
	 * @param key iframe控件标识
	 */
	public static void openRoleForm(String params, IFormView view, String key) {
		// Starts from a multi-select list whose close action id is PERM_ROLE, so
		// QingClosedCallBack handles the result in its role branch.
		ListShowParameter param = createFormParam(PERM_ROLE, key);
		// 过滤只显示可用的
        List<QFilter> qFilters = new ArrayList<>();
        // Limits the list to rows whose enable field is true.
        QFilter enableFilter = new QFilter("enable", "=", true);
        qFilters.add(enableFilter);
		param.setListFilterParameter(new ListFilterParameter(qFilters, null));
		
		try {
			// params must be a JSON array; its elements become the preselected rows. On a parse
			// IOException the error is logged and the list opens with nothing preselected.
			ArrayList array =JSONUtils.cast(params, ArrayList.class);
			param.setSelectedRows(array.toArray());
		} catch (IOException e1) {
			log.error(e1.getMessage());
		}
		
		param.setHasRight(true);
		IPageCache pageCache = view.getService(IPageCache.class);
		pageCache.put(QING_CALLBACK_KEY, key);
		view.showForm(param);
	}
	
	/**
     * 打开用户列表
     * @param params 传输参数
     * @param view 当前页面控制器
     * @param key iframe控件标识
     */
    public static void openUserForm(String params, IFormView view, String key) {
        // Same flow as openRoleForm, except the list shows users and the close action id is
        // BOS_USER.
        ListShowParameter param = createFormParam(BOS_USER, key);
     // 过滤只显示可用的
        List<QFilter> qFilters = new ArrayList<>();
        QFilter enableFilter = new QFilter("enable", "=", true);
        qFilters.add(enableFilter);
        param.setListFilterParameter(new ListFilterParameter(qFilters, null));
        
        try {
            ArrayList array =JSONUtils.cast(params, ArrayList.class);
            param.setSelectedRows(array.toArray());
        } catch (IOException e1) {
            log.error(e1.getMessage());
        }
        
        param.setHasRight(true);
        IPageCache pageCache = view.getService(IPageCache.class);
        pageCache.put(QING_CALLBACK_KEY, key);
        view.showForm(param);
    }
	
	/**
	 * Builds the common list parameters for the role and user pickers. The close callback action
	 * id equals billFormId, which is how QingClosedCallBack tells these pickers apart.
	 */
	private static ListShowParameter createFormParam(String billFormId, String key) {
		ListShowParameter param = ShowFormHelper.createShowListForm(billFormId, true);
		param.setMultiSelect(true);
		param.setShowApproved(true);
		param.setShowTitle(false);
		CloseCallBack closeCallBack = new CloseCallBack(QingClosedCallBack.class.getName(), billFormId);
		param.setCloseCallBack(closeCallBack);
		
		return param;
	}

	/**
	 * 在页签中打开Iframe(一般是青流页面)
	 * @param params 参数
	 * @param view 当前页面控制器
	 */
	public static void openQingIFramePageInTab(String params, IFormView view) {
		JSONObject jsonObject = JSONObject.parseObject(params);
		// A missing url or title becomes an empty string, and a missing appId falls back to the
		// app id of the current form.
		String url = jsonObject.containsKey("url")? jsonObject.getString("url"):"";
		String title = jsonObject.containsKey("title")? jsonObject.getString("title"):"";
		String appid = jsonObject.containsKey(APP_ID1)? jsonObject.getString(APP_ID1):view.getFormShowParameter().getAppId();
		Base64.Encoder encoder = Base64.getEncoder();
		// The tab's mark id is the Base64 encoding of the URL's UTF-8 bytes, so the same URL
		// always yields the same id; for example "a" gives "YQ==".
		String markID=new String(encoder.encode(url.getBytes(StandardCharsets.UTF_8)));
		Map<String, Object> parameter = new HashMap<>(3);
		parameter.put("formId","qing_iframe_page");
		parameter.put("src", url);
		parameter.put("title", title);
		// The iframe page form receives the URL as its src and the given title.
		openTab(appid, markID, "qing_iframe_page", "FormShowParameter", parameter, view);
	}

	private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
		// Splits on commas and trims each name, so "number, inheritpath" gives {"number",
		// "inheritpath"}. Repeated names collapse into a single entry.
		String[] properties = selectProperties.split(",");
		Set<String> select = new HashSet<>(properties.length);
		for (String prop : properties) {
			select.add(prop.trim());
		}

		DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityName, select);
		return type;
	}

    /**
     * 关闭当前页面
     * @param view 当前页面控制器
     */
    public static void closeTab(IFormView view) {
        view.close();
    }

    /**
     * Routes a picker's close event by its action id, compared case-insensitively, to one of four
     * branches. Each branch builds a content map that includes the pageId and posts it to the
     * iframe key stored in the page cache. Any other action id does nothing.
     */
    public static class QingClosedCallBack implements ICloseCallBack {
		@Override
		public void closedCallBack(ClosedCallBackEvent event) {
			IFormView view = event.getView();
			// The event's view is the page that opened the picker. Its page id goes into every
			// message so the iframe can match the reply.
			String pageId = view.getPageId();
			IPageCache pageCache = view.getService(IPageCache.class);
			String controlKey = pageCache.get(QING_CALLBACK_KEY);

			if (PERM_ROLE.equalsIgnoreCase(event.getActionId())) {
				IFrameMessage message = new IFrameMessage();
				message.setType(PERM_ROLE);
				message.setOrigin(pageId);
				// Null return data means the list was closed without confirming, which is reported
				// as "cancel". Otherwise "selecteds" maps each row's primary key to its name, and
				// a repeated key keeps the last name.
				ListSelectedRowCollection selectedRowCollection = (ListSelectedRowCollection) event.getReturnData();
				Map<Object, Object> rs = new HashMap<>(16);
				if (selectedRowCollection != null) {
					rs.put(OPERATION, "confirm");
					Map<Object, String> selecteds = new HashMap<>(1);
					for (ListSelectedRow listSelectedRow : selectedRowCollection) {
						Object id = listSelectedRow.getPrimaryKeyValue();
						String name = listSelectedRow.getName();
						selecteds.put(id, name);
					}
					rs.put("selecteds", selecteds);
				} else {
					rs.put(OPERATION, "cancel");
				}
				rs.put(PAGE_ID, pageId);
				message.setContent(rs);
				QingFormUtil.postMessage(view, controlKey, message);
				// Removing the key after posting means a later close without a new open finds no
				// target key.
				pageCache.remove(QING_CALLBACK_KEY);
			} else if(BOS_USER.equalsIgnoreCase(event.getActionId())){
			    // Same as the role branch, except the message type is BOS_USER and no origin is
			    // set.
			    IFrameMessage message = new IFrameMessage();
                message.setType(BOS_USER);
                ListSelectedRowCollection selectedRowCollection = (ListSelectedRowCollection) event.getReturnData();
                Map<Object, Object> rs = new HashMap<>(16);
                if (selectedRowCollection != null) {
                    rs.put(OPERATION, "confirm");
                    Map<Object, String> selecteds = new HashMap<>(1);
                    for (ListSelectedRow listSelectedRow : selectedRowCollection) {
                        Object id = listSelectedRow.getPrimaryKeyValue();
                        String name = listSelectedRow.getName();
                        selecteds.put(id, name);
                    }
                    rs.put("selecteds", selecteds);
                } else {
                    rs.put(OPERATION, "cancel");
                }
                rs.put(PAGE_ID, pageId);
                message.setContent(rs);
                QingFormUtil.postMessage(view, controlKey, message);
                pageCache.remove(QING_CALLBACK_KEY);
            } else if(BOS_DEVP_CHOOSEMENU.equalsIgnoreCase(event.getActionId())){
                    IFrameMessage message = new IFrameMessage();
                    message.setType("openAppMenuForm");
                    // Null return data posts nothing and leaves the cache key in place.
                    Map<String, Object> rs = (Map<String, Object>) event.getReturnData();
                    if(rs != null){
                        Map<String, String> result = new HashMap<>(16);
                        // All three of level, appid and appname must be present; otherwise the
                        // user gets a "data empty" tip and nothing is posted.
                        if(rs.containsKey(LEVEL) && rs.containsKey(APP_ID) && rs.containsKey(APPNAME)){
                            String level = rs.get(LEVEL).toString();
                            // The level decides how much is copied. appnode sends cloud and app
                            // fields, firmenunode adds the first-level menu, and secmenunode also
                            // adds the second-level menu with the "2" suffix.
                            if("appnode".equalsIgnoreCase(level)){
                                result.put(LEVEL,level);
                                result.put("cloudId",rs.get("cloudid").toString());
                                result.put("cloudNumber",rs.get("cloudnumber").toString());
                                result.put("cloudName",rs.get("cloudname").toString());
                                result.put("appId",rs.get(APP_ID).toString());
                                result.put("appNumber",rs.get("appnumber").toString());
                                result.put(APP_NAME,rs.get("appname").toString());
                            }else if("firmenunode".equalsIgnoreCase(level)){
                                result.put(LEVEL,level);
                                result.put("cloudId",rs.get("cloudid").toString());
                                result.put("cloudNumber",rs.get("cloudnumber").toString());
                                result.put("cloudName",rs.get("cloudname").toString());
                                result.put("appId",rs.get(APP_ID).toString());
                                result.put("appNumber",rs.get("appnumber").toString());
                                result.put(APP_NAME,rs.get("appname").toString());
                                result.put("appMenuId",rs.get("menuid").toString());
                                result.put("appMenuNumber",rs.get("menunumber").toString());
                                result.put("appMenuName",rs.get("menuname").toString());
                            }else if("secmenunode".equalsIgnoreCase(level)){
                                result.put(LEVEL,level);
                                result.put("cloudId",rs.get("cloudid").toString());
                                result.put("cloudNumber",rs.get("cloudnumber").toString());
                                result.put("cloudName",rs.get("cloudname").toString());
                                result.put("appId",rs.get(APP_ID).toString());
                                result.put("appNumber",rs.get("appnumber").toString());
                                result.put(APP_NAME,rs.get("appname").toString());
                                result.put("appMenuId",rs.get("menuid").toString());
                                result.put("appMenuNumber",rs.get("menunumber").toString());
                                result.put("appMenuName",rs.get("menuname").toString());
                                result.put("appMenuId2",rs.get("menuid2").toString());
                                result.put("appMenuNumber2",rs.get("menunumber2").toString());
                                result.put("appMenuName2",rs.get("menuname2").toString());
                            }else{
                                // An unknown level posts nothing and keeps the cache key, as a closed picker does.
                                view.showTipNotification(ResManager.loadKDString("获取应用菜单失败，返回的level不在协议范围内。",
                                        "QingFormUtil_6", BOS_FORM_CORE, new Object[0]));
                                return;
                            }
                            // The page id is added after the level-specific fields, whichever
                            // level was chosen.
                            result.put(PAGE_ID,pageId);	
                            message.setContent(result);
        					QingFormUtil.postMessage(view, controlKey, message);
                            pageCache.remove(QING_CALLBACK_KEY);
                        }else{
                            view.showTipNotification(ResManager.loadKDString("获取应用菜单失败，返回的数据为空。",
                                    "QingFormUtil_7", BOS_FORM_CORE, new Object[0]));
                        }
                    }
                }else if(BOS_DEVP_APPTREELISTF_7.equalsIgnoreCase(event.getActionId())){
                    IFrameMessage message = new IFrameMessage();
                    message.setType("openAppChooseForm");
                    ListSelectedRowCollection selectedRowCollection = (ListSelectedRowCollection) event.getReturnData();
                    // Null or empty selections post nothing and leave the cache key in place. Only
                    // the first selected row is used.
                    if (selectedRowCollection != null && selectedRowCollection.size() > 0) {
                        ListSelectedRow listSelectedRow = selectedRowCollection.get(0);
                        String appNumber = listSelectedRow.getNumber();
                        // The app's localized name is looked up from the app metadata cache by the
                        // row's number.
                        AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                        String appName = appInfo.getName().getLocaleValue();
                        Map<String, String> rs = new HashMap<>(4);
						// The app id is the row's primary key converted to a string.
						rs.put(APP_ID1, String.valueOf(listSelectedRow.getPrimaryKeyValue()));
						rs.put(APP_NAME, appName);
						rs.put(APP_NUMBER, appNumber);
						rs.put(PAGE_ID, pageId);
						message.setContent(rs);
						QingFormUtil.postMessage(view, controlKey, message);
						pageCache.remove(QING_CALLBACK_KEY);
					}
				}
		}
	}

	/**
	 * set id type.
	 */
	private static class IDSet {

		private final Set<Object> sameSet = new HashSet<>();

		private final List<Object> idList = new ArrayList<>();

		void add(Object obj) {
			if (sameSet.add(obj)) {
				idList.add(obj);
			}
		}

		Object[] toArray() {
			return idList.toArray();
		}
	}
}
