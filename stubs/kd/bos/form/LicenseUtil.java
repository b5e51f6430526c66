// Stand-in for the platform's licence check of the form layer: licensed only when the licence service grants a mode.
package kd.bos.form;

public class LicenseUtil {

    private LicenseUtil() {
    }

    /**
     * Whether the advanced features are licensed: the licence service must grant a mode type
     * (the host's licence service grants none, so this refuses).
     */
    public static boolean checkLicense() {
        return CoreLicenseServiceFacade.getModelType() != 0;
    }
}
