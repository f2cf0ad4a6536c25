/*
 * Checks SSCServiceHelper's task query, terminate and delete calls against task_task rows saved
 * through task(). Two tasks are saved for bill 500 and one for bill 501, then read back through
 * tasksOf. Bill 500's tasks are terminated and one of them is deleted by id. After each step the
 * test checks that only bill 500 changed and that repeating the call reports no success.
 */
package kd.swc.hsbp.business.ssc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SSCServiceHelperTest {

    /**
     * Empties the entity store before each test, so task counts start from nothing and no row from
     * another test shows up in a query.
     */
    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    /**
     * Saves one task_task row and returns the id read from the object after the save, so callers
     * can later delete by that id or compare it with query results.
     */
    private static long task(long billId, String billType, String state) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("task_task");
        task.set("billid", billId);
        task.set("billtype", billType);
        task.set("state", state);
        SaveServiceHelper.save(new DynamicObject[]{task});
        return task.getLong("id");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> tasksOf(long billId) {
        // Takes the list under "data" of the query result. The cast is unchecked because the
        // result map holds values of mixed types. Only calls expected to return a result map go
        // through here.
        return (List<Map<String, Object>>) SSCServiceHelper.taskQueryByBillId(Collections.singletonMap("billId", billId)).get("data");
    }

    @Test
    void queriesTerminatesAndDeletesTheTasksOfABill() {
        long payment = task(500L, "hsas_paymentbill", "pending");
        long approval = task(500L, "hsas_approvebill", "pending");
        task(501L, "hsas_paymentbill", "pending");

        List<Map<String, Object>> tasks = tasksOf(500L);
        assertEquals(2, tasks.size());
        // Results come back in the order of saving: the payment task first, then the approval
        // task.
        assertEquals(payment, tasks.get(0).get("taskId"));
        assertEquals("hsas_approvebill", tasks.get(1).get("billType"));

        Map<String, Object> terminated = SSCServiceHelper.taskApproveByTerminate(Collections.singletonMap("billId", 500L));
        assertEquals(true, terminated.get("success"));
        assertEquals("terminated", tasksOf(500L).get(0).get("state"));
        assertEquals("pending", tasksOf(501L).get(0).get("state"));
        // A second terminate on bill 500 reports success false.
        assertEquals(false, SSCServiceHelper.taskApproveByTerminate(Collections.singletonMap("billId", 500L)).get("success"));

        assertEquals(true, SSCServiceHelper.taskDeleteByTaskId(Collections.singletonMap("taskId", approval)).get("success"));
        assertEquals(1, tasksOf(500L).size());
        // Deleting an id that is already gone reports success false rather than throwing.
        assertEquals(false, SSCServiceHelper.taskDeleteByTaskId(Collections.singletonMap("taskId", approval)).get("success"));
        // a call the service refuses gives null
        assertNull(SSCServiceHelper.taskQueryByBillId(Collections.emptyMap()));
    }
}
