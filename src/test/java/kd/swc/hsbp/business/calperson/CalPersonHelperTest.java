/*
 * Exercises the helper that finds the salary-file versions a payroll task may add, reports that
 * search's progress through an application cache, looks up files by task, opens the progress form
 * and keeps one hold per payroll group, scene and period. Before each test the store holds a March
 * 2024 period, a scene version with the two groups in GROUPS, list rule 900 built from RULE and a
 * type "0" task in group 10 and scene 20. The tests run as user 5, who gets a salary-file
 * permission row, and the request context is reset after each test. Progress is polled from the
 * cache with a bounded wait, because the search runs asynchronously.
 */
package kd.swc.hsbp.business.calperson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.addperson.entity.CalGetCouldAddPersonProgressInfo;
import kd.swc.hsbp.business.calperson.entity.CalPersonLockInfo;
import kd.swc.hsbp.business.refreshperson.entity.CalPersonRefreshProgressInfo;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.enums.CalPersonLockEnum;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;

/** Calculation persons of a payroll task. */
class CalPersonHelperTest {

    /** Group 1: style 100 without business data. Group 2: style 200 with item 300, and list rule 900. */
    private static final String GROUPS = "[{\"rules\":[{\"calcstyle\":100,\"attachcondition\":\"0\"}]},"
            + "{\"calListRuleId\":900,\"rules\":[{\"calcstyle\":200,\"attachcondition\":\"1\",\"bizItems\":[300]}]}]";
    /** Versions valid from 1 March on. */
    private static final String RULE = "{\"conditionList\":[{\"name\":\"A\",\"param\":\"hsas_salaryfile.bsed\","
            + "\"paramType\":\"date\",\"operators\":\"greatOrEqual\",\"value\":\"2024-03-01\"}],"
            + "\"conditionExpressList\":[{\"name\":\"A\"}]}";

    /**
     * Id of the March 2024 period that every task made by task() points to.
     */
    private long period;
    /**
     * Id of the type "0" task saved in reset; tasks made later share its group, scene and period.
     */
    private long taskId;

    @BeforeEach
    void reset() {
        EntityStore.clear();
        period = save("hsbs_calperiod", "startdate", day("2024-03-01"), "enddate", day("2024-03-31")).getLong("id");
        long sceneV = save("hsas_payrollscenev", "groupcontent", GROUPS).getLong("id");
        save("hsas_callistrule", "boid", 900L, "datastatus", "1", "bsed", day("2024-01-01"), "rulecontent", RULE);
        taskId = task("0", sceneV);
        // User 5 may see salary files, without a data rule; the tests run as user 5.
        RequestContext.get().setCurrUserId(5L);
        save("perm_userperm", "user", 5L, "app", "/UHMBBGZQ65X", "entity", "hsas_salaryfile",
                "permitem", "47150e89000000ac", "allorg", true);
    }

    @AfterEach
    void defaultContext() {
        // Drops the context so that the user id 5 set in reset does not carry over into other test
        // classes.
        RequestContext.set(null);
    }

    /**
     * Saves a row from alternating field names and values, as in the other tests, but returns the
     * row itself.
     */
    private static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    private static Date day(String text) {
        return Date.valueOf(text);
    }

    /**
     * Every task shares group 10, scene 20 and the period from reset, which is what makes two
     * tasks siblings for the hold tests and for getSamePeriodFileIdsByTask.
     */
    private long task(String type, long sceneV) {
        return save("hsas_calpayrolltask", "payrollgroup", 10L, "payrollscene", 20L, "period", period,
                "payrollscenev", sceneV, "tasktype", type, "payrollyear", 2024, "islimitadd", true).getLong("id");
    }

    /**
     * The base row of a salary file; the versions saved by version() point to it through boid.
     */
    private static long file() {
        return save("hsas_salaryfile", "payrollgroup", 10L, "status", "C", "iscurrentversion", true).getLong("id");
    }

    /**
     * Saves one version of a file with the given calculation style and validity range, both bounds
     * as ISO dates.
     */
    private static long version(long fileId, long style, String bsed, String bsled) {
        return save("hsas_salaryfile", "boid", fileId, "payrollgroup", 10L, "status", "C", "paystatus", "1",
                "datastatus", "1", "salarycalcstyle", style, "bsed", day(bsed), "bsled", day(bsled)).getLong("id");
    }

    /**
     * Non-recurring business data on item 300, dated 15 March, so it lies inside the task's
     * period.
     */
    private static void bizData(long fileId) {
        save("hsas_nonrecurbizdata", "salaryfile", fileId, "bizitem", 300L, "usagecount", 0, "auditstatus", "C",
                "bsed", day("2024-03-15"));
    }

    /**
     * Reads the progress entry the search writes for the task, or null when there is none.
     */
    private static CalGetCouldAddPersonProgressInfo progress(long taskId) {
        return SWCAppCache.get("cache_getperson_key_%s").get("cache_getperson_key_" + taskId,
                CalGetCouldAddPersonProgressInfo.class);
    }

    /**
     * Polls at most 200 times, 50 ms apart, so the wait ends after about ten seconds even if the
     * search never reaches 100.
     */
    private static CalGetCouldAddPersonProgressInfo awaitProgress(long taskId) throws InterruptedException {
        for (int i = 0; i < 200 && (progress(taskId) == null || progress(taskId).getPercent() < 100); i++) {
            Thread.sleep(50);
        }
        return progress(taskId);
    }

    @Test
    void couldAddPersonsChainTheBaseRuleAndTheListRule() throws InterruptedException {
        // One file changes style on 11 March: group 1 matches its first version, group 2 its second.
        long changed = file();
        version(changed, 100L, "2024-01-01", "2024-03-10");
        long changedLater = version(changed, 200L, "2024-03-11", "2999-12-31");
        bizData(changed);
        long plain = file();
        long plainV = version(plain, 100L, "2024-01-01", "2999-12-31");
        long oldBizFile = file();
        version(oldBizFile, 200L, "2024-01-01", "2999-12-31");
        bizData(oldBizFile);

        CalPayRollTaskVO task = CalPersonHelper.queryCalPayRollTask(taskId);
        // The tracker is the current user, 5, set in reset.
        assertEquals(Arrays.asList(10L, 20L, period, "0", 2024, true, 5L), Arrays.asList(task.getPayrollgroupId(),
                task.getPayrollsceneId(), task.getPeriodId(), task.getTaskType(), task.getPayrollyear(),
                task.isIslimitadd(), task.getTrackerId()));
        assertEquals(day("2024-03-31").getTime(), task.getEnddate().getTime());
        assertEquals(Long.valueOf(900L), task.getGroups().get(1).getCalListRuleId());
        assertEquals(Arrays.asList(300L), task.getGroups().get(1).getRules().get(0).getBizItems());

        // One version per file.
        HashSet<Long> expected = new HashSet<>(Arrays.asList(changedLater, plainV));
        // Trace: changed's first version (style 100) matches group 1 and its second (style 200,
        // with item 300 data) matches group 2, whose list rule needs bsed on or after 1 March,
        // which 11 March passes; only one version per file may come back. plain matches group 1,
        // which has no list rule. oldBizFile matches group 2 but its bsed of 1 January fails the
        // list rule.
        List<Long> couldAdd = CalPersonHelper.getCouldAddPersonList(taskId);
        assertEquals(expected, new HashSet<>(couldAdd));
        assertEquals(2, couldAdd.size());

        // The asynchronous search must reach the same versions as the direct call above.
        CalPersonHelper.asyncGetCouldAddFileVids(taskId);
        CalGetCouldAddPersonProgressInfo progress = awaitProgress(taskId);
        assertEquals(100, progress.getPercent());
        assertEquals(expected, new HashSet<>(progress.getFileIds()));
        assertTrue(progress.getEndDate() != null);
    }

    @Test
    void progressOnlyGrowsAndAFailedJobEndsEmpty() throws InterruptedException {
        // With no entry in the cache for task -5, setting progress stores nothing.
        CalPersonHelper.setGetFileVidsProgress(-5L, 50, null);
        assertNull(progress(-5L));

        CalPersonHelper.asyncGetCouldAddFileVids(-5L);
        // No task -5 exists, so the search fails, and the test expects its final entry to hold an
        // empty file list instead of null.
        CalGetCouldAddPersonProgressInfo failed = awaitProgress(-5L);
        assertEquals(Collections.emptyList(), failed.getFileIds());

        SWCAppCache.get("cache_getperson_key_%s").put("cache_getperson_key_-6", new CalGetCouldAddPersonProgressInfo());
        // The entry exists, so 50 is stored; the later 30 is lower and is ignored, and the null
        // file list sets no list.
        CalPersonHelper.setGetFileVidsProgress(-6L, 50, Arrays.asList(1L));
        CalPersonHelper.setGetFileVidsProgress(-6L, 30, null);
        assertEquals(50, progress(-6L).getPercent());
        assertNull(progress(-6L).getFileIds());

        // The refresh flow reports its progress where an entry was put for it.
        long file = file();
        long version = version(file, 100L, "2024-01-01", "2999-12-31");
        SWCAppCache.get("cachekey_hsas_calperson_refresh").put("cache_getrefreshlist_progress_" + taskId,
                new CalPersonRefreshProgressInfo());
        // The refresh search writes into the entry put just before, and this test expects that
        // entry to show 50.
        assertEquals(Arrays.asList(version), CalPersonHelper.getCouldAddPersonListForRefresh(taskId));
        assertEquals(50, SWCAppCache.get("cachekey_hsas_calperson_refresh").get("cache_getrefreshlist_progress_" + taskId,
                CalPersonRefreshProgressInfo.class).getProgress());
    }

    @Test
    void fileIdsByTask() {
        long a = file();
        long b = file();
        long inOtherTask = file();
        // otherTask and appendTask share the group, scene and period of taskId; appendTask has
        // type "1".
        long otherTask = task("0", 0L);
        long appendTask = task("1", 0L);
        long personA = save("hsas_calperson", "salaryfile", a, "caltask", taskId).getLong("id");
        save("hsas_calperson", "salaryfile", b, "caltask", taskId);
        save("hsas_calperson", "salaryfile", inOtherTask, "caltask", otherTask);
        save("hsas_calperson", "salaryfile", a, "caltask", appendTask);

        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(CalPersonHelper.getFileIdsByTask(taskId)));
        // The second argument narrows the result to those files, so inOtherTask drops out because
        // it belongs to another task.
        assertEquals(Arrays.asList(b), CalPersonHelper.getFileIdsByTask(taskId, Arrays.asList(b, inOtherTask)));
        assertEquals(2, CalPersonHelper.getCalPersonIdsByTask(taskId).size());
        assertEquals(Arrays.asList(a), CalPersonHelper.getFileIdsByCalPersonIds(Arrays.asList(personA)));
        // A null list of person ids gives an empty result instead of an error.
        assertTrue(CalPersonHelper.getFileIdsByCalPersonIds(null).isEmpty());
        // Type-0 tasks of the same group, scene and period.
        assertEquals(new HashSet<>(Arrays.asList(a, b, inOtherTask)),
                new HashSet<>(CalPersonHelper.getSamePeriodFileIdsByTask(appendTask)));
    }

    @Test
    void progressFormOpensOnTheView() {
        FormView view = new FormView(new FormShowParameter(), null);
        CalPersonHelper.showAddPersonProgress(taskId, "March", view, true, false);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hsas_addpersonprogress", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(taskId, (Long) shown.getCustomParam("taskId"));
        assertEquals("March", shown.getCustomParam("name"));
        assertEquals(Boolean.TRUE, shown.getCustomParam("isAuto"));
        // A false isExc is not put into the parameters at all, while the true isAuto is.
        assertFalse(shown.getCustomParams().containsKey("isExc"));
    }

    @Test
    void oneHoldPerGroupScenePeriod() {
        long sibling = task("1", 0L);
        // tryLock returns null when the hold is taken and otherwise the name of the operation that
        // holds it.
        assertNull(CalPersonHelper.tryLock(taskId, CalPersonLockEnum.ADD_PERSON));
        // The sibling has the same group, scene and period, so it sees the hold taken for taskId.
        assertEquals("addperson", CalPersonHelper.checkLock(sibling));
        assertEquals("addperson", CalPersonHelper.tryLock(sibling, CalPersonLockEnum.REFRESH_PERSON));
        // Releasing through the sibling frees the hold taken for taskId, because both map to the
        // same key.
        CalPersonHelper.releaseLock(sibling);
        assertNull(CalPersonHelper.checkLock(taskId));

        // A hold older than an hour has lapsed.
        CalPersonLockInfo old = new CalPersonLockInfo();
        old.setOp("addperson");
        old.setStartTime(new java.util.Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
        // The hold is stored in the "hsas" cache under group, scene and period joined by "&", here
        // 10, 20 and the period id.
        SWCAppCache.get("hsas").put("10&20&" + period, old);
        assertNull(CalPersonHelper.checkLock(taskId));
        // The lapsed hold is replaced, so the sibling now sees the refresh operation.
        assertNull(CalPersonHelper.tryLock(taskId, CalPersonLockEnum.REFRESH_PERSON));
        assertEquals("refreshperson", CalPersonHelper.checkLock(sibling));
        CalPersonHelper.releaseLock(taskId);
    }

    @Test
    void noHoldWhenTheLockStaysWithAnotherCaller() {
        DLock other = DLock.create("10&20&" + period);
        assertTrue(other.tryLock(0L));
        // The interrupt ends the wait for the lock at once, as its timeout would.
        Thread.currentThread().interrupt();
        try {
            // The lock cannot be had, so the requested operation's own name comes back and no hold
            // is stored, as checked below.
            assertEquals("addperson", CalPersonHelper.tryLock(taskId, CalPersonLockEnum.ADD_PERSON));
        } finally {
            // Clears the interrupt flag so it cannot cut short waits later in this thread.
            Thread.interrupted();
            other.unlock();
        }
        assertNull(CalPersonHelper.checkLock(taskId));
    }
}
