// Stand-in for the platform's DateTimeProp: a date-and-time field.
package kd.bos.entity.property;

import java.util.Date;

public class DateTimeProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public DateTimeProp() {
        setPropertyType(Date.class);
        setDefaultValue(null);
    }

    private int timeZoneTransType;
    private String mask = "yyyy-MM-dd HH:mm:ss";
    private boolean useRegion;

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    public java.text.DateFormat getDateFormat() {
        return new java.text.SimpleDateFormat(mask);
    }

    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }
}
