// Stand-in for the platform's security log kinds.
package kd.bos.utils;

public enum SecurityTypeEnum {
    OVERPERMISSION
}
