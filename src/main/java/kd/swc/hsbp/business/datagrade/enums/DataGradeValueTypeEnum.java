package kd.swc.hsbp.business.datagrade.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 数据档位值类型
 *
 */
public enum DataGradeValueTypeEnum {

    /**
     * Codes are the values held in value type fields, and desc is a lowercase type keyword. Each
     * name is loaded in the current language when getName is called.
     */
    DECIMAL("1010_S", "decimal", new SWCI18NParam("数值", "DataGradeValueTypeEnum_0", "swc-hsbp-business")),
    AMOUNT("1020_S", "amount", new SWCI18NParam("金额", "DataGradeValueTypeEnum_1", "swc-hsbp-business")),
    TEXT("1030_S", "string", new SWCI18NParam("文本", "DataGradeValueTypeEnum_2", "swc-hsbp-business")),
    INTEGER("1040_S", "int", new SWCI18NParam("整数", "DataGradeValueTypeEnum_3", "swc-hsbp-business")),
    DATE("1050_S", "date", new SWCI18NParam("日期", "DataGradeValueTypeEnum_4", "swc-hsbp-business"));

    private String code = "";
    private String desc = "";
    private SWCI18NParam name;

    private DataGradeValueTypeEnum(String code, String desc, SWCI18NParam name) {
        this.code = code;
        this.desc = desc;
        this.name = name;
    }

    public String getCode(){
        return this.code;
    }

    public String getDesc(){
        return this.desc;
    }

    public String getName(){
        return this.name.loadKDString();
    }

}
