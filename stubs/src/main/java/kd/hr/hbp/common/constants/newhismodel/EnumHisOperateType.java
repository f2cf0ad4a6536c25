// Stand-in for the HR base layer's history-model operation types.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {
    /** Save a version on the effective-date time line. */
    SAVE_VERSION("save_version"),
    /** Save a version without a time line. */
    NO_TIME_SAVE_VERSION("no_time_save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
