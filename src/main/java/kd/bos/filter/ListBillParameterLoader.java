/*
 * Reads one bill parameter of an entity through ParameterReader's cache and memoizes the result
 * per thread, under a key built from the entity and parameter names.
 */
package kd.bos.filter;

import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.param.ParameterReader;

/**
 * 读取单据的列表参数（如 enablescheme、searchorforfast），每个线程按实体和参数名缓存。
 */
final class ListBillParameterLoader {

	private ListBillParameterLoader() {
	}

	/**
	 * 单据参数的值；单据没有该参数时为null，由调用方取默认
	 */
	static Object load(String entityName, String parameterName) {
		// Key example: entity e and parameter p give e_p_ListBillParameter_load.
		return ThreadCache.get(entityName + "_" + parameterName + "_ListBillParameter_load", () -> {
			Map<String, Object> billParameters = ParameterReader.loadBillParameterObjectFromCache(entityName);
			return billParameters == null ? null : billParameters.get(parameterName);
		});
	}
}
