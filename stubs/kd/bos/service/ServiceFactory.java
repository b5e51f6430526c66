// Stand-in for the platform's service registry: hands out the host's stand-in services by
// interface or by name, each made once.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

public class ServiceFactory {

    /** Service name -> the stand-in class that serves it. */
    private static final Map<String, String> IMPLEMENTATIONS = new HashMap<>();
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        IMPLEMENTATIONS.put("FormService", "kd.bos.mvc.form.FormServiceImpl");
        IMPLEMENTATIONS.put("SystemParamService", "kd.bos.mvc.SystemParameters");
        IMPLEMENTATIONS.put("ICoreLicenseService", "kd.bos.mvc.license.CoreLicenseServiceImpl");
        IMPLEMENTATIONS.put("OperationService", "kd.bos.mvc.operation.OperationServiceImpl");
        IMPLEMENTATIONS.put("PermissionService", "kd.bos.mvc.permission.PermissionServiceImpl");
        IMPLEMENTATIONS.put("IBaseDataService", "kd.bos.mvc.basedata.BaseDataServiceImpl");
        IMPLEMENTATIONS.put("IUserService", "kd.bos.mvc.user.UserServiceImpl");
        IMPLEMENTATIONS.put("AisEntityService", "kd.bos.mvc.ais.AisEntityServiceImpl");
        IMPLEMENTATIONS.put("kd.bos.mservice.list.ListColumnCompareService", "kd.bos.mservice.list.ListColumnCompareService");
        IMPLEMENTATIONS.put("IInteService", "kd.bos.mvc.report.ReportServices$InteService");
        IMPLEMENTATIONS.put("ProductSettingService", "kd.bos.mvc.report.ReportServices$ProductSetting");
        IMPLEMENTATIONS.put("IHotTipsService", "kd.bos.mvc.report.ReportServices$HotTips");
        IMPLEMENTATIONS.put("MetadataService", "kd.bos.mvc.report.ReportServices$Metadata");
        IMPLEMENTATIONS.put("BizAppService", "kd.bos.mvc.report.ReportServices$BizApp");
        IMPLEMENTATIONS.put("IAttachmentService", "kd.bos.mvc.attachment.AttachmentServiceImpl");
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(String name) {
        Object service = SERVICES.get(name);
        if (service == null && IMPLEMENTATIONS.containsKey(name)) {
            service = TypesContainer.createInstance(IMPLEMENTATIONS.get(name));
            SERVICES.put(name, service);
        }
        return (T) service;
    }

    public static <T> T getService(Class<T> type) {
        return getService(type.getSimpleName());
    }
}
