/*
 * Gets bill numbers from the platform code rule service for one object, a list of objects, or a
 * batch of a given count, using the object's entity type name as the rule key. Every failure is
 * logged and then turned by generateCodeRuleException into a KDException carrying
 * ERRCODE_CODERULE_VALIDATE_NUMBER. getCodeRuleExceptionInfo is the reverse step for callers that
 * catch it.
 */
package kd.swc.hsbp.business.coderule;

import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.swc.hsbp.common.enums.SWCErrorInfoEnum;

/**
 * @Despriction 单据编号规则帮助类
 */
public class CodeRuleHelper {

    private static final Log log = LogFactory.getLog(CodeRuleHelper.class);

    /**
     * Error code on every exception this helper rethrows, and the only code
     * getCodeRuleExceptionInfo returns a message for.
     */
    public static final String ERRCODE_CODERULE_VALIDATE_NUMBER = "ERRCODE_CODERULE_VALIDATE_NUMBER";

    private CodeRuleHelper() {}

    public static String getNumber(DynamicObject entityDy, String orgId) {
        try {
            String entityId = entityDy.getDynamicObjectType().getName();
            return CodeRuleServiceHelper.getNumber(entityId, entityDy, orgId);
        } catch (Exception exception) {
            log.error("CodeRuleHelper.getNumber: ", exception);
            generateCodeRuleException(exception);
            // Never reached, because generateCodeRuleException throws on every path; Java still
            // requires a return here.
            return null;
        }
    }

    public static List<String> getNumbers(List<DynamicObject> entityDys) {
        // Null or empty input returns an empty list without calling the service, so nothing is
        // logged or thrown.
        if (entityDys == null || entityDys.size() == 0) {
            return Collections.emptyList();
        }
        try {
            // The entity id is read from the first element only and used for the whole list.
            String entityId = entityDys.get(0).getDynamicObjectType().getName();
            return CodeRuleServiceHelper.getNumbers(entityId, entityDys);
        } catch (Exception exception) {
            log.error("CodeRuleHelper.getNumbers: ", exception);
            generateCodeRuleException(exception);
            return Collections.emptyList();
        }
    }

    public static String[] getBatchNumber(DynamicObject entityDy, String orgId, int count) {
        // A zero or negative count returns an empty array before entityDy or the service is
        // touched.
        if (count <= 0) {
            return new String[] {};
        }
        try {
            String entityId = entityDy.getDynamicObjectType().getName();
            return CodeRuleServiceHelper.getBatchNumber(entityId, entityDy, orgId, count);
        } catch (Exception exception) {
            log.error("CodeRuleHelper.getBatchNumber: ", exception);
            generateCodeRuleException(exception);
            return new String[] {};
        }
    }

    /**
     * 将编码规则调用中的异常统一封装为错误码为ERRCODE_CODERULE_VALIDATE_NUMBER的KDException抛出，
     * 编码长度异常与编码校验异常保留具体提示，其余异常提示为系统异常。
     */
    private static void generateCodeRuleException(Exception exception) {
        KDException codeRuleExc;
        if (exception instanceof KDException) {
            KDException kdException = (KDException) exception;
            // Empty delimiter. The two codes tested below are different strings, so at most one
            // message is added.
            StringJoiner errMsg = new StringJoiner("");
            if ("CodeRule_Specific_PageCacheKey_propertiesMap".equals(kdException.getErrorCode().getCode())) {
                errMsg.add(SWCErrorInfoEnum.COMMON_CODE_RULE_ERR_LENGTH.getErrInfo());
            }
            if (ERRCODE_CODERULE_VALIDATE_NUMBER.equals(kdException.getErrorCode().getCode())) {
                errMsg.add(kdException.getErrorCode().getMessage());
            }
            // A non-empty message means one of the two known codes matched. For example, an
            // incoming ERRCODE_CODERULE_VALIDATE_NUMBER exception is rethrown with its own message
            // and the original as cause.
            if (errMsg.length() > 0) {
                ErrorCode errorCode = new ErrorCode(ERRCODE_CODERULE_VALIDATE_NUMBER, errMsg.toString());
                codeRuleExc = new KDException(errorCode, exception);
                throw codeRuleExc;
            }
        }
        // Any other exception, including a KDException with another code, ends here with the
        // generic system-error text.
        ErrorCode errorCode = new ErrorCode(ERRCODE_CODERULE_VALIDATE_NUMBER, SWCErrorInfoEnum.COMMON_CODE_RULE_SYSTEM_ERR.getErrInfo());
        codeRuleExc = new KDException(errorCode, exception);
        throw codeRuleExc;
    }

    /**
     * 获取编码规则校验异常的提示信息，非该类异常返回null
     */
    public static String getCodeRuleExceptionInfo(Exception exception) {
        // Null is returned for non-KDException input and for any other code.
        if (exception instanceof KDException) {
            KDException kdException = (KDException) exception;
            if (ERRCODE_CODERULE_VALIDATE_NUMBER.equals(kdException.getErrorCode().getCode())) {
                return kdException.getErrorCode().getMessage();
            }
        }
        return null;
    }
}
