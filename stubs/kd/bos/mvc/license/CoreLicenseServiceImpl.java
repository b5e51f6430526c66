// Stand-in for the platform's licence service: there is no licence here, so it always refuses:
// not the single-org manage mode and no licensed mode type; nothing switches it.
package kd.bos.mvc.license;

import kd.bos.license.api.ICoreLicenseService;

public final class CoreLicenseServiceImpl implements ICoreLicenseService {

    @Override
    public Boolean isSingleOrgManageMode() {
        return Boolean.FALSE;
    }

    @Override
    public Integer getModeType() {
        return null;
    }
}
