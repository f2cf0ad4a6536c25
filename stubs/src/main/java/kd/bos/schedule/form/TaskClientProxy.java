// Stand-in for the platform's client-side task list: the background tasks shown on each root page, kept in memory.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public final class TaskClientProxy {

    /** root page id -> (task id -> task). Guarded by TASKS. */
    private static final Map<String, Map<String, TaskInfo>> TASKS = new HashMap<>();

    private TaskClientProxy() {
    }

    public static boolean isExistTask(String taskId) {
        synchronized (TASKS) {
            for (Map<String, TaskInfo> tasks : TASKS.values()) {
                if (tasks.containsKey(taskId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Shows the task on the root page of the job form info. */
    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        synchronized (TASKS) {
            TASKS.computeIfAbsent(jobFormInfo.getRootPageId(), k -> new LinkedHashMap<>())
                    .put(taskInfo.getId(), taskInfo);
        }
    }

    /** Removes the task from the root page of the job form info. */
    public static void delTask(JobFormInfo jobFormInfo, String taskId, IFormView view) {
        synchronized (TASKS) {
            Map<String, TaskInfo> tasks = TASKS.get(jobFormInfo.getRootPageId());
            if (tasks != null) {
                tasks.remove(taskId);
                if (tasks.isEmpty()) {
                    TASKS.remove(jobFormInfo.getRootPageId());
                }
            }
        }
    }
}
