/*
 * Looks up the verify bill in formId whose relbillid equals the summaryId entry of data, and
 * returns it as the success payload.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * Description: 通过归集单Id获取验证单
 */
public class QueryVerifyBillBySummaryIdHandler implements IVerifyBillDataHandler, Serializable {

    private static final long serialVersionUID = 1907269265808132110L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {
        Map<String, Object> data = getData(param);
        String formId = getFormId(param);
        getAppNumber(param);

        return queryVerifyBillBySummaryId(formId, data);
    }

    private Map<String, Object> queryVerifyBillBySummaryId(String formId, Map<String, Object> data) {
        // The cast needs a Long, so an Integer stored under summaryId fails with
        // ClassCastException.
        Long summaryId = (Long) data.get("summaryId");
        SWCDataServiceHelper helper = new SWCDataServiceHelper(formId);
        DynamicObject dynamicObject = helper.queryOne(SWCHisBaseDataHelper.getSelectProperties(formId), new QFilter[]{
                new QFilter("relbillid", "=", summaryId)
        });
        // Success is returned whatever queryOne yields, including when no row matches; callers
        // check the data entry themselves.
        return success(dynamicObject);
    }

}
