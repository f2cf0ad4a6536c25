/*
 * Plain constants with no codes, compared by identity or name.
 */
package kd.swc.hsbp.common.enums;

/**
 * 加密级别：标准（仅内置密钥）或高级（再加高级密钥和二级密钥）
 */
public enum EncryptLevelEnum {

    ENCRYPT_LEVEL_STANDARD,
    ENCRYPT_LEVEL_HIGH
}
