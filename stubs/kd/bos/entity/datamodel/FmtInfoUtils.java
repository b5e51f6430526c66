// Stand-in for the platform's format helpers: whether quantities take the material's precision.
package kd.bos.entity.datamodel;

import kd.bos.param.ParameterReader;

public class FmtInfoUtils {

    /** The public parameter that switches the material precision on. */
    public static final String MATERIAL_PRECISION_PARAMETER = "ismaterialprecisionenable";

    private FmtInfoUtils() {
    }

    /** Whether the material precision applies: the public parameter, off by default. */
    public static boolean applyMaterialPrecision() {
        Object value = ParameterReader.loadPublicParameterFromCache().get(MATERIAL_PRECISION_PARAMETER);
        return value != null && ("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
    }
}
