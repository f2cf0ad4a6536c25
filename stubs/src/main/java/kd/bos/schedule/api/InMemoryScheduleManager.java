// Stand-in for the platform's scheduler service: jobs, plans and tasks kept in memory, with sch_job / sch_schedule
// rows in the entity store.
package kd.bos.schedule.api;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class InMemoryScheduleManager implements ScheduleManager {

    private static final String JOB_ENTITY = "sch_job";
    private static final String SCHEDULE_ENTITY = "sch_schedule";
    private static final InMemoryScheduleManager INSTANCE = new InMemoryScheduleManager();

    private final Map<String, JobInfo> jobs = new ConcurrentHashMap<>();
    private final Map<String, PlanInfo> plans = new ConcurrentHashMap<>();
    private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();

    private InMemoryScheduleManager() {
    }

    public static InMemoryScheduleManager get() {
        return INSTANCE;
    }

    public String createJob(JobInfo jobInfo) {
        if (jobInfo.getId() == null || jobInfo.getId().isEmpty()) {
            jobInfo.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        }
        jobs.put(jobInfo.getId(), jobInfo);
        saveRow(JOB_ENTITY, jobInfo.getId(), jobInfo.getName());
        return jobInfo.getId();
    }

    public String createPlan(PlanInfo planInfo) {
        if (planInfo.getCronExpression() != null) {
            // rejects an expression that cannot be evaluated
            new CronExpression(planInfo.getCronExpression());
        }
        if (planInfo.getId() == null || planInfo.getId().isEmpty()) {
            planInfo.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        }
        plans.put(planInfo.getId(), planInfo);
        saveRow(SCHEDULE_ENTITY, planInfo.getId(), planInfo.getName());
        return planInfo.getId();
    }

    public boolean deleteJob(String jobId) {
        boolean existed = jobs.remove(jobId) != null;
        DeleteServiceHelper.delete(JOB_ENTITY, new QFilter[] {new QFilter("id", "=", jobId)});
        return existed;
    }

    public boolean deletePlan(String planId) {
        boolean existed = plans.remove(planId) != null;
        DeleteServiceHelper.delete(SCHEDULE_ENTITY, new QFilter[] {new QFilter("id", "=", planId)});
        return existed;
    }

    @Override
    public void disableJob(String jobId) {
        JobInfo job = jobs.get(jobId);
        if (job != null) {
            job.setEnable(false);
        }
    }

    @Override
    public void disableSchedule(String scheduleId) {
        PlanInfo plan = plans.get(scheduleId);
        if (plan != null) {
            plan.setEnable(false);
        }
    }

    /** Next run time of each enabled plan (by plan id) that has one. */
    public Map<String, ZonedDateTime> queryNextExecuteTime(String[] planIds) {
        Map<String, ZonedDateTime> result = new HashMap<>();
        if (planIds == null) {
            return result;
        }
        ZonedDateTime now = ZonedDateTime.now();
        for (String planId : planIds) {
            PlanInfo plan = plans.get(planId);
            if (plan == null || !plan.isEnable() || plan.getCronExpression() == null) {
                continue;
            }
            JobInfo job = jobs.get(plan.getJobId());
            if (job != null && !job.isEnable()) {
                continue;
            }
            ZonedDateTime next = new CronExpression(plan.getCronExpression()).next(now);
            if (next != null) {
                result.put(planId, next);
            }
        }
        return result;
    }

    public TaskInfo queryTask(String taskId) {
        return taskId == null ? null : tasks.get(taskId);
    }

    /**
     * The platform's part of running a job: records a task of the job started by the plan, runs the task object in
     * the calling thread under the current RequestContext and marks the task completed or failed. Returns the task.
     */
    public TaskInfo runTask(AbstractTask task, String jobId, String scheduleId, Map<String, Object> params) {
        TaskInfo info = new TaskInfo(String.valueOf(DBServiceHelper.genGlobalLongId()), jobId, scheduleId);
        tasks.put(info.getId(), info);
        JobInfo job = jobs.get(jobId);
        if (job != null) {
            job.setTaskId(info.getId());
        }
        task.setTaskId(info.getId());
        try {
            task.execute(RequestContext.get(), params);
            info.setStatus(TaskInfo.STATUS_COMPLETED);
        } catch (RuntimeException e) {
            info.setStatus(TaskInfo.STATUS_FAILED);
            throw e;
        }
        return info;
    }

    private static void saveRow(String entity, String id, String name) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", id);
        row.set("name", name);
        SaveServiceHelper.save(new DynamicObject[] {row});
    }
}
