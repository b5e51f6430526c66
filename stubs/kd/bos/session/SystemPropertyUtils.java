// Stand-in for the platform's tenant-scoped system properties: the JVM system property "<tenant>.<key>", else "<key>".
package kd.bos.session;

public class SystemPropertyUtils {

    private SystemPropertyUtils() {
    }

    /** The tenant's value of the property, the global one when the tenant has none, else null. */
    public static String getProptyByTenant(String key, String tenantId) {
        String value = tenantId == null ? null : System.getProperty(tenantId + "." + key);
        return value != null ? value : System.getProperty(key);
    }
}
