/*
 * Reads filter schemes, their localized names and their sharing records through QueryServiceHelper
 * and maps each row onto FilterScheme, ShareFilterScheme, SchemeShareUser or FilterSchemeL
 * objects. Every scheme lookup goes through querySchemes, which applies one ordering and then runs
 * applyLocaleName, so a returned scheme carries the current-language name when one exists. Shared
 * schemes are resolved in three steps: share ids for the user, scheme ids from those shares, then
 * the schemes themselves. The class holds no state, so calls can come in any order.
 */
package kd.bos.list.query;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterSchemeL;
import kd.bos.entity.filter.LocaleFilterScheme;
import kd.bos.entity.filter.SchemeShareUser;
import kd.bos.entity.filter.ShareFilterScheme;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 过滤方案查询。
 * <p>方案存于实体 bos_filterscheme（多语言名称与描述存于 bos_filterscheme_l），共享记录存于
 * bos_share_filterscheme，共享用户存于 bos_schemeshareuser。F7 的方案以 {@link #getF7FormId(String)}
 * 的表单标识保存。</p>
 */
public class SchemeQuery {

	/**
	 * Entity names that all queries below read from. SchemeWriter in the same package can see them
	 * too.
	 */
	static final String SCHEME_ENTITY = "bos_filterscheme";
	static final String SCHEME_L_ENTITY = "bos_filterscheme_l";
	static final String SHARE_ENTITY = "bos_share_filterscheme";
	static final String SHARE_USER_ENTITY = "bos_schemeshareuser";

	/**
	 * Every property that querySchemes copies onto a FilterScheme. A field read below must also be
	 * listed here.
	 */
	private static final String SCHEME_FIELDS = "id,formid,schemename,description,scheme,entryentity,default,share,fixed,userid,seq,createtime,modifytime,nextentryscheme";
	/**
	 * Schemes come back by seq, and by createtime where seq ties.
	 */
	private static final String SCHEME_ORDER = "seq,createtime";

	/**
	 * F7（查找）列表的方案保存所用的表单标识
	 */
	public static String getF7FormId(String formId) {
		// For example, "sal_order" becomes "sal_order_f7". The F7 lookups reuse the normal queries
		// with this id.
		return formId + "_f7";
	}

	/**
	 * 用户在表单上的方案，按顺序号、创建时间排序
	 */
	public List<FilterScheme> getScheme(String formId, String userId) {
		// toLong turns a blank userId into 0. A non-numeric id throws NumberFormatException before
		// any query runs.
		QFilter filter = new QFilter("formid", "=", formId).and(new QFilter("userid", "=", toLong(userId)));
		return querySchemes(new QFilter[] { filter });
	}

	/**
	 * 用户在表单 F7 列表上的方案
	 */
	public List<FilterScheme> getF7Scheme(String formId, String userId) {
		return getScheme(getF7FormId(formId), userId);
	}

	/**
	 * 表单上所有用户的方案
	 */
	public List<FilterScheme> getSchemeList(String formId) {
		return querySchemes(new QFilter[] { new QFilter("formid", "=", formId) });
	}

	/**
	 * 方案标识对应的方案，不存在时返回null
	 */
	public FilterScheme getScheme(String schemeId) {
		// A blank id returns null at once and runs no query.
		if (StringUtils.isBlank(schemeId)) {
			return null;
		}
		List<FilterScheme> schemes = querySchemes(new QFilter[] { new QFilter("id", "=", schemeId) });
		// If several rows matched, the first one in seq/createtime order is returned.
		return schemes.isEmpty() ? null : schemes.get(0);
	}

	/**
	 * 其他用户共享给该用户的表单方案（共享人自己的方案不在其中）
	 */
	public List<FilterScheme> getSharedScheme(String formId, String userId) {
		// Three queries run in sequence. Each step returns the empty list early when the step
		// before it found nothing.
		List<FilterScheme> schemes = new ArrayList<>();
		long user = toLong(userId);
		// LinkedHashSet drops duplicate ids but keeps the order in which they were first seen.
		Set<Object> shareIds = new LinkedHashSet<>();
		for (DynamicObject row : QueryServiceHelper.query(SHARE_USER_ENTITY, "shareid",
				new QFilter[] { new QFilter("userid", "=", user) })) {
			shareIds.add(row.get("shareid"));
		}
		if (shareIds.isEmpty()) {
			return schemes;
		}
		Set<Object> schemeIds = new LinkedHashSet<>();
		for (DynamicObject row : QueryServiceHelper.query(SHARE_ENTITY, "scheme,userid",
				new QFilter[] { new QFilter("id", "in", new ArrayList<>(shareIds)) })) {
			// A share record owned by the user itself is skipped. As a result, a user's own
			// schemes never appear in the shared list.
			if (row.getLong("userid") != user) {
				schemeIds.add(row.getString("scheme"));
			}
		}
		if (schemeIds.isEmpty()) {
			return schemes;
		}
		// The form is checked only at the last step, so shares of schemes on other forms drop out
		// here.
		QFilter filter = new QFilter("id", "in", new ArrayList<>(schemeIds)).and(new QFilter("formid", "=", formId));
		return querySchemes(new QFilter[] { filter });
	}

	/**
	 * 共享给该用户的表单 F7 方案
	 */
	public List<FilterScheme> getF7SharedScheme(String formId, String userId) {
		return getSharedScheme(getF7FormId(formId), userId);
	}

	/**
	 * 方案的共享记录，未共享时返回null
	 */
	public ShareFilterScheme getSharedScheme(String schemeId) {
		DynamicObjectCollection rows = QueryServiceHelper.query(SHARE_ENTITY, "id,scheme,userid,createtime",
				new QFilter[] { new QFilter("scheme", "=", schemeId) }, "id");
		if (rows.isEmpty()) {
			return null;
		}
		DynamicObject row = rows.get(0);
		ShareFilterScheme shareFilterScheme = new ShareFilterScheme();
		shareFilterScheme.setId(row.getLong("id"));
		shareFilterScheme.setScheme(row.getString("scheme"));
		shareFilterScheme.setUserId(row.getLong("userid"));
		shareFilterScheme.setCreateTime(row.getDate("createtime"));
		return shareFilterScheme;
	}

	/**
	 * 共享记录的共享用户
	 */
	public List<SchemeShareUser> getSchemeShareUsers(Long shareId) {
		List<SchemeShareUser> users = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query(SHARE_USER_ENTITY, "pkid,shareid,userid",
				new QFilter[] { new QFilter("shareid", "=", shareId) }, "pkid")) {
			SchemeShareUser user = new SchemeShareUser();
			user.setPkId(row.getLong("pkid"));
			user.setShareId(row.getLong("shareid"));
			user.setUserId(row.getLong("userid"));
			users.add(user);
		}
		return users;
	}

	/**
	 * 方案的多语言行，按语言标识
	 */
	public LocaleFilterScheme getSchemeL(String schemeId) {
		LocaleFilterScheme localeFilterScheme = new LocaleFilterScheme();
		for (DynamicObject row : QueryServiceHelper.query(SCHEME_L_ENTITY, "pkid,id,schemeid,localeid,name,description",
				new QFilter[] { new QFilter("id", "=", schemeId) }, "pkid")) {
			FilterSchemeL filterSchemeL = new FilterSchemeL();
			filterSchemeL.setPkId(row.getString("pkid"));
			filterSchemeL.setId(row.getString("id"));
			filterSchemeL.setSchemeId(row.getString("schemeid"));
			filterSchemeL.setLocaleId(row.getString("localeid"));
			filterSchemeL.setName(row.getString("name"));
			filterSchemeL.setDescription(row.getString("description"));
			// Each row is stored under its locale id, for later lookup by the current language.
			localeFilterScheme.setItem(filterSchemeL.getLocaleId(), filterSchemeL);
		}
		return localeFilterScheme;
	}

	/**
	 * Shared by every scheme lookup. Each returned scheme costs one more query, run in
	 * applyLocaleName.
	 */
	private List<FilterScheme> querySchemes(QFilter[] filters) {
		List<FilterScheme> schemes = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query(SCHEME_ENTITY, SCHEME_FIELDS, filters, SCHEME_ORDER)) {
			FilterScheme scheme = new FilterScheme();
			scheme.setId(row.getString("id"));
			scheme.setFormId(row.getString("formid"));
			scheme.setSchemeName(row.getString("schemename"));
			scheme.setDescription(row.getString("description"));
			scheme.setScheme(row.getString("scheme"));
			scheme.setEntryEntity(row.getString("entryentity"));
			scheme.setDefault(row.getBoolean("default"));
			scheme.setShare(row.getBoolean("share"));
			scheme.setFixed(row.getBoolean("fixed"));
			scheme.setUserId(row.getLong("userid"));
			scheme.setSeq(row.getInt("seq"));
			scheme.setCreateTime(row.getDate("createtime"));
			scheme.setModifyTime(row.getDate("modifytime"));
			scheme.setNextEntryScheme(row.getBoolean("nextentryscheme"));
			// This runs after the base name and description are set, so a localized name overrides
			// them.
			applyLocaleName(scheme);
			schemes.add(scheme);
		}
		return schemes;
	}

	/**
	 * 有当前语言的多语言行时，用其名称与描述
	 */
	private void applyLocaleName(FilterScheme scheme) {
		LocaleFilterScheme localeFilterScheme = getSchemeL(scheme.getId());
		// The current language's string form is the key used to find the localized row.
		FilterSchemeL filterSchemeL = localeFilterScheme.get(Lang.get().toString());
		// A missing row or a blank localized name keeps the base values. Once the name is used,
		// the description is also taken from the localized row, even when it is blank.
		if (filterSchemeL != null && StringUtils.isNotBlank(filterSchemeL.getName())) {
			scheme.setSchemeName(filterSchemeL.getName());
			scheme.setDescription(filterSchemeL.getDescription());
		}
	}

	/**
	 * Surrounding whitespace is trimmed before parsing, so " 42 " gives 42.
	 */
	private static long toLong(String userId) {
		return StringUtils.isBlank(userId) ? 0L : Long.parseLong(userId.trim());
	}
}
