/*
 * Passes the summaryBills array from data, together with formId, to
 * VerifyBillDataService.invokeOperateBySummaryIds and returns its result map as it is, taking the
 * same path as the audit handler.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.cloudcolla.verify.VerifyBillDataService;

/**
 * 流程状态调整
 */
public class SubVerifyBillChangeStatusHandler implements IVerifyBillDataHandler, Serializable {
    private static final long serialVersionUID = 1320585969227907983L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {
        String formId = getFormId(param);
        Map<String, Object> data = getData(param);
        // A value under summaryBills that is not a DynamicObject[] throws ClassCastException here.
        DynamicObject[] summaryBills = (DynamicObject[]) data.get("summaryBills");

        return VerifyBillDataService.getInstance().invokeOperateBySummaryIds(summaryBills, formId);
    }

}
