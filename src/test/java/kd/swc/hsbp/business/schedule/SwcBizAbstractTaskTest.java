package kd.swc.hsbp.business.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.InMemoryScheduleManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class SwcBizAbstractTaskTest {

    /** A caller's task: runs each pre-task rule of its schedule, optionally only the rule named in the job params. */
    static class PreTaskRuleTask extends SwcBizAbstractTask {
        final List<Object> done = new ArrayList<>();
        final List<Object> failing = new ArrayList<>();

        @Override
        protected QFilter buildBizQFilter(RequestContext requestContext, Map<String, Object> params, long schCfgId) {
            return params != null && params.containsKey("name")
                    ? new QFilter("schplancfg", "=", schCfgId).and(new QFilter("name", "=", params.get("name"))) : null;
        }

        @Override
        protected void executeBiz(RequestContext requestContext, Map<String, Object> params, Object bizId) {
            if (failing.contains(bizId)) {
                throw new IllegalStateException("rule " + bizId + " failed");
            }
            done.add(bizId);
        }
    }

    private String jobId;

    @BeforeEach
    void reset() {
        EntityStore.clear();
        JobInfo job = new JobInfo();
        job.setName("pre-task rules");
        jobId = ScheduleServiceHelper.createJob(job);
    }

    private static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    private String plan() {
        PlanInfo plan = new PlanInfo();
        plan.setJobId(jobId);
        return ScheduleServiceHelper.createPlan(plan);
    }

    private TaskInfo run(PreTaskRuleTask task, String scheduleId, Map<String, Object> params) {
        return InMemoryScheduleManager.get().runTask(task, jobId, scheduleId, params);
    }

    @Test
    void runsTheBusinessOfEachRecordOfTheScheduleConfig() {
        String scheduleId = plan();
        long useObj = save("hsbs_schuseobj", "entity", "hsbs_pretaskrule", "fieldkey", "schplancfg").getLong("id");
        long cfg = save("hsbs_schplancfg", "schedule", scheduleId, "useobj", useObj).getLong("id");
        long otherCfg = save("hsbs_schplancfg", "schedule", plan(), "useobj", useObj).getLong("id");
        long r1 = save("hsbs_pretaskrule", "name", "a", "schplancfg", cfg).getLong("id");
        long r2 = save("hsbs_pretaskrule", "name", "b", "schplancfg", cfg).getLong("id");
        save("hsbs_pretaskrule", "name", "a", "schplancfg", otherCfg);

        PreTaskRuleTask task = new PreTaskRuleTask();
        TaskInfo info = run(task, scheduleId, Collections.emptyMap());
        assertEquals(Arrays.asList(r1, r2), task.done);
        assertEquals("hsbs_pretaskrule", task.getUseEntityCode());
        assertEquals(TaskInfo.STATUS_COMPLETED, info.getStatus());

        task = new PreTaskRuleTask();
        run(task, scheduleId, Collections.singletonMap("name", "b"));
        assertEquals(Collections.singletonList(r2), task.done);

        // one rule failing does not fail the task; all failing does
        task = new PreTaskRuleTask();
        task.failing.add(r1);
        assertEquals(TaskInfo.STATUS_COMPLETED, run(task, scheduleId, null).getStatus());
        assertEquals(Collections.singletonList(r2), task.done);
        PreTaskRuleTask allFail = new PreTaskRuleTask();
        allFail.failing.addAll(Arrays.asList(r1, r2));
        assertEquals("allBizIds executeBiz error.", assertThrows(RuntimeException.class, () -> run(allFail, scheduleId, null)).getMessage());
        assertEquals(TaskInfo.STATUS_FAILED, ScheduleServiceHelper.queryTask(allFail.getTaskId()).getStatus());
    }

    @Test
    void realTimeModeRunsOnceAndAScheduleWithoutConfigFails() {
        PreTaskRuleTask task = new PreTaskRuleTask();
        Map<String, Object> params = new HashMap<>();
        params.put(SwcBizAbstractTask.IS_SWC_JOB_REALTIME, "true");
        params.put(SwcBizAbstractTask.SWC_BIZ_OBJ_ID, 42L);
        run(task, null, params);
        assertEquals(Collections.singletonList(42L), task.done);
        assertNull(task.getUseEntityCode());

        String bare = plan();
        KDException noConfig = assertThrows(KDException.class, () -> run(new PreTaskRuleTask(), bare, null));
        assertEquals("SCHEDULE_CONFIG_EMPTY", noConfig.getErrorCode().getCode());
        KDException noSchedule = assertThrows(KDException.class, () -> run(new PreTaskRuleTask(), null, null));
        assertEquals("SCHEDULE_ID_EMPTY", noSchedule.getErrorCode().getCode());
    }
}
