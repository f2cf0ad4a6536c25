package kd.swc.hsbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤业务项目类型（业务项目 attitemtype 的取值）及其名称
 */
public enum AttBizItemtypeEnum {

    ATTENDANCE("1", "出勤", "AttBizItemtypeEnum_0"),
    LEAVE("2", "休假", "AttBizItemtypeEnum_1"),
    OVERTIME("3", "加班", "AttBizItemtypeEnum_2"),
    BUSINESS_TRIP("4", "出差", "AttBizItemtypeEnum_3");

    private final String code;
    private final String desc;
    private final String resourceId;

    AttBizItemtypeEnum(String code, String desc, String resourceId) {
        this.code = code;
        this.desc = desc;
        this.resourceId = resourceId;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name of the type with this code in the current language, or null for an unknown code.
     */
    public static String getDesc(String code) {
        for (AttBizItemtypeEnum type : values()) {
            if (type.code.equals(code)) {
                return ResManager.loadKDString(type.desc, type.resourceId, "swc-hsbp-common");
            }
        }
        return null;
    }
}
