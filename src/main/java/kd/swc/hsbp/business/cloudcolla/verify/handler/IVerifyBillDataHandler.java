/*
 * Contract for verify bill data handlers: accept takes a map with formId, appNumber and data
 * entries and returns a result map built by error or success.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.util.HashMap;
import java.util.Map;

public interface IVerifyBillDataHandler {

    Map<String, Object> accept(Map<String, Object> param);

    /**
     * The result always has success and data keys; only error adds msg, and in that case data is
     * null.
     */
    default Map<String, Object> error(String msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("success",false);
        result.put("data", null);
        result.put("msg", msg);
        return result;
    }

    default Map<String, Object> success(Object data) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("success",true);
        result.put("data", data);
        return result;
    }
    default String getFormId(Map<String, Object> param) {
        return (String)param.get("formId");
    }

    default String getAppNumber(Map<String, Object> param) {
        return (String)param.get("appNumber");
    }

    default Map<String,Object> getData(Map<String, Object> param) {
        return (Map<String, Object>) param.get("data");
    }
}
