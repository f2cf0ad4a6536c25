/*
 * Each constant carries the text code of one operation that may hold the calculation list; getCode
 * returns it.
 */
package kd.swc.hsbp.common.enums;

/**
 * 核算名单占用操作类型：同一薪资核算组、场景和期间同一时间只允许一个操作修改名单
 */
public enum CalPersonLockEnum {

    ADD_PERSON("addperson"),
    REFRESH_PERSON("refreshperson");

    private final String code;

    CalPersonLockEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
