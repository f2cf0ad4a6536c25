/*
 * Tests saving, updating and listing calculation requests. Each test starts with an empty store
 * holding one task of org 7 and an enabled code rule for hsas_calrequest with prefix "CR-" and a
 * four-digit serial starting at 0. The first test follows numbering, batch numbers, status changes
 * and serial overflow; the second follows queue order, the tasks being calculated and the list
 * form.
 */
package kd.swc.hsbp.business.calrequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.common.vo.CalRequestVO;

/** Calculation requests. */
class CalRequestHelperTest {

    /**
     * Id of the task saved in reset; requests made in the tests point to it.
     */
    private long taskId;

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // Org 7 on the task shows up as the request's org once a request is saved.
        taskId = save("hsas_calpayrolltask", "org", 7L);
        save("bos_coderule", "bizobject", "hsas_calrequest", "prefix", "CR-", "seriallength", 4, "currentserial", 0L,
                "enable", true);
    }

    private static long save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    /**
     * Finds a request by the record id given to saveCalRequest; it gives null when none was saved.
     */
    private static DynamicObject request(long recordId) {
        return QueryServiceHelper.queryOne("hsas_calrequest", "number,caltask,org,type,runstatus,batchnum,count,creator",
                new QFilter[]{new QFilter("calrecord", "=", recordId)});
    }

    /**
     * Saves a request row directly, bypassing the helper, with a status and a creation time in
     * JDBC timestamp form.
     */
    private static long request(long taskId, String runStatus, String createTime) {
        return save("hsas_calrequest", "caltask", taskId, "runstatus", runStatus, "createtime", Timestamp.valueOf(createTime));
    }

    @Test
    void savedWithACodeRuleNumberThenUpdated() {
        // Arguments in order: task, count, type, run status, record id and batch number; a null
        // batch number makes the helper generate one.
        CalRequestHelper.saveCalRequest(taskId, 5, "1", "0", 41L, null);
        CalRequestHelper.saveCalRequest(taskId, 3, "1", "0", 42L, "B1");
        DynamicObject first = request(41L);
        // The serial starts at 0, so the first request is numbered CR-0001; the creator is the
        // context's current user, 1 here.
        assertEquals(Arrays.asList("CR-0001", taskId, 7L, "1", "0", 5, 1L), Arrays.asList(first.getString("number"),
                first.getLong("caltask"), first.getLong("org"), first.getString("type"), first.getString("runstatus"),
                first.getInt("count"), first.getLong("creator")));
        assertTrue(first.getString("batchnum").matches("\\d{15,17}"));
        assertEquals("CR-0002", request(42L).getString("number"));
        // Only the second request was saved with batch number B1.
        assertEquals(1, CalRequestHelper.getCalRequestCountByBatchNum("B1"));

        // Finished and stopped requests keep their status; an unknown record changes nothing.
        CalRequestHelper.updateCalRequest(41L, "1");
        assertEquals("1", request(41L).getString("runstatus"));
        CalRequestHelper.updateCalRequest(41L, "2");
        CalRequestHelper.updateCalRequest(41L, "0");
        assertEquals("2", request(41L).getString("runstatus"));
        // No request has record 43; the call must neither fail nor touch the others.
        CalRequestHelper.updateCalRequest(43L, "1");

        // A serial past the rule's length stops the save.
        DynamicObject rule = BusinessDataServiceHelper.loadSingle("bos_coderule", null, null);
        // With four digits the next serial, 10000, no longer fits.
        rule.set("currentserial", 9999L);
        SaveServiceHelper.update(rule);
        KDException error = assertThrows(KDException.class, () -> CalRequestHelper.saveCalRequest(taskId, 1, "1", "0", 44L, null));
        assertEquals("ERRCODE_CODERULE_VALIDATE_NUMBER", error.getErrorCode().getCode());
        // The failed save leaves no request behind for record 44.
        assertNull(request(44L));
    }

    @Test
    void queuedRequestsInOrderAndTheTasksBeingCalculated() {
        long otherTask = save("hsas_calpayrolltask", "org", 7L);
        long second = request(taskId, "0", "2024-03-01 10:00:00");
        long running = request(otherTask, "1", "2024-03-01 09:00:00");
        long third = request(taskId, "0", "2024-03-01 11:00:00");
        // A request with status "2" on a fresh task; the ordered list and getCalingTask both leave
        // it out.
        request(save("hsas_calpayrolltask"), "2", "2024-03-01 08:00:00");

        List<CalRequestVO> ordered = CalRequestHelper.loadAllRequestWithOrder();
        assertEquals(Arrays.asList(running, second, third), ordered.stream().map(CalRequestVO::getFid).collect(Collectors.toList()));
        // The running request has no queue place; the queued ones are numbered by creation time,
        // 10:00 before 11:00.
        assertEquals(Arrays.asList(null, 1, 2), ordered.stream().map(CalRequestVO::getOrder).collect(Collectors.toList()));

        RequestContext before = RequestContext.get();
        assertEquals(new HashSet<>(Arrays.asList(running, second, third)),
                CalRequestHelper.loadAllRequest().stream().map(CalRequestVO::getFid).collect(Collectors.toSet()));
        // loadAllRequest must leave tenant, account and current user of the request context as
        // they were before the call.
        assertEquals(Arrays.asList(before.getTenantId(), before.getAccountId(), before.getCurrUserId()),
                Arrays.asList(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(),
                        RequestContext.get().getCurrUserId()));

        // The tasks of the requests with statuses "0" and "1", collected into a set, so taskId
        // appears once despite two requests.
        assertEquals(new HashSet<>(Arrays.asList(taskId, otherTask)), CalRequestHelper.getCalingTask());

        ListShowParameter list = CalRequestHelper.getCalRequestListForm();
        assertEquals(Arrays.asList("hsas_calrequest", "hsas_calrequestlist"), Arrays.asList(list.getBillFormId(), list.getFormId()));
        assertSame(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
    }
}
