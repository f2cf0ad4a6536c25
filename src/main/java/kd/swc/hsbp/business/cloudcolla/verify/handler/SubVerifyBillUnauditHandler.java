/*
 * Handles unaudit requests by passing the request to SubVerifyBillChangeStatusHandler and
 * returning its result unchanged.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.Map;

public class SubVerifyBillUnauditHandler implements IVerifyBillDataHandler, Serializable {

    private static final long serialVersionUID = 1163248314723840136L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {
        return new SubVerifyBillChangeStatusHandler().accept(param);
    }

}
