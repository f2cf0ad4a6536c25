/*
 * Handles discard requests by passing the request unchanged to SubVerifyBillChangeStatusHandler
 * and returning its result as is.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.Map;

public class SubVerifyBillDiscardHandler implements IVerifyBillDataHandler, Serializable {

    private static final long serialVersionUID = -1046459298617362095L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {
        return new SubVerifyBillChangeStatusHandler().accept(param);
    }

}
