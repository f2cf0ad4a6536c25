// Stand-in for the shared-service ("ssc") cloud's task app service ITaskService: tasks of bills, kept as "task_task"
// rows in the store (bill id, bill type, state "pending" or "terminated"). Answers {"success", "message", "data"}.
package kd.bos.servicehelper.dispatch.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaskService {

    private static final String TASK_ENTITY = "task_task";
    private static final String PENDING = "pending";
    private static final String TERMINATED = "terminated";

    /** The tasks of the bill "billId", of any bill type: data is a list of {"taskId", "billId", "billType", "state"}. */
    public Map<String, Object> taskQueryByBillId(Map<String, Object> param) {
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(TASK_ENTITY, "id,billid,billtype,state",
                new QFilter[]{new QFilter("billid", "=", required(param, "billId"))}, "id")) {
            Map<String, Object> task = new HashMap<>(8);
            task.put("taskId", row.getLong("id"));
            task.put("billId", row.getLong("billid"));
            task.put("billType", row.getString("billtype"));
            task.put("state", row.getString("state"));
            tasks.add(task);
        }
        return result(true, null, tasks);
    }

    /** Terminates the pending tasks of the bill "billId" (data: their ids); fails when the bill has none pending. */
    public Map<String, Object> taskApproveByTerminate(Map<String, Object> param) {
        Object billId = required(param, "billId");
        DynamicObject[] tasks = BusinessDataServiceHelper.load(TASK_ENTITY, "id,state",
                new QFilter[]{new QFilter("billid", "=", billId), new QFilter("state", "=", PENDING)});
        if (tasks.length == 0) {
            return result(false, "No pending task of bill " + billId, null);
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject task : tasks) {
            task.set("state", TERMINATED);
            ids.add(task.getPkValue());
        }
        SaveServiceHelper.update(tasks);
        return result(true, null, ids);
    }

    /** Deletes the task "taskId"; fails when there is no such task. */
    public Map<String, Object> taskDeleteByTaskId(Map<String, Object> param) {
        Object taskId = required(param, "taskId");
        if (DeleteServiceHelper.delete(TASK_ENTITY, new QFilter[]{new QFilter("id", "=", taskId)}) == 0) {
            return result(false, "No task " + taskId, null);
        }
        return result(true, null, taskId);
    }

    private static Object required(Map<String, Object> param, String key) {
        Object value = param == null ? null : param.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Missing parameter " + key);
        }
        return value;
    }

    private static Map<String, Object> result(boolean success, String message, Object data) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
