/*
 * Codes are ints while the status field holds their text, so 1 is stored as "1" and callers
 * convert between the two.
 */
package kd.swc.hsbp.common.enums;

/**
 * 停缓发状态（hsas_onholdfile.status 保存其编码的文本）
 */
public enum OnHoldStatusEnum {

    STATUS_ONHOLD(1),
    STATUS_STOPPAY(2),
    STATUS_TOPAY(3),
    STATUS_RELEASE(4);

    private final int code;

    OnHoldStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
