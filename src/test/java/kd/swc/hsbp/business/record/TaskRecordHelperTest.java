/*
 * Covers TaskRecordHelper, which keeps hsbs_taskrecord rows for background tasks started from
 * forms, and its showTask check against the in-memory schedule manager. A record is saved from a
 * JobFormInfo as in progress, with the job name as its description and the job as JSON in
 * platforminfo. Later status changes set the modifier, and a finished record refuses a cancel.
 * Queries filter by creator, status and task type, treating null or empty as no filter. Deletion
 * goes by the same creator, numeric id and type used when saving.
 */
package kd.swc.hsbp.business.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.schedule.api.InMemoryScheduleManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class TaskRecordHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    private static JobFormInfo jobForm(String name, String taskId) {
        JobInfo job = new JobInfo();
        job.setName(name);
        job.setTaskId(taskId);
        return new JobFormInfo(job);
    }

    /**
     * Collects ids so that query results can be compared without depending on row order.
     */
    private static Set<Long> ids(DynamicObjectCollection rows) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : rows) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static String status(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, "hsbs_taskrecord").getString("taskstatus");
    }

    @Test
    void savesUpdatesQueriesAndDeletesTaskRecords() {
        // Returns the new record's id; the first argument is the creator id as a string.
        Long calc = TaskRecordHelper.saveTaskRecordData("1001", 77L, jobForm("calculate", "t-1"), TaskRecordHelper.TASK_TYPE_CAL);
        Long calc2 = TaskRecordHelper.saveTaskRecordData("1001", 77L, jobForm("calculate again", "t-2"), TaskRecordHelper.TASK_TYPE_CAL);
        Long export = TaskRecordHelper.saveTaskRecordData("1001", 77L, jobForm("export", "t-3"), TaskRecordHelper.TASK_TYPE_EXPORT);
        Long other = TaskRecordHelper.saveTaskRecordData("1002", 78L, jobForm("calculate", "t-4"), TaskRecordHelper.TASK_TYPE_CAL);
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(calc, "hsbs_taskrecord");
        assertEquals(TaskRecordHelper.TASK_STATUS_IN_PROGRESS, saved.getString("taskstatus"));
        assertEquals("calculate", saved.getString("description"));
        assertEquals("t-1", saved.getString("platformtaskid"));
        assertEquals(1001L, saved.getLong("creator.id"));
        // platforminfo holds the job as JSON, including its task id.
        assertTrue(saved.getString("platforminfo").contains("\"taskId\":\"t-1\""));

        // The string user id becomes the modifier and is read back as a long.
        TaskRecordHelper.updateTaskRecordStatus("1005", calc, TaskRecordHelper.TASK_STATUS_FINISH);
        assertEquals(1005L, BusinessDataServiceHelper.loadSingle(calc, "hsbs_taskrecord").getLong("modifier.id"));
        // a finished record cannot be cancelled any more, neither alone nor in a batch
        TaskRecordHelper.updateTaskRecordStatus("1005", calc, TaskRecordHelper.TASK_STATUS_CANCEL);
        // The batch skips calc, which is finished, and cancels the other two, setting 1006 as
        // their modifier.
        TaskRecordHelper.batchUpdateTaskRecordStatus(1006L, new Long[]{calc, calc2, export}, TaskRecordHelper.TASK_STATUS_CANCEL);
        assertEquals(TaskRecordHelper.TASK_STATUS_FINISH, status(calc));
        assertEquals(TaskRecordHelper.TASK_STATUS_CANCEL, status(calc2));
        assertEquals(TaskRecordHelper.TASK_STATUS_CANCEL, status(export));
        assertEquals(1006L, BusinessDataServiceHelper.loadSingle(export, "hsbs_taskrecord").getLong("modifier.id"));

        // Creator 1001 and the calculation type match calc and calc2; export has another type and
        // other has another creator.
        assertEquals(ids(calc, calc2), ids(TaskRecordHelper.queryTaskRecords(1001L, null, TaskRecordHelper.TASK_TYPE_CAL)));
        // An empty type adds no filter, so cancelled records of both types come back.
        assertEquals(ids(calc2, export), ids(TaskRecordHelper.queryTaskRecords(1001L, TaskRecordHelper.TASK_STATUS_CANCEL, "")));
        assertEquals(ids(calc, calc2, export, other), ids(TaskRecordHelper.queryTaskRecords(null, null, null)));

        // Deletes 1001's calculation records saved with 77, leaving the export record and the one
        // created by 1002.
        TaskRecordHelper.delTaskRecord("1001", 77L, TaskRecordHelper.TASK_TYPE_CAL);
        assertEquals(ids(export, other), ids(TaskRecordHelper.queryTaskRecords(null, null, null)));
    }

    @Test
    void showTaskShowsARunningTaskUntilItEnds() throws InterruptedException {
        FormView view = new FormView(new FormShowParameter(), null);
        JobFormInfo jobForm = jobForm("calculate", null);
        // This root page id is the one showTask is asked about below.
        jobForm.setRootPageId("root-1");
        // The job must exist in the scheduler before a task can run under it.
        String jobId = ScheduleServiceHelper.createJob(jobForm.getJobInfo());
        boolean[] seen = new boolean[2];
        // Results go into an array because the checks run inside execute. taskId inside it is the
        // id field that AbstractTask holds, not the local variable declared below.
        AbstractTask task = new AbstractTask() {
            @Override
            public void execute(RequestContext requestContext, Map<String, Object> params) {
                // the form shows the task while it runs
                seen[0] = TaskRecordHelper.showTask(view, jobForm, taskId, "root-1");
                seen[1] = TaskClientProxy.isExistTask(taskId);
            }
        };
        // The assertions right after this rely on execute having run by the time runTask returns.
        String taskId = InMemoryScheduleManager.get().runTask(task, jobId, null, null).getId();
        assertTrue(seen[0]);
        assertTrue(seen[1]);
        // the background monitor takes the ended task off the view
        for (int i = 0; i < 50 && TaskClientProxy.isExistTask(taskId); i++) {
            Thread.sleep(100L);
        }
        assertFalse(TaskClientProxy.isExistTask(taskId));
        // Once ended, the task is no longer shown, and an unknown id is not shown either.
        assertFalse(TaskRecordHelper.showTask(view, jobForm, taskId, "root-1"));
        assertFalse(TaskRecordHelper.showTask(view, jobForm, "no-such-task", "root-1"));
    }
}
