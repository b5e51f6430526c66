// Stand-in for the platform's facade over the core licence service (ServiceFactory "ICoreLicenseService").
package kd.bos.form;

import kd.bos.license.api.ICoreLicenseService;
import kd.bos.service.ServiceFactory;

public class CoreLicenseServiceFacade {

    private CoreLicenseServiceFacade() {
    }

    /** The licensed mode type, 0 when the service licenses none. */
    public static int getModelType() {
        Integer modeType = service().getModeType();
        return modeType == null ? 0 : modeType;
    }

    /** Whether the single-org manage mode is licensed. */
    public static boolean isSingleOrgMode() {
        return Boolean.TRUE.equals(service().isSingleOrgManageMode());
    }

    private static ICoreLicenseService service() {
        return ServiceFactory.getService(ICoreLicenseService.class);
    }
}
