/*
 * Finds the verify bill in formId whose relbillid equals data's relBillId, and returns it together
 * with formId and the passed-through verifyApp value.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

public class QueryVerifyBillByTaskIdHandler implements IVerifyBillDataHandler, Serializable {
    private static final long serialVersionUID = -5822897333439646358L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {
        String formId = getFormId(param);
        Map<String, Object> temParam = getData(param);
        return getVerifyBillByTaskId(formId, temParam);
    }

    private Map<String, Object> getVerifyBillByTaskId(String formId, Map<String, Object> param) {
        // The relBillId entry is cast to Long, so data must carry it as a Long and not as an
        // Integer.
        Long relBillId = (Long) param.get("relBillId");

        SWCDataServiceHelper orm = new SWCDataServiceHelper(formId);

        QFilter taskIdFilter = new QFilter("relbillid", "=", relBillId);

        DynamicObject dynamicObject = orm.queryOne(SWCHisBaseDataHelper.getSelectProperties(formId), new QFilter[]{taskIdFilter});
        // Payload keys: dataObject holds the queried bill, formId echoes the form, and verifyApp
        // is copied from data unchanged. Success is returned even when nothing matches.
        HashMap<Object, Object> data = new HashMap<>();
        data.put("dataObject",dynamicObject);
        data.put("formId",formId);
        data.put("verifyApp", param.get("verifyApp"));
        return success(data);
    }

}
