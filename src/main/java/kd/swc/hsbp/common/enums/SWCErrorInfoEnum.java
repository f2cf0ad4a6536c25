/*
 * Each constant pairs an error code with a default message text and a resource id. getErrInfo
 * passes the text, the id and the "swc-hsbp-common" project to ResManager.loadKDString, which
 * returns the text in the current language with {0}-style placeholders filled from the arguments.
 */
package kd.swc.hsbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 薪酬公共错误提示：错误码与提示文本（{0} 等为参数占位符）
 */
public enum SWCErrorInfoEnum {

    /**
     * The text is just the quote marks around {0}, so its result is a quoted argument that another
     * message can take as its own argument.
     */
    COMMON_QUOTES("COMMON_QUOTES", "“{0}”", "SWCErrorInfoEnum_0"),
    COMMON_DATA_MODIFY_NOT_ALLOWED("COMMON_DATA_MODIFY_NOT_ALLOWED", "{0}不允许修改。", "SWCErrorInfoEnum_1"),
    COMMON_CODE_RULE_ERR_LENGTH("COMMON_CODE_RULE_ERR_LENGTH", "编码长度超出限制，请检查编码规则。", "SWCErrorInfoEnum_2"),
    COMMON_CODE_RULE_SYSTEM_ERR("COMMON_CODE_RULE_SYSTEM_ERR", "编码规则生成编码失败，请联系管理员。", "SWCErrorInfoEnum_3"),
    COMMON_FUNCTION_RIGHT_CHANGED("COMMON_FUNCTION_RIGHT_CHANGED", "{0}功能权限已变更，请重新打开页面。", "SWCErrorInfoEnum_4"),
    COMMON_DATA_RIGHT_CHANGED("COMMON_DATA_RIGHT_CHANGED", "数据权限已变更，请重新打开页面。", "SWCErrorInfoEnum_5");

    /**
     * In every constant the code is the same text as the constant's name.
     */
    private final String errCode;
    private final String errInfo;
    private final String resourceId;

    SWCErrorInfoEnum(String errCode, String errInfo, String resourceId) {
        this.errCode = errCode;
        this.errInfo = errInfo;
        this.resourceId = resourceId;
    }

    public String getErrCode() {
        return errCode;
    }

    /**
     * The message in the current language with the arguments filled in, e.g. COMMON_QUOTES with
     * "Name" gives “Name”.
     */
    public String getErrInfo(Object... args) {
        return ResManager.loadKDString(errInfo, resourceId, "swc-hsbp-common", args);
    }
}
