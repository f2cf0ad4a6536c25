/*
 * Codes "1" to "4" mark calculated stages and codes "5" to "9" mark an error in a stage; getCode
 * gives the text stored in the column.
 */
package kd.swc.hsbp.common.enums;

/**
 * 核算名单计算状态（T_HSAS_CALPERSON_S.FCALSTATUS）
 */
public enum CalStateEnum {

    PRECAL_CALED("1"),
    PARTIAL_CALED("2"),
    TAX_CALED("3"),
    ALL_CALED("4"),
    PRECAL_ERROR("5"),
    PUSHTAX_ERROR("6"),
    TAXCAL_ERROR("7"),
    PULLTAX_ERROR("8"),
    AFTERCAL_ERROR("9");

    private final String code;

    CalStateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
