/*
 * Static helpers shared by the filter-scheme screens: they decide which scheme in a list is the
 * default, rewrite the default flags of a list in place, and turn one scheme into the map sent to
 * the client. getDefaultScheme tries an explicit id first and falls back to
 * getDefaultSchemeFromAll, so a blank id yields the scheme already flagged as default.
 * createSchemeMap reads the current user from RequestContext, so it has to run inside a request.
 */
package kd.bos.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterScheme;

/**
 * 过滤方案的公共处理：默认方案的选取和发给客户端的方案数据。
 */
public class FilterSchemeService {

	private FilterSchemeService() {
	}

	/**
	 * 把所有方案标为非默认（客户端不选中任何方案）
	 */
	public static void initFilterSchemesToDefaultToFalse(List<FilterScheme> filterSchemes) {
		for (FilterScheme filterScheme : filterSchemes) {
			filterScheme.setDefault(false);
		}
	}

	/**
	 * 只把给定方案（按标识）标为默认，其余标为非默认
	 */
	public static void initFilterSchemesToDefaultToFalseById(List<FilterScheme> filterSchemes, FilterScheme defaultScheme) {
		for (FilterScheme filterScheme : filterSchemes) {
			// A null default scheme, or one without an id, clears every flag, which is the same
			// result as initFilterSchemesToDefaultToFalse. Ids are compared with equals, so every
			// scheme whose id matches gets flagged.
			filterScheme.setDefault(defaultScheme != null && defaultScheme.getId() != null
					&& defaultScheme.getId().equals(filterScheme.getId()));
		}
	}

	/**
	 * 默认方案：指定了方案标识且在列表中时取该方案，否则取第一个标为默认的方案；都没有时为null
	 */
	public static FilterScheme getDefaultScheme(List<FilterScheme> filterSchemes, String schemeId) {
		// A blank id skips the lookup. An id that is not in the list also falls through to the
		// flag search, so an unknown id still returns the flagged default, or null if none is
		// flagged.
		if (StringUtils.isNotBlank(schemeId)) {
			for (FilterScheme filterScheme : filterSchemes) {
				if (schemeId.equals(filterScheme.getId())) {
					return filterScheme;
				}
			}
		}
		return getDefaultSchemeFromAll(filterSchemes);
	}

	/**
	 * 第一个标为默认的方案；没有时为null
	 */
	public static FilterScheme getDefaultSchemeFromAll(List<FilterScheme> filterSchemes) {
		if (filterSchemes == null) {
			return null;
		}
		for (FilterScheme filterScheme : filterSchemes) {
			if (filterScheme.isDefault()) {
				return filterScheme;
			}
		}
		return null;
	}

	/**
	 * 发给客户端的方案数据
	 *
	 * @param filterScheme 方案
	 * @param isReport 报表方案：不按分录，不带分录标识
	 * @param schemeCodeType 方案内容的编码：BASE64 时还原为过滤行，JSON 时原样发送
	 */
	public static Map<String, Object> createSchemeMap(FilterScheme filterScheme, boolean isReport, SchemeCodeType schemeCodeType) {
		Map<String, Object> schemeMap = new HashMap<>(16);
		schemeMap.put("id", filterScheme.getId());
		schemeMap.put("name", filterScheme.getSchemeName());
		schemeMap.put("description", filterScheme.getDescription());
		schemeMap.put("isDefault", filterScheme.isDefault());
		schemeMap.put("isShare", filterScheme.isShare());
		schemeMap.put("isFixed", filterScheme.isFixed());
		// 当前用户自己的方案可以修改、删除，别人分享来的只能使用
		schemeMap.put("isOwner", filterScheme.getUserId() == RequestContext.get().getCurrUserId());
		String scheme = filterScheme.getScheme();
		// Only non-blank BASE64 content is decoded into filter rows. Blank content, and any JSON
		// content, is sent as the stored string unchanged.
		if (StringUtils.isNotBlank(scheme) && schemeCodeType == SchemeCodeType.BASE64) {
			schemeMap.put("scheme", SerializationUtils.deSerializeFromBase64(scheme));
		} else {
			schemeMap.put("scheme", scheme);
		}
		// Report schemes leave out the entryEntity key entirely rather than sending it as null.
		if (!isReport) {
			schemeMap.put("entryEntity", filterScheme.getEntryEntity());
		}
		return schemeMap;
	}
}
