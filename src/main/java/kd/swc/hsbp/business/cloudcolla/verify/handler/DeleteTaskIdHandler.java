/*
 * Clears the collaboration task references held on verify bills for a batch of summary bill ids
 * and saves the bills. The outcome is reported in the result map of IVerifyBillDataHandler.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Description: 删除验证单关联云协同的任务id
 */
public class DeleteTaskIdHandler implements IVerifyBillDataHandler, Serializable {
    private static final long serialVersionUID = 4222300055341912308L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {
        String formId = (String) param.get("formId");
        Map<String, Object> data = (Map<String, Object>) param.get("data");
        return deleteTaskId(formId, data);
    }

    private Map<String, Object> deleteTaskId(String formId, Map<String, Object> data) {
        // A blank formId or empty data is the only failure case, and it is returned as error with
        // a null message.
        if (SWCStringUtils.isEmpty(formId) || CollectionUtils.isEmpty(data)) {
            return error(null);
        }

        List<Long> sumBillIds = (List<Long>) data.get("summaryIds");

        // Having nothing to clear counts as success, and so does finding no matching rows below.
        if (CollectionUtils.isEmpty(sumBillIds)) {
            return success(null);
        }

        SWCDataServiceHelper orm = new SWCDataServiceHelper(formId);

        // 记录不存在时不抛异常，直接返回成功
        QFilter idQfilter = new QFilter("hpdi_summaryvbill".equals(formId) ? "id" : "relbillid", "in", sumBillIds);

        // The filter built above matches the summary ids against id when formId is
        // hpdi_summaryvbill, and against relbillid otherwise.
        DynamicObject[] query = orm.query("id,relbillid,taskcenter,taskcentern,collatask,collataskclass", new QFilter[]{idQfilter});
        if (query == null || query.length == 0) {
            return success(null);
        }

        // Only collatask, taskcenter and taskcentern are cleared; collataskclass is read but left
        // as it is.
        for (DynamicObject tmp : query) {
            tmp.set("collatask", null);
            tmp.set("taskcenter", null);
            tmp.set("taskcentern", null);
        }

        orm.save(query);

        return success(null);
    }

}
