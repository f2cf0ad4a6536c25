package kd.swc.hsbp.common.enums;

/**
 * 规则条件参数类型。value 为规则内容中 paramType 的取值。
 */
public enum RuleParamTypeEnum {

    BOOLEAN("boolean"),
    DATE("date"),
    STRING("string"),
    NUMBER("number"),
    ENUM("enum"),
    DYNAMICOBJECT("dynamicobject");

    private final String value;

    RuleParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type whose value equals the text, or null when none does.
     */
    public static RuleParamTypeEnum getEnum(String value) {
        for (RuleParamTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
