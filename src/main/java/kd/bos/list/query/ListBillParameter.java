/*
 * Static reader for a bill's list settings. getListMaxReturnData looks the limit up in the cached
 * bill parameters and falls back to the platform default.
 */
package kd.bos.list.query;

import java.util.Map;

import kd.bos.param.ParameterReader;

/**
 * 单据列表参数：按单据参数读取列表的取数上限等设置，未设置时取平台默认值。
 */
public final class ListBillParameter {

	/** 单据参数中列表最大返回行数的参数名 */
	public static final String LIST_MAX_RETURN_DATA = "listmaxreturndata";

	/** 平台默认的列表最大返回行数 */
	public static final int DEFAULT_MAX_RETURN_DATA = 10000;

	/**
	 * Private, so the class is used only through its static members.
	 */
	private ListBillParameter() {
	}

	/**
	 * 列表一次查询最多返回的行数：单据参数 listmaxreturndata（正整数）；未设置或不是正整数时为 10000
	 */
	public static int getListMaxReturnData(String entityName) {
		Map<String, Object> billParam = ParameterReader.loadBillParameterObjectFromCache(entityName);
		// A missing parameter map is treated the same as an unset key.
		Object value = billParam == null ? null : billParam.get(LIST_MAX_RETURN_DATA);
		if (value != null) {
			try {
				// The text is trimmed first, so " 5000 " yields 5000. "0", "-3" and "abc" all fall
				// through to 10000.
				int maxReturnData = Integer.parseInt(value.toString().trim());
				if (maxReturnData > 0) {
					return maxReturnData;
				}
			} catch (NumberFormatException e) {
				// not a number: the default applies
			}
		}
		return DEFAULT_MAX_RETURN_DATA;
	}
}
