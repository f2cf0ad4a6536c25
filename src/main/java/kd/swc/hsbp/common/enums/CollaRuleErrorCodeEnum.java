/*
 * Plain constants with no codes, compared by identity or name.
 */
package kd.swc.hsbp.common.enums;

/**
 * 协作规则执行错误类型：条件不满足或一般错误
 */
public enum CollaRuleErrorCodeEnum {

    CONDITION_ERROR,
    DEFAULT_ERROR
}
