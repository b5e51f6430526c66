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

    private String displayFormatString;
    private String mask;

    /** The pattern the value is shown in; the date-time pattern when none is set. */
    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /** The pattern of the field's text: the display format, else that of its client type. */
    protected String pattern() {
        if (displayFormatString != null && !displayFormatString.isEmpty()) {
            return displayFormatString;
        }
        return "date".equals(getClientType()) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
    }

    public String format(Object dataEntity, Date value) {
        return value == null ? "" : new java.text.SimpleDateFormat(pattern()).format(value);
    }

    public Date parse(Object dataEntity, String text) throws java.text.ParseException {
        return new java.text.SimpleDateFormat(pattern()).parse(text);
    }
}
