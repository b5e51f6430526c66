// Stand-in for the platform's basedata service: the scenario's basedata carry no org assignment.
package kd.bos.mvc.basedata;

import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;

public class BaseDataServiceImpl implements IBaseDataService {

    /** No basedata is assigned to orgs in the stand-in, so no row is held back: null. */
    @Override
    public QFilter getBaseDataFilter(long userId, String appId, String entityName, Long orgId, boolean includeDisabled) {
        return null;
    }
}
