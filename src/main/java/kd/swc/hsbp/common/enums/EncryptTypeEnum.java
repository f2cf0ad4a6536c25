/*
 * Codes are text, so callers compare strings: getCode gives "0" for ENCRYPT_TYPE_NONE and "1" for
 * ENCRYPT_TYPE_INTERNATIONAL.
 */
package kd.swc.hsbp.common.enums;

/**
 * 加密类型。编码 "0" 表示不加密（不计算摘要）。
 */
public enum EncryptTypeEnum {

    ENCRYPT_TYPE_NONE("0"),
    ENCRYPT_TYPE_INTERNATIONAL("1");

    private final String code;

    EncryptTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
