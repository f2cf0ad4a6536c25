/*
 * Wraps ScheduleServiceHelper as a singleton to create, delete and query scheduled jobs and plans.
 * createJob fills in the run-as fields before it submits the job. The delete methods first look up
 * the id in the sch_schedule or sch_job entity through SWCDataServiceHelper and only call the
 * delete when a record is found.
 */
package kd.swc.hsbp.business.job;

import java.time.ZonedDateTime;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 封装定时服务job、plan创建、删除、查询的方法
 */
public class JobDispatcherService {

    /**
     * Created eagerly when the class loads; the class has no other fields, so the shared instance
     * holds no state.
     */
    private static JobDispatcherService instance = new JobDispatcherService();

    private JobDispatcherService() {
    }

    public static JobDispatcherService getInstance() {
        return instance;
    }

    public String createJob(JobInfo jobInfo) {
        jobInfo.setRunByOrgId(0L);
        // The job runs as the user of the current request context, with org id 0 and language
        // zh_CN.
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setRunByLang(Lang.zh_CN);
        // 并发执行 设置为false
        jobInfo.setRunConcurrently(false);
        //创建Job
        String jobId = ScheduleServiceHelper.createJob(jobInfo);
        return jobId;
    }

    public String createPlan(PlanInfo planInfo) {
        String planId = ScheduleServiceHelper.createPlan(planInfo);
        return planId;
    }

    public boolean deletePlan(String planId) {
        SWCDataServiceHelper scheduleHelper = new SWCDataServiceHelper("sch_schedule");
        // 先查询当前定时任务配置是否存在
        boolean isExist = scheduleHelper.isExists(planId);
        // A plan that does not exist counts as deleted, so the method returns true.
        boolean isDeleteSuccess = true;
        if (isExist) {
            new ScheduleServiceHelper();
            isDeleteSuccess = ScheduleServiceHelper.deletePlan(planId);
        }
        return isDeleteSuccess;
    }

    public boolean deleteJob(String jobId) {
        SWCDataServiceHelper jobHelper = new SWCDataServiceHelper("sch_job");
        //先查询当前job是否存在
        boolean isExist = jobHelper.isExists(jobId);
        // A missing job likewise yields true without calling the delete.
        boolean isDeleteSuccess = true;
        if (isExist) {
            new ScheduleServiceHelper();
            isDeleteSuccess = ScheduleServiceHelper.deleteJob(jobId);
        }
        return isDeleteSuccess;
    }

    public Map<String, ZonedDateTime> getExecuteTime(String[] idArray) {
        return ScheduleServiceHelper.queryNextExecuteTime(idArray);
    }
}
