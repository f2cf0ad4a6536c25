/*
 * One named condition of a rule. param names a value as "entity.field", paramType says how to read
 * it, operators names the comparison, and value holds the operand as text. For example, name "B",
 * param "hsas_salaryfile.bsed", paramType "date", operators "greatOrEqual" and value "2024-02-01"
 * compare a file's start date with 1 February 2024.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * 规则条件：名称、参数（实体.字段）、参数类型、运算符、值及值类型（"1" 表示值为另一个字段）
 */
public class ConditionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String param;

    private String paramType;

    private String operators;

    /**
     * Held as text whatever paramType is; a date is written year-month-day, as "2024-02-01", and
     * the rule tests show that "2024/02/01" makes judging fail.
     */
    private String value;

    private String valueType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
