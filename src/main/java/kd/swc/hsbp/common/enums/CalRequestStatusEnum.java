/*
 * Each run state carries the one-digit text code kept in runstatus, from QUEUING at "0" to STOPPED
 * at "3".
 */
package kd.swc.hsbp.common.enums;

/**
 * 计算请求运行状态（hsas_calrequest.runstatus）
 */
public enum CalRequestStatusEnum {

    QUEUING("0"),
    DOING("1"),
    FINISHED("2"),
    STOPPED("3");

    private final String code;

    CalRequestStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
