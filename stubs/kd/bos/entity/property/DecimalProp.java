// Stand-in for the platform's decimal field property, with its scale.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.sql.Types;

public class DecimalProp extends FieldProp {

    private int scale = 10;
    private int precision = 23;
    private boolean useRegion;

    public DecimalProp() {
        setPropertyType(BigDecimal.class);
        setDbType(Types.DECIMAL);
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** Whether the number is shown in the user's regional format. */
    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO;
    }

    @Override
    public String getClientType() {
        return "decimal";
    }
}
