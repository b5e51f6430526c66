/*
 * Server side of the filter panel's scheme actions. Each public action calls the filter model,
 * turns a false result into a KDBizException carrying the text the model wrote into a
 * StringBuilder, and then pushes fresh data to the client control named by controlKey. A view that
 * is an IReportView stores and sends scheme content as JSON text; other views use
 * Base64-serialized filter rows. The lookUp flag, set after construction, switches the reload and
 * save paths to the F7 lists and the F7 form id. Sharing opens a modal form whose close callback
 * returns to the same control, with an action id that carries the scheme id.
 */
package kd.bos.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.query.SchemeQuery;
import kd.bos.report.IReportView;

/**
 * 过滤方案的界面操作：加载方案列表，保存、删除、设为默认、分享方案，并把结果发给客户端。
 */
public class FilterSchemeUIProxy {

	/**
	 * Resource project used for every localized message loaded in this class.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";

	/**
	 * 选择分享用户的表单
	 */
	static final String SHARE_SCHEME_FORM_ID = "bos_filterschemeshare";

	/**
	 * 公共参数：是否启用方案分享；未设置时启用
	 */
	private static final String ENABLE_SCHEME_SHARE = "enableschemeshare";

	private final IFormView view;
	private final IFilterModel filterModel;
	private final String formId;
	private final String controlKey;
	/**
	 * Never null after construction. checkCompareTypes looks up each row's field name here to find
	 * allowed custom compare types.
	 */
	private final Map<String, ?> fieldCompareTypeMap;
	private final String billFormId;
	/**
	 * False until setLookUp(true) is called, so by default the reload and save paths work on
	 * ordinary list schemes.
	 */
	private boolean lookUp;

	/**
	 * @param view 过滤控件所在的视图
	 * @param filterModel 过滤模型（方案的读写）
	 * @param formId 方案所属的表单
	 * @param controlKey 过滤控件标识
	 * @param fieldCompareTypeMap 字段的自定义比较符（按字段名）；保存方案时，行的比较符须在过滤元数据或其中
	 * @param billFormId 单据表单，分享回调时用于重建过滤面板
	 */
	public FilterSchemeUIProxy(IFormView view, IFilterModel filterModel, String formId, String controlKey,
			Map<String, ?> fieldCompareTypeMap, String billFormId) {
		this.view = view;
		this.filterModel = filterModel;
		this.formId = formId;
		this.controlKey = controlKey;
		// A null map becomes an empty one, so later lookups need no null check and simply find
		// nothing.
		this.fieldCompareTypeMap = fieldCompareTypeMap == null ? new HashMap<>() : fieldCompareTypeMap;
		this.billFormId = billFormId;
	}

	/**
	 * 是否查找（F7）列表的方案
	 */
	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}

	/**
	 * 是否启用方案分享：公共参数 enableschemeshare，未设置时启用
	 */
	public static boolean isNeedShareScheme() {
		Object option = ListSysPublicParameter.option(ENABLE_SCHEME_SHARE);
		// An unset parameter counts as enabled. Otherwise the text must parse as true with
		// Boolean.parseBoolean (any letter case) or be exactly "1"; for example "0" or "false"
		// turns sharing off.
		return option == null || Boolean.parseBoolean(option.toString()) || "1".equals(option.toString());
	}

	/**
	 * 方案不存在（已被删除）时提示刷新页面
	 */
	public static void checkFilterSchemeNull(FilterScheme filterScheme) {
		if (filterScheme == null) {
			throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。", "FilterContainer_19", BOS_FORM_CORE));
		}
	}

	private IClientViewProxy getClientViewProxy() {
		return view.getService(IClientViewProxy.class);
	}

	private boolean isReport() {
		return view instanceof IReportView;
	}

	private SchemeCodeType getSchemeCodeType() {
		// This choice must match how saveScheme stores content: report views keep the JSON text,
		// all other views the Base64 form.
		return isReport() ? SchemeCodeType.JSON : SchemeCodeType.BASE64;
	}

	/**
	 * 把自己的方案和分享来的方案发给客户端
	 */
	public void loadSchemeList(List<FilterScheme> filterSchemes, List<FilterScheme> sharedSchemes, boolean isReport,
			SchemeCodeType schemeCodeType) {
		Map<String, Object> schemeList = new HashMap<>(4);
		schemeList.put("schemes", createSchemeMaps(filterSchemes, isReport, schemeCodeType));
		schemeList.put("sharedSchemes", createSchemeMaps(sharedSchemes, isReport, schemeCodeType));
		// The client gets one map with the keys schemes and sharedSchemes, each a list of maps
		// built by FilterSchemeService.createSchemeMap.
		getClientViewProxy().invokeControlMethod(controlKey, "loadSchemeList", new Object[]{schemeList});
	}

	private static List<Map<String, Object>> createSchemeMaps(List<FilterScheme> filterSchemes, boolean isReport,
			SchemeCodeType schemeCodeType) {
		List<Map<String, Object>> schemeMaps = new ArrayList<>();
		// A null list becomes an empty list, so both keys are always present on the client.
		if (filterSchemes != null) {
			for (FilterScheme filterScheme : filterSchemes) {
				schemeMaps.add(FilterSchemeService.createSchemeMap(filterScheme, isReport, schemeCodeType));
			}
		}
		return schemeMaps;
	}

	/**
	 * 从模型重新读出方案列表发给客户端
	 */
	private void reloadSchemeList() {
		// Both lists come from the same mode, F7 or normal, chosen by lookUp, so own and shared
		// schemes never mix modes.
		List<FilterScheme> filterSchemes = lookUp ? filterModel.getF7SchemeList() : filterModel.getSchemeList();
		List<FilterScheme> sharedSchemes = lookUp ? filterModel.getF7SharedSchemeList() : filterModel.getSharedSchemeList();
		loadSchemeList(filterSchemes, sharedSchemes, isReport(), getSchemeCodeType());
	}

	/**
	 * 设为（取消）默认方案：设为默认时，其它非固定方案取消默认
	 */
	public void setDefaultScheme(String schemeId, boolean isDefault) {
		StringBuilder errorMessage = new StringBuilder();
		// The model writes the reason into errorMessage when it fails. The list is reloaded only
		// after success, so the client sees the new default flags.
		if (!filterModel.updateScheme(schemeId, isDefault, errorMessage)) {
			throw new KDBizException(errorMessage.toString());
		}
		reloadSchemeList();
	}

	/**
	 * 设为（取消）查找列表的默认方案
	 */
	public void setF7DefaultScheme(String schemeId, boolean isDefault) {
		StringBuilder errorMessage = new StringBuilder();
		// Same flow as setDefaultScheme, but against the F7 scheme store.
		if (!filterModel.updateF7Scheme(schemeId, isDefault, errorMessage)) {
			throw new KDBizException(errorMessage.toString());
		}
		reloadSchemeList();
	}

	/**
	 * 保存方案。方案数据：id（修改时）、schemeName 或 name、description、scheme（过滤行；报表的方案为JSON文本）、
	 * entryEntity、isDefault、f7（查找列表的方案）。
	 * 保存前调用 beforeSave（可往方案数据中放入 scheme；没有 scheme 时不保存），保存后调用 afterSave。
	 */
	public void saveScheme(Map<String, Object> filterSchemeMap, Consumer<SchemeSaveArgs> afterSave,
			Consumer<SchemeSaveArgs> beforeSave) {
		SchemeSaveArgs args = new SchemeSaveArgs(filterSchemeMap);
		// beforeSave runs first and may put the scheme key into the same map, so the map is read
		// only after it returns.
		if (beforeSave != null) {
			beforeSave.accept(args);
		}
		Object scheme = filterSchemeMap.get("scheme");
		// With no scheme content the method returns quietly: nothing is saved, no error is raised
		// and the client is not updated.
		if (scheme == null) {
			return;
		}
		String schemeName = getString(filterSchemeMap, "schemeName");
		// schemeName takes priority and name is the fallback; for example, {name: "A"} is saved
		// under the name A.
		if (StringUtils.isBlank(schemeName)) {
			schemeName = getString(filterSchemeMap, "name");
		}
		if (StringUtils.isBlank(schemeName)) {
			throw new KDBizException(ResManager.loadKDString("方案名称不能为空。", "FilterSchemeUIProxy_0", BOS_FORM_CORE));
		}
		// In lookup mode every save is an F7 save whatever the f7 key says. String.valueOf turns a
		// missing key into "null", which parses to false, so an absent f7 or isDefault means
		// false.
		boolean isF7 = lookUp || Boolean.parseBoolean(String.valueOf(filterSchemeMap.get("f7")));
		boolean isDefault = Boolean.parseBoolean(String.valueOf(filterSchemeMap.get("isDefault")));

		FilterScheme filterScheme = new FilterScheme();
		String id = getString(filterSchemeMap, "id");
		// A blank id is treated as a new scheme. The id is read back from this same object after
		// the save, both for the default update and for afterSave.
		filterScheme.setId(StringUtils.isBlank(id) ? null : id);
		filterScheme.setFormId(isF7 ? SchemeQuery.getF7FormId(formId) : formId);
		filterScheme.setSchemeName(schemeName);
		filterScheme.setDescription(getString(filterSchemeMap, "description"));
		filterScheme.setEntryEntity(getString(filterSchemeMap, "entryEntity"));
		// The owner is always the user of the current request, never a value taken from the client
		// map.
		filterScheme.setUserId(RequestContext.get().getCurrUserId());
		filterScheme.setDefault(isDefault);
		// Text content is accepted only from report views. List views must send filter rows, which
		// are checked and then Base64-serialized.
		if (scheme instanceof String) {
			if (!isReport()) {
				throw new KDBizException(ResManager.loadKDString("方案格式不正确。", "FilterSchemeUIProxy_2", BOS_FORM_CORE));
			}
			filterScheme.setScheme((String) scheme);
		} else {
			// Compare types are checked before anything is serialized or saved, so one unknown
			// compare type rejects the whole save.
			checkCompareTypes(scheme);
			filterScheme.setScheme(SerializationUtils.serializeToBase64(toSerializable(scheme)));
		}

		StringBuilder errorMessage = new StringBuilder();
		if (!filterModel.saveScheme(filterScheme, errorMessage)) {
			throw new KDBizException(errorMessage.toString());
		}
		// Making the scheme the default is a second model call after the save. If it fails, an
		// error is thrown even though the scheme itself has already been saved.
		if (isDefault) {
			boolean updated = isF7 ? filterModel.updateF7Scheme(filterScheme.getId(), true, errorMessage)
					: filterModel.updateScheme(filterScheme.getId(), true, errorMessage);
			if (!updated) {
				throw new KDBizException(errorMessage.toString());
			}
		}
		// The id is set before afterSave runs so the callback can use the saved scheme's id.
		args.setSchemeId(filterScheme.getId());
		if (afterSave != null) {
			afterSave.accept(args);
		}
		// Only the saved scheme is pushed to the client through updateScheme; the full list is not
		// reloaded.
		getClientViewProxy().invokeControlMethod(controlKey, "updateScheme",
				new Object[]{FilterSchemeService.createSchemeMap(filterScheme, isReport(), getSchemeCodeType())});
	}

	private static String getString(Map<String, Object> map, String key) {
		Object value = map.get(key);
		// Values that are not strings, such as numbers or booleans, are returned as their toString
		// text.
		return value == null ? null : value.toString();
	}

	private static Serializable toSerializable(Object scheme) {
		// A collection is copied into an ArrayList, which is Serializable whatever the incoming
		// collection type. Any other value must already be Serializable, or the cast throws
		// ClassCastException.
		if (scheme instanceof Collection) {
			return new ArrayList<>((Collection<?>) scheme);
		}
		return (Serializable) scheme;
	}

	/**
	 * 过滤行的比较符须是过滤元数据中的，或是该字段配置的自定义比较符
	 */
	@SuppressWarnings("unchecked")
	private void checkCompareTypes(Object scheme) {
		// Rows are read as maps of lists, with Compare and FieldName each holding their value at
		// element 0. Entries that are not maps, and rows without a compare, are skipped.
		if (!(scheme instanceof Collection)) {
			return;
		}
		for (Object row : (Collection<Object>) scheme) {
			if (!(row instanceof Map)) {
				continue;
			}
			Map<String, List<Object>> filterRow = (Map<String, List<Object>>) row;
			List<Object> compares = filterRow.get("Compare");
			List<Object> fieldNames = filterRow.get("FieldName");
			if (compares == null || compares.isEmpty() || compares.get(0) == null || StringUtils.isBlank(compares.get(0).toString())) {
				continue;
			}
			String compareId = compares.get(0).toString();
			// A compare id known to the global filter metadata passes without looking at the
			// field.
			if (kd.bos.entity.filter.FilterMetadata.get().getCompareType(compareId) != null) {
				continue;
			}
			String fieldName = fieldNames == null || fieldNames.isEmpty() ? null : String.valueOf(fieldNames.get(0));
			// Otherwise the id must equal getId of a CompareType in the field's custom list. For
			// example, compare X on field amount passes only if fieldCompareTypeMap.get("amount")
			// is a collection holding a CompareType whose id is X.
			Object customCompareTypes = fieldName == null ? null : fieldCompareTypeMap.get(fieldName);
			boolean found = false;
			if (customCompareTypes instanceof Collection) {
				for (Object compareType : (Collection<?>) customCompareTypes) {
					if (compareType instanceof kd.bos.entity.filter.CompareType
							&& compareId.equals(((kd.bos.entity.filter.CompareType) compareType).getId())) {
						found = true;
						break;
					}
				}
			}
			// The message names the field and the compare id. The field is "null" when the row has
			// no FieldName.
			if (!found) {
				throw new KDBizException(String.format(ResManager.loadKDString("字段%1$s的比较符%2$s不存在。", "FilterSchemeUIProxy_1",
						BOS_FORM_CORE), fieldName, compareId));
			}
		}
	}

	/**
	 * 删除方案：自己的方案删除方案本身，别人分享来的只取消分享给自己
	 */
	public void deleteScheme(String schemeId) {
		FilterScheme filterScheme = filterModel.getScheme(schemeId);
		// A scheme that was removed elsewhere gives the refresh-the-page message instead of a
		// NullPointerException below.
		checkFilterSchemeNull(filterScheme);
		StringBuilder errorMessage = new StringBuilder();
		// Ownership is decided from the stored scheme, not from client data, and the list is
		// reloaded only after the model call succeeds.
		boolean deleted = filterScheme.getUserId() == RequestContext.get().getCurrUserId()
				? filterModel.deleteScheme(schemeId, errorMessage)
				: filterModel.deleteShareUser(schemeId, errorMessage);
		if (!deleted) {
			throw new KDBizException(errorMessage.toString());
		}
		reloadSchemeList();
	}

	/**
	 * 打开分享方案的界面
	 */
	public void shareScheme(String schemeId) {
		showShareForm(schemeId, false, false);
	}

	/**
	 * 打开分享查找列表方案的界面
	 */
	public void shareF7Scheme(String schemeId) {
		showShareForm(schemeId, true, false);
	}

	/**
	 * 打开修改方案分享（分享给谁）的界面
	 */
	public void updateShareScheme(String schemeId) {
		showShareForm(schemeId, false, true);
	}

	/**
	 * 打开修改查找列表方案分享的界面
	 */
	public void updateF7ShareScheme(String schemeId) {
		showShareForm(schemeId, true, true);
	}

	/**
	 * 分享界面关闭后回调过滤控件，动作标识为 shareScheme$方案标识[$单据表单]
	 */
	private void showShareForm(String schemeId, boolean isF7, boolean isUpdate) {
		FilterScheme filterScheme = filterModel.getScheme(schemeId);
		// The scheme is checked before the form opens, so a stale id fails with the refresh
		// message.
		checkFilterSchemeNull(filterScheme);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(SHARE_SCHEME_FORM_ID);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("schemeId", schemeId);
		// F7 schemes pass the F7 form id, so the share form works against the lookup form's
		// schemes.
		parameter.setCustomParam("formId", isF7 ? SchemeQuery.getF7FormId(formId) : formId);
		parameter.setCustomParam("f7", isF7);
		if (isUpdate) {
			// Only update mode sends the existing shared-scheme id, so the form can edit that
			// share instead of creating a new one.
			parameter.setCustomParam("sharedSchemeId", filterModel.getSharedSchemeId(schemeId));
		}
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(controlKey);
		// For example, scheme s1 with billFormId bill1 gives shareScheme$s1$bill1; with a blank
		// billFormId it gives shareScheme$s1.
		closeCallBack.setActionId(StringUtils.isBlank(billFormId) ? "shareScheme$" + schemeId
				: "shareScheme$" + schemeId + "$" + billFormId);
		parameter.setCloseCallBack(closeCallBack);
		view.showForm(parameter);
	}

	/**
	 * 保存方案前后的参数：方案数据，保存后还有方案标识。
	 */
	public static class SchemeSaveArgs {

		/**
		 * This is the same map passed to saveScheme, not a copy, so anything beforeSave puts here
		 * is what gets saved.
		 */
		private final Map<String, Object> filterSchemeMap;

		private String schemeId;

		SchemeSaveArgs(Map<String, Object> filterSchemeMap) {
			this.filterSchemeMap = filterSchemeMap;
		}

		public Map<String, Object> getFilterSchemeMap() {
			return filterSchemeMap;
		}

		/**
		 * 保存后的方案标识；保存前为null
		 */
		public String getSchemeId() {
			return schemeId;
		}

		/**
		 * Package-private, so only saveScheme sets it, and only after the model save succeeds.
		 */
		void setSchemeId(String schemeId) {
			this.schemeId = schemeId;
		}
	}
}
