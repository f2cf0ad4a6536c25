/*
 * Contract for receiving data pushed through cloud collaboration: accept hands the data map to the
 * given handler and returns its reply map.
 */
package kd.swc.hsbp.business.cloudcolla.verify;

import java.util.Map;

import kd.swc.hsbp.business.cloudcolla.verify.handler.IVerifyBillDataHandler;

public interface IVerifyBillService {

    /**
     * <p>接收云协同的数据</p>
     *
     * @param handler
     * @param data
     * @return
     */
    Map<String, Object> accept(IVerifyBillDataHandler handler, Map<String, Object> data);
}
