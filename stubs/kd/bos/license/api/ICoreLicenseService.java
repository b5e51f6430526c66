// Stand-in for the platform's core licence service interface: the licensed org manage mode.
package kd.bos.license.api;

public interface ICoreLicenseService {

    /** Whether the tenant is licensed for the single-org manage mode. */
    Boolean isSingleOrgManageMode();

    /** The licensed mode type (1 standard version, 4 ...), or null when no mode is licensed. */
    Integer getModeType();
}
