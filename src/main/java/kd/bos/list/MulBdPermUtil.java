/*
 * Stores a control's authorized primary keys as JSON in the view's page cache, under the control
 * key followed by "_authorizedData". Each call replaces the earlier list.
 */
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;

/**
 * 多选基础资料的权限工具：已选数据视为已授权，记录在页面缓存中。
 */
public final class MulBdPermUtil {

	private static final String AUTHORIZED_DATA = "_authorizedData";

	private MulBdPermUtil() {
	}

	/**
	 * 记录控件已授权的数据主键
	 */
	public static void setAuthorizedData(IFormView view, String controlKey, List<Object> pkIds) {
		view.getPageCache().put(controlKey + AUTHORIZED_DATA, SerializationUtils.toJsonString(pkIds));
	}
}
