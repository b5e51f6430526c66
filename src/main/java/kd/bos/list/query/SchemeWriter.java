/*
 * Deletes a share record together with its share users. It first looks up the users with
 * SchemeQuery, then removes the users and the share record through BusinessDataWriter.
 */
package kd.bos.list.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.filter.SchemeShareUser;
import kd.bos.entity.filter.ShareFilterScheme;

/**
 * 过滤方案的写入。
 */
public class SchemeWriter {

	private SchemeWriter() {
	}

	/**
	 * 删除共享记录及其共享用户
	 */
	public static void deleteShareScheme(Long shareId) {
		// A null id returns early and deletes nothing.
		if (shareId == null) {
			return;
		}
		List<Object> userPkIds = new ArrayList<>();
		// The user rows are collected by their pkid, since that is the key the delete call needs.
		for (SchemeShareUser user : new SchemeQuery().getSchemeShareUsers(shareId)) {
			userPkIds.add(user.getPkId());
		}
		// The users are removed first and the share record after them.
		BusinessDataWriter.delete(OrmUtils.getDataEntityType(SchemeShareUser.class), userPkIds.toArray());
		BusinessDataWriter.delete(OrmUtils.getDataEntityType(ShareFilterScheme.class), new Object[] { shareId });
	}
}
