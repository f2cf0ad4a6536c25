// Stand-in for the platform's DateField: form metadata of a date field (time-zone conversion type, region flag).
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field {
    private int timeZoneTransType;
    private boolean useRegion;

    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }
}
