/*
 * Runs JobDispatcherService against the in-memory entity store. A job is created, a cron plan is
 * attached to it, next run times are read back, and then both are deleted. The job is stored in
 * sch_job and the plan in sch_schedule. The plan is created after the job because it carries the
 * job id.
 */
package kd.swc.hsbp.business.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZonedDateTime;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.orm.impl.EntityStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.servicehelper.QueryServiceHelper;

class JobDispatcherServiceTest {

    @AfterEach
    void restoreContext() {
        // Clears the request context so the user set for this test does not leak into later tests
        // on the same thread.
        RequestContext.set(null);
    }

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // createJob copies this user id into the job's run-by user, which is checked below as
        // 1001.
        RequestContext.getOrCreate().setCurrUserId(1001L);
    }

    @Test
    void createsPlansAJobAndDeletesThem() {
        JobDispatcherService service = JobDispatcherService.getInstance();
        JobInfo job = new JobInfo();
        job.setName("nightly");
        job.setRunByOrgId(7L);
        job.setRunByLang(Lang.en_US);
        job.setRunConcurrently(true);
        // createJob overwrites the caller's settings: org 7 becomes 0, en_US becomes zh_CN and
        // concurrent running is switched off.
        String jobId = service.createJob(job);
        assertEquals(0L, job.getRunByOrgId());
        assertEquals(1001L, job.getRunByUserId());
        assertEquals(Lang.zh_CN, job.getRunByLang());
        assertFalse(job.isRunConcurrently());
        assertTrue(QueryServiceHelper.exists("sch_job", jobId));

        PlanInfo plan = new PlanInfo();
        plan.setJobId(jobId);
        plan.setCronExpression("0 30 2 * * ?");
        String planId = service.createPlan(plan);
        // An id with no stored plan is left out of the result instead of mapping to null, so only
        // one entry comes back.
        Map<String, ZonedDateTime> next = service.getExecuteTime(new String[]{planId, "no-such-plan"});
        assertEquals(1, next.size());
        ZonedDateTime at = next.get(planId);
        assertEquals(2, at.getHour());
        assertEquals(30, at.getMinute());
        assertEquals(0, at.getSecond());
        // The cron fields start with seconds, minutes and hours, so "0 30 2 * * ?" fires daily at
        // 02:30:00 and the next firing lies within the coming day.
        assertTrue(at.isAfter(ZonedDateTime.now()) && at.isBefore(ZonedDateTime.now().plusDays(1).plusSeconds(1)));

        assertTrue(service.deletePlan(planId));
        assertFalse(QueryServiceHelper.exists("sch_schedule", planId));
        // Once the plan is gone, its id yields an empty map, just like the unknown id above.
        assertTrue(service.getExecuteTime(new String[]{planId}).isEmpty());
        assertTrue(service.deleteJob(jobId));
        assertFalse(QueryServiceHelper.exists("sch_job", jobId));
        // ids that do not exist (any more) count as deleted
        assertTrue(service.deleteJob(jobId));
        assertTrue(service.deletePlan("no-such-plan"));
    }
}
