/*
 * Result states with lower-case text codes, returned by getCode.
 */
package kd.swc.hsbp.common.enums;

/**
 * 结果状态
 */
public enum ResultStatusEnum {

    SUCCESS("success"),
    FAIL("fail"),
    WARN("warn");

    private final String code;

    ResultStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
