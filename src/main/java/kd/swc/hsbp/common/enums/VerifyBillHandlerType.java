/*
 * Twelve plain constants naming data operations on verify bills; they carry no values beyond their
 * names.
 */
package kd.swc.hsbp.common.enums;

/**
 * 核定单据数据处理类型
 */
public enum VerifyBillHandlerType {

    SAVE,
    DELETE,
    AUDIT,
    QUERY_BY_TASK_ID,
    QUERY_BY_SUMMARY_ID,
    WRITE_BACK_TASK_ID,
    SUBMIT,
    UNAUDIT,
    DISCARD,
    BATCH_CLEAR_TASK_ID,
    RULE_ENGINE_CONVERT,
    CHANGE_STATUS
}
