/*
 * Maps each operator text found in rule content to a constant. getEnum scans values() in
 * declaration order and compares with equals, which is case-sensitive, so "Equal" matches nothing.
 */
package kd.swc.hsbp.common.enums;

/**
 * 规则条件运算符。value 为规则内容中 operators 的取值。
 */
public enum RuleOperatorEnum {

    EQUAL("equal"),
    NOT_EQUAL("notEqual"),
    IS_NULL("isNull"),
    IS_NOT_NULL("isNotNull"),
    LESS_THAN("lessThan"),
    LESS_OR_EQUAL("lessOrEqual"),
    /**
     * The text is greatThan, not greaterThan; getEnum matches only that spelling, as it does for
     * the other three greatXxx operators.
     */
    GREATER_THAN("greatThan"),
    GREATER_OR_EQUAL("greatOrEqual"),
    IN("in"),
    NOT_IN("notIn"),
    CONTAINS("contains"),
    NOT_CONTAINS("notContains"),
    STARTS_WITH("startsWith"),
    ENDS_WITH("endsWith"),
    TODAY("today"),
    YESTERDAY("yesterday"),
    TOMORROW("tomorrow"),
    THIS_WEEK("thisWeek"),
    LAST_WEEK("lastWeek"),
    NEXT_WEEK("nextWeek"),
    THIS_MONTH("thisMonth"),
    LAST_MONTH("lastMonth"),
    NEXT_MONTH("nextMonth"),
    LAST3MONTH("last3Month"),
    NEXT3MONTH("next3Month"),
    THIS_QUARTER("thisQuarter"),
    LAST_QUARTER("lastQuarter"),
    NEXT_QUARTER("nextQuarter"),
    THIS_YEAR("thisYear"),
    LAST_YEAR("lastYear"),
    NEXT_YEAR("nextYear"),
    LESS_THAN_DAY("lessThanDay"),
    GREATER_THAN_DAY("greatThanDay"),
    LESS_OR_EQUAL_DAY("lessOrEqualDay"),
    GREATER_OR_EQUAL_DAY("greatOrEqualDay"),
    LAST_PERIOD("lastPeriod"),
    IS_OR_IS_SUB("isOrIsSub"),
    NOT_AND_NOTSUB("notAndNotSub");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The operator whose value equals the text, or null when none does.
     */
    public static RuleOperatorEnum getEnum(String value) {
        // A linear scan of all 38 constants; a null argument never matches, since equals with null
        // is false.
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        // Reached for null, unknown or differently cased text, so callers must handle a null
        // result.
        return null;
    }
}
