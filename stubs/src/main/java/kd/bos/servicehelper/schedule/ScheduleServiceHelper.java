// Stand-in for the platform's scheduler service helper: creates, deletes and queries jobs, plans and tasks of the
// in-memory scheduler.
package kd.bos.servicehelper.schedule;

import java.time.ZonedDateTime;
import java.util.Map;

import kd.bos.schedule.api.InMemoryScheduleManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {

    public static String createJob(JobInfo jobInfo) {
        return InMemoryScheduleManager.get().createJob(jobInfo);
    }

    public static String createPlan(PlanInfo planInfo) {
        return InMemoryScheduleManager.get().createPlan(planInfo);
    }

    public static boolean deleteJob(String jobId) {
        return InMemoryScheduleManager.get().deleteJob(jobId);
    }

    public static boolean deletePlan(String planId) {
        return InMemoryScheduleManager.get().deletePlan(planId);
    }

    public static Map<String, ZonedDateTime> queryNextExecuteTime(String[] planIds) {
        return InMemoryScheduleManager.get().queryNextExecuteTime(planIds);
    }

    public static TaskInfo queryTask(String taskId) {
        return InMemoryScheduleManager.get().queryTask(taskId);
    }
}
