/*
 * Forwards list-column compare lookups and combo searches to a ListColumnCompareService through a
 * DispatchService. Both calls resolve the cloud and app ids from the column meta via
 * ColumnMetaFactory, look up the dispatcher for that app, and invoke the named method with one
 * argument. They differ on failure: the compare lookup logs and returns null, while search logs
 * and rethrows the error as a KDBizException with a localized message.
 */
package kd.bos.list;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.list.column.ComboSearchValue;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

/**
 * 列表列查询过滤的微服务调用
 */
public class ListColumnCompareServiceHelper
{
    private ListColumnCompareServiceHelper() {
    }

    /**
     * 列的比较类型信息
     * @param listColumnMeta listColumnMeta
     * @return ListColumnCompares对象
     */
    static ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta) {
        try {
            ColumnMetaFactory.ServiceMeta serviceMeta = ColumnMetaFactory.getServiceMeta(listColumnMeta);
            // The remote result is cast to ListColumnCompares. Any exception, including a failed
            // cast, is logged, and the method then returns null.
            return (ListColumnCompares) getDispatchService(serviceMeta.getAppId()).invoke(
                getFactory(serviceMeta.getCloudId(), serviceMeta.getAppId()),
                "kd.bos.mservice.list.ListColumnCompareService",
                "getListColumnCompares",
                new Object[] {listColumnMeta});
        } catch(Exception e) {
            Log logger = LogFactory.getLog(ListColumnCompareServiceHelper.class);
            logger.error(e);
            return null;
        }
    }

    /**
     * 查询过滤
     * @param comboSearchValue 查询过滤对象
     * @return 过滤对象
     */
    public static QFilter search(ComboSearchValue comboSearchValue){
        try {
            ColumnMetaFactory.ServiceMeta serviceMeta = ColumnMetaFactory.getServiceMeta(comboSearchValue.getListColumnMeta());
            // The result is cast to QFilter. Failures are not swallowed here, so callers must
            // handle the KDBizException.
            return (QFilter) getDispatchService(serviceMeta.getAppId()).invoke(
                getFactory(serviceMeta.getCloudId(), serviceMeta.getAppId()),
                "kd.bos.mservice.list.ListColumnCompareService",
                "search",
                new Object[] {comboSearchValue});
        } catch(Exception e) {
            Log logger = LogFactory.getLog(ListColumnCompareServiceHelper.class);
            logger.error(e);
            throw new KDBizException(e, new ErrorCode("ListColumnCompareServiceSearchError", ResManager.loadKDString("调用业务处理的微服务出现错误，具体错误请查看日志！", "ListColumnCompareServiceHelper_0", "bos-form-core")));
        }
    }

    private static DispatchService getDispatchService(String appId) {
        // The app id is first mapped through ServiceLookup to the id of the app hosting the
        // service. The dispatcher is then looked up for that mapped id.
        return ServiceLookup.lookup(DispatchService.class, getServiceAppId(appId));
    }

    private static String getServiceAppId(String appId) {
        return ServiceLookup.getServiceAppId(appId);
    }

    /**
     * Both ids blank gives the shared factory class name. Otherwise both ids are put into the
     * pattern, even if only one is set; e.g. cloud 'bos' and app 'form' give
     * kd.bos.form.servicehelper.ServiceFactory.
     */
    private static String getFactory(String cloudId, String appId) {
        if (StringUtils.isBlank(cloudId) && StringUtils.isBlank(appId)) {
            return "kd.bos.service.ServiceFactory";
        }
        return String.format("kd.%s.%s.servicehelper.ServiceFactory", cloudId, appId);
    }
}
