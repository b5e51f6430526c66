/*
 * Reads one system public parameter through ParameterReader's cache and memoizes it per thread by
 * name. A missing parameters map yields null.
 */
package kd.bos.filter;

import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.param.ParameterReader;

/**
 * 读取列表相关的系统公共参数（如 listtriggersearch、listfilterlayout），每个线程按参数名缓存。
 */
final class ListSysPublicParameter {

	private ListSysPublicParameter() {
	}

	/**
	 * 公共参数的值；未设置时为null
	 */
	static Object option(String parameterName) {
		// Key example: enableschemeshare_ListSysPublicParameter_option.
		return ThreadCache.get(parameterName + "_ListSysPublicParameter_option", () -> {
			Map<String, Object> publicParameters = ParameterReader.loadPublicParameterFromCache();
			return publicParameters == null ? null : publicParameters.get(parameterName);
		});
	}
}
