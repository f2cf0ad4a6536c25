/*
 * Lists the four ways a formula value can be saved, each tied to a one-character code string, and
 * maps loose type names onto them.
 */
package kd.swc.hsbp.business.formula.enums;

/**
 * 保存方式枚举值
 */
public enum SaveDataTypeEnum {

    /**
     * 数字
     */
    NUM("1"),
    /**
     * 文本
     */
    TEXT("2"),
    /**
     * 金额
     */
    AMOUNT("3"),
    /**
     * 日期
     */
    DATE("4");

    private String code;

    SaveDataTypeEnum(String code) {
        this.code = code;
    }

    /**
     * Matches case-insensitively: "string" or "text" give TEXT; "decimal", "numberic",
     * "bigdecimal" or "num" give NUM; "date" gives DATE; "amount" gives AMOUNT. Any other name,
     * including null, falls back to TEXT.
     */
    public static SaveDataTypeEnum getDataType(String name) {
        SaveDataTypeEnum dataType;
        if ("string".equalsIgnoreCase(name) || "text".equalsIgnoreCase(name)) {
            dataType = TEXT;
        } else if ("decimal".equalsIgnoreCase(name) || "numberic".equalsIgnoreCase(name)
            || "bigdecimal".equalsIgnoreCase(name) || "num".equalsIgnoreCase(name)) {
            dataType = NUM;
        } else if ("date".equalsIgnoreCase(name)) {
            dataType = DATE;
        } else if ("amount".equalsIgnoreCase(name)) {
            dataType = AMOUNT;
        } else {
            dataType = TEXT;
        }

        return dataType;
    }

    /**
     * Returns "1" for NUM through "4" for DATE, in declaration order.
     */
    public String getCodeByEnum() {
        return code;
    }
}
