/*
 * Maps each VerifyBillHandlerType to the IVerifyBillDataHandler that performs that bill operation,
 * so callers pick behaviour by operation type and then work through the shared interface. create
 * builds a new handler on every call and keeps no state, so no two calls share an instance. A type
 * without a case here is rejected with a business exception rather than returned as null.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler.factory;

import kd.bos.exception.KDBizException;
import kd.swc.hsbp.business.cloudcolla.verify.handler.DeleteTaskIdHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.IVerifyBillDataHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.QueryVerifyBillBySummaryIdHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.QueryVerifyBillByTaskIdHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.SubVerifyBillAuditHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.SubVerifyBillChangeStatusHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.SubVerifyBillConvertHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.SubVerifyBillDeleteHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.SubVerifyBillDiscardHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.SubVerifyBillSaveHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.SubVerifyBillSubmitHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.SubVerifyBillUnauditHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.WriteBackTaskIdHandler;
import kd.swc.hsbp.common.enums.VerifyBillHandlerType;

/**
 * @Despriction 单据公共类型工厂类
 */
public class VerifyBillHandlerFactory {

    /**
     * 生成单据操作处理器
     *
     * @param operateType 单据操作类型，值必须是VerifyBillHandlerType中定义的
     */
    public static IVerifyBillDataHandler create(VerifyBillHandlerType operateType){
        // Switching on a null operateType throws NullPointerException before any case is matched.
        // Each branch below returns a freshly constructed handler.
        switch (operateType) {
            case SAVE:
                return new SubVerifyBillSaveHandler();
            case DELETE:
                return new SubVerifyBillDeleteHandler();
            case AUDIT:
                return new SubVerifyBillAuditHandler();
            case QUERY_BY_TASK_ID:
                return new QueryVerifyBillByTaskIdHandler();
            case QUERY_BY_SUMMARY_ID:
                return new QueryVerifyBillBySummaryIdHandler();
            case WRITE_BACK_TASK_ID:
                return new WriteBackTaskIdHandler();
            case SUBMIT:
                return new SubVerifyBillSubmitHandler();
            case UNAUDIT:
                return new SubVerifyBillUnauditHandler();
            case DISCARD:
                return new SubVerifyBillDiscardHandler();
            case BATCH_CLEAR_TASK_ID:
                return new DeleteTaskIdHandler();
            case RULE_ENGINE_CONVERT:
                return new SubVerifyBillConvertHandler();
            case CHANGE_STATUS:
                return new SubVerifyBillChangeStatusHandler();
            default:
                // Reached by any enum constant not listed above. The message is built from the
                // constant's own name followed by " not support yet.".
                throw new KDBizException(operateType + " not support yet.");
        }
    }
}
