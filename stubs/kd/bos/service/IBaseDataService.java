// Stand-in for the platform's basedata service interface.
package kd.bos.service;

import kd.bos.orm.query.QFilter;

public interface IBaseDataService {

    /**
     * The filter limiting a basedata entity's rows to those the user's org may use (orgId null: the
     * current org), or null when no restriction applies.
     */
    QFilter getBaseDataFilter(long userId, String appId, String entityName, Long orgId, boolean includeDisabled);
}
