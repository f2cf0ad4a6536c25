/*
 * Writes collaboration task ids back onto records of the form named by formId. The data's idMap
 * maps a summary bill id to a list of entries; records are matched on id for hpdi_summaryvbill and
 * on relbillid for other forms. An entry applies when its collaAppSet holds the app number and it
 * has a non-zero task id and a non-empty task class. Each applied entry sets collatask,
 * collataskclass and either taskcenter or taskcentern, and all changed records are saved together.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

public class WriteBackTaskIdHandler implements IVerifyBillDataHandler, Serializable {

    private static final long serialVersionUID = 4222300055341912308L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {

        String formId = (String) param.get("formId");
        Map<String, Object> data = (Map<String, Object>) param.get("data");
        String appNumber = getAppNumber(param);

        return writeBackTaskId(formId, appNumber, data);
    }

    private Map<String, Object> writeBackTaskId(String formId, String appNumber, Map<String, Object> data) {

        // A missing form id or empty data is reported as an error, while an empty idMap below
        // counts as success.
        if (SWCStringUtils.isEmpty(formId) || CollectionUtils.isEmpty(data)) {
            return error(null);
        }

        Map<Long, List<Map<String, Object>>> idMap = (Map<Long, List<Map<String, Object>>>) MapUtils.getMap(data, "idMap", Collections.emptyMap());
        Set<Long> sumBillIds = new HashSet<>(idMap.keySet());
        if (CollectionUtils.isEmpty(sumBillIds)) {
            return success(null);
        }

        // For example, formId "hpdi_summaryvbill" filters on id, and any other form filters on
        // relbillid.
        String fieldKey = "hpdi_summaryvbill".equalsIgnoreCase(formId) ? "id" : "relbillid";
        SWCDataServiceHelper orm = new SWCDataServiceHelper(formId);

        String fields = "id,relbillid,taskcenter,taskcentern,collatask,collataskclass";
        DynamicObject[] query = orm.query(fields, new QFilter[]{new QFilter(fieldKey, QCP.in, sumBillIds)});
        if (query == null || query.length == 0) {
            return success(null);
        }

        List<DynamicObject> saveList = new ArrayList<>(query.length * 2);
        for (DynamicObject tmp : query) {

            long sumBillId = tmp.getLong(fieldKey);
            // A record whose bill id has no entries is left unchanged and is not saved.
            List<Map<String, Object>> tempList = MapUtils.getObject(idMap, sumBillId, Collections.emptyList());
            if (CollectionUtils.isEmpty(tempList)) {
                continue;
            }

            for (Map<String, Object> temp : tempList) {

                Set<String> collaAppSet = (Set<String>) MapUtils.getObject(temp, "collaAppSet", Collections.emptySet());
                if (!collaAppSet.contains(appNumber)) {
                    continue;
                }

                // A missing task id defaults to 0, which makes the check below skip the entry.
                Long collaTaskId = MapUtils.getLongValue(temp, "collaTaskId", 0L);
                String collaTaskClass = MapUtils.getString(temp, "collaTaskClass");
                if (collaTaskId != 0L && !SWCStringUtils.isEmpty(collaTaskClass)) {

                    tmp.set("collataskclass", collaTaskClass);
                    tmp.set("collatask", collaTaskId);
                    // A task class of hpdi_taskcenter, compared ignoring case, fills taskcenter;
                    // any other class fills taskcentern. If several entries apply, the last one's
                    // values remain.
                    if ("hpdi_taskcenter".equalsIgnoreCase(collaTaskClass)) {
                        tmp.set("taskcenter", collaTaskId);
                    } else {
                        tmp.set("taskcentern", collaTaskId);
                    }

                    // The record is added once for each entry that applies, so it can appear in
                    // the list more than once.
                    saveList.add(tmp);
                }
            }
        }

        // Save is called even when no record changed.
        orm.save(saveList.toArray(new DynamicObject[0]));
        return success(null);
    }

}
