// Stand-in for the platform's date-time field property.
package kd.bos.entity.property;

import java.sql.Types;
import java.util.Date;

public class DateTimeProp extends FieldProp {

    private boolean useRegion;
    private int regionType;

    public DateTimeProp() {
        setPropertyType(Date.class);
        setDbType(Types.TIMESTAMP);
    }

    /** Whether the time is shown in the user's time zone. */
    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    /** 1 when the time zone is taken from the data, 0 from the user. */
    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    @Override
    public String getClientType() {
        return "datetime";
    }
}
