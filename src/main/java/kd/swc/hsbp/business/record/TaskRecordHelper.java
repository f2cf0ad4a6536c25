/*
 * Keeps hsbs_taskrecord rows that track background jobs and links them to the scheduler's client
 * task view. saveTaskRecordData creates an in-progress record holding the serialized JobFormInfo,
 * and the single and batch update methods move only in-progress records to a new status.
 * queryTaskRecords lists records oldest first by optional creator, status and type. showTask
 * re-attaches a still-running scheduler task to a view and starts a monitor thread; delTask and
 * delTaskRecord remove the client task and the stored records.
 */
package kd.swc.hsbp.business.record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 任务记录实体通用处理
 */
public class TaskRecordHelper {

    private static final Log LOGGER = LogFactory.getLog(TaskRecordHelper.class);
    private static final String HSBS_TASKRECORD = "hsbs_taskrecord";
    /** 任务状态 **/
    public static final String TASK_STATUS_FINISH = "1";
    public static final String TASK_STATUS_IN_PROGRESS = "2";
    public static final String TASK_STATUS_CANCEL = "3";
    /** 任务类型 */
    // 计算类
    public static final String TASK_TYPE_CAL = "1";
    // 导入类
    public static final String TASK_TYPE_IMPORT = "2";
    // 导出类
    public static final String TASK_TYPE_EXPORT = "3";
    // 批量增员
    public static final String TASK_TYPE_ADDPER = "4";
    // 折算
    public static final String TASK_TYPE_PRORATION = "5";
    // 作业成本分摊
    public static final String TASK_TYPE_COSTALLOCATION = "6";
    // 银行报盘
    public static final String TASK_TYPE_BANKOFFER = "7";
    // 生成算表
    public static final String TASK_TYPE_CALTABLE = "8";

    public static final String TASK_TYPE_PAYSETTINGUPDATE = "9";
    /** 父页面的父页面key */
    public static final String PARENT_PAGE_KEY = "parent_page_{0}";

    /**
     * 保存后台作业的候台任务与线程的记录，需要同事启动线程监控后台任务
     *
     * @param businessTaskId 生成时候的任务id
     * @param jobFormInfo 业务任务
     * @param taskType 任务类型
     * @return 任务ID
     */
    public static Long saveTaskRecordData(String userId, Long businessTaskId, JobFormInfo jobFormInfo, String taskType) {
        // Each call creates a new record in progress stamped with the current time; the returned
        // value is the id read from the object after saveOne.
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        Date nowDate = new Date();
        DynamicObject taskRecord = taskRecordHelper.generateEmptyDynamicObject();
        taskRecord.set("businesstaskid", businessTaskId);
        taskRecord.set("starttime", nowDate);
        try {
            // The whole JobFormInfo is stored as JSON in platforminfo, which queryTaskRecords
            // later returns; if serialization fails nothing is saved and null is returned.
            taskRecord.set("platforminfo", SWCJSONUtils.toString(jobFormInfo));
        } catch (IOException e) {
            LOGGER.error(e);
            return null;
        }
        taskRecord.set("taskstatus", TASK_STATUS_IN_PROGRESS);
        taskRecord.set("tasktype", taskType);
        taskRecord.set("description", jobFormInfo.getJobInfo().getName());
        taskRecord.set("platformtaskid", jobFormInfo.getJobInfo().getTaskId());
        taskRecord.set("createtime", nowDate);
        taskRecord.set("modifytime", nowDate);
        // userId must be a numeric string, otherwise Long.valueOf throws NumberFormatException
        // before the save.
        taskRecord.set("creator", Long.valueOf(userId));
        taskRecord.set("modifier", Long.valueOf(userId));
        taskRecordHelper.saveOne(taskRecord);
        return taskRecord.getLong("id");
    }

    /**
     * 修改单个任务记录数据
     *
     * @param userId
     * @param id
     * @param taskStatus
     */
    public static void updateTaskRecordStatus(String userId, Long id, String taskStatus) {
        // Does nothing for a null id, an empty status or a missing record.
        if (id == null || StringUtils.isEmpty(taskStatus)) {
            return;
        }
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        DynamicObject taskRecord = taskRecordHelper.queryOne(id);
        if (taskRecord == null) {
            return;
        }
        // 如果当前已经完成或者已经取消. 无法再执行其他状态操作
        if (!TaskRecordHelper.TASK_STATUS_IN_PROGRESS.equals(taskRecord.get("taskstatus"))) {
            return;
        }
        taskRecord.set("taskstatus", taskStatus);
        taskRecord.set("modifytime", new Date());
        // The modifier is changed only when a user id is given; the modify time is always
        // refreshed.
        if (!StringUtils.isEmpty(userId)) {
            taskRecord.set("modifier", Long.valueOf(userId));
        }
        taskRecordHelper.updateOne(taskRecord);
    }

    /**
     * 修改多个任务记录数据
     *
     * @param userId
     * @param ids
     * @param taskStatus
     */
    public static void batchUpdateTaskRecordStatus(Long userId, Long[] ids, String taskStatus) {
        // Applies the same only-in-progress rule per record and writes all changed records in one
        // update call; nothing is written when every record is skipped.
        if (ids == null || ids.length <= 0 || StringUtils.isEmpty(taskStatus)) {
            return;
        }
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        DynamicObject[] taskRecords = taskRecordHelper.query(ids);
        if (taskRecords == null || taskRecords.length <= 0) {
            return;
        }
        List<DynamicObject> updatedList = new ArrayList<>(taskRecords.length);
        for (DynamicObject taskRecord : taskRecords) {
            // 如果当前已经完成或者已经取消. 无法再执行其他状态操作
            if (!TaskRecordHelper.TASK_STATUS_IN_PROGRESS.equals(taskRecord.get("taskstatus"))) {
                continue;
            }
            taskRecord.set("taskstatus", taskStatus);
            taskRecord.set("modifytime", new Date());
            if (userId != null) {
                taskRecord.set("modifier", userId);
            }

            updatedList.add(taskRecord);
        }
        if (CollectionUtils.isEmpty(updatedList)) {
            return;
        }
        DynamicObject[] updatedArray = new DynamicObject[updatedList.size()];
        taskRecordHelper.update(updatedList.toArray(updatedArray));
    }

    /**
     * 查询任务记录
     *
     * @param userId
     * @param taskStatus
     * @param taskType
     * @return
     */
    public static DynamicObjectCollection queryTaskRecords(Long userId, String taskStatus, String taskType) {
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        // A condition on the constant "1" serves as a base that the optional conditions are and-ed
        // onto; with no arguments set it selects every task record.
        QFilter filter = new QFilter("1", "=", 1);
        if (!SWCObjectUtils.isEmpty(userId)) {
            filter.and(new QFilter("creator", "=", userId));
        }
        if (!SWCStringUtils.isEmpty(taskStatus)) {
            filter.and(new QFilter("taskstatus", "=", taskStatus));
        }
        if (!SWCStringUtils.isEmpty(taskType)) {
            filter.and(new QFilter("tasktype", "=", taskType));
        }
        String selectProperties = "id,businesstaskid,platformtaskid,platforminfo";
        QFilter[] filters = {filter};
        // Ascending createtime puts the oldest task first.
        return taskRecordHelper.queryOriginalCollection(selectProperties, filters, "createtime asc");
    }

    /**
     *
     * @param view
     * @param jobFormInfo 要展示的任务
     * @param taskId 要判断和更新的任务id
     * @param rootPageId 要展示的视图的父类id
     * @return
     */
    public static boolean showTask(IFormView view, JobFormInfo jobFormInfo, String taskId, String rootPageId) {
        // Returns false when the job info or task id is missing, when the scheduler no longer
        // knows the task or reports it ended, or when the task info has no id; otherwise it
        // re-registers the task on the view and returns true.
        if (jobFormInfo == null || SWCStringUtils.isEmpty(taskId)) {
            return false;
        }
        // 检查任务是否在这样和是否已经执行结束
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        if (taskInfo == null || taskInfo.isTaskEnd()) {
            return false;
        }
        // 如果任务任然存在于缓存,就先把任务刷新了,也就是清除缓存
        if (TaskClientProxy.isExistTask(taskId)) {
            //  临时变量
            String openPageId = jobFormInfo.getRootPageId();
            // 刷新任务的页面内容
            jobFormInfo.setRootPageId(rootPageId);
            TaskClientProxy.delTask(jobFormInfo, taskId, null);
            jobFormInfo.setRootPageId(openPageId);
        }
        try {
            // Waits one second between removing the client task and adding it again; an
            // interruption is only logged and the method carries on.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            LOGGER.error(e);
        }
        if (SWCStringUtils.isEmpty(taskInfo.getId())) {
            return false;
        }

        TaskClientProxy.addTask(view, jobFormInfo, taskInfo);
        // 启动线程监控后台任务
        RequestContext requestContext = RequestContext.get();
        // The monitor gets the caller's request context and runs once on the
        // "task-background-monitor" pool.
        BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(requestContext,jobFormInfo,taskId);

        ThreadPools.executeOnce("task-background-monitor",subscriber);

        return true;
    }

    /**
     *
     * @param taskId
     * @param jobFormInfo
     * @param rootPageId 要展示的视图的父类id
     */
    public static void delTask(String taskId, JobFormInfo jobFormInfo, String rootPageId) {
        // Unlike showTask, the root page id is not restored, so jobFormInfo keeps rootPageId after
        // this call.
        jobFormInfo.setRootPageId(rootPageId);
        TaskClientProxy.delTask(jobFormInfo, taskId, null);
    }


    /**
     *
     * @param userId
     * @param businessTaskId
     * @param type
     */
    public static void delTaskRecord(String userId, Long businessTaskId, String type) {
        // Deletes every record created by the given user for this business task and type; userId
        // must be a numeric string.
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(TaskRecordHelper.HSBS_TASKRECORD);
        // 通用条件： 当前业务， 当前用户发起的任务
        QFilter userFilter = new QFilter("creator", "=", Long.valueOf(userId));
        QFilter businessFilter = new QFilter("businesstaskid", "=", businessTaskId);
        QFilter typeFileter = new QFilter("tasktype", "=", type);
        taskRecordHelper.deleteByFilter(new QFilter[]{userFilter, businessFilter, typeFileter});
    }

}
