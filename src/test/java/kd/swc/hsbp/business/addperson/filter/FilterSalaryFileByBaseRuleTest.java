/*
 * Checks which salary file versions FilterSalaryFileByBaseRule and its refresh variant offer to a
 * payroll task, and which file ids the SDK filter keeps. Rows are saved into the in-memory
 * EntityStore. Each test saves files, versions, tasks and calculation persons, loads the task
 * through CalPersonHelper.queryCalPayRollTask and passes it to the filter together with its first
 * scene group. The filters return version ids, while the SDK method returns file ids. Every task
 * shares payroll group 10, scene 20, the March 2024 period and the scene version built from
 * GROUPS.
 */
package kd.swc.hsbp.business.addperson.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.calperson.CalPersonHelper;
import kd.swc.hsbp.business.sdkservice.SWCFilterCalSalaryFileImpl;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;

/** Salary files a payroll task may add by the base rule of its scene group. */
class FilterSalaryFileByBaseRuleTest {

    /** Style 100 needs no business data; style 200 needs business item 300. */
    private static final String GROUPS = "[{\"rules\":[{\"calcstyle\":100,\"attachcondition\":\"0\"},"
            + "{\"calcstyle\":200,\"attachcondition\":\"1\",\"bizItems\":[300]}]}]";

    /**
     * The ids of the March 2024 period and of the scene version holding GROUPS, saved anew before
     * each test.
     */
    private long period;
    private long sceneV;

    @BeforeEach
    void reset() {
        // Empties the store, so rows and ids from one test do not count in the next.
        EntityStore.clear();
        period = save("hsbs_calperiod", "startdate", day("2024-03-01"), "enddate", day("2024-03-31")).getLong("id");
        sceneV = save("hsas_payrollscenev", "groupcontent", GROUPS).getLong("id");
    }

    /**
     * Takes field names and values in pairs. An odd count throws ArrayIndexOutOfBoundsException,
     * and a name that is not a String throws ClassCastException. The row is returned after saving
     * so callers can read its id.
     */
    static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * java.sql.Date.valueOf accepts only year-month-day text such as "2024-03-15" and throws
     * IllegalArgumentException for anything else.
     */
    static Date day(String text) {
        return Date.valueOf(text);
    }

    /**
     * As the tests use them, type "0" is a normal task, "1" an append task and "2" a
     * history-import task. Every task gets group 10, scene 20, and the period and scene version
     * saved in reset.
     */
    private long task(String type) {
        return save("hsas_calpayrolltask", "payrollgroup", 10L, "payrollscene", 20L, "period", period,
                "payrollscenev", sceneV, "tasktype", type).getLong("id");
    }

    /**
     * Employee group 40 matters only in the data-rule tests, which choose their own groups.
     */
    private static long[] file(String status, long style, String bsed, String bsled) {
        return file(status, style, bsed, bsled, 40L);
    }

    /** A file of group 10 with the status, and one version of it under the style valid from bsed to bsled: {id, vid}. */
    private static long[] file(String status, long style, String bsed, String bsled, long empGroup) {
        // The first row is the file itself, marked as the current version. The second row is its
        // version, tied to it by boid and carrying the style and validity dates that the filter
        // checks. The method returns {file id, version id}.
        long id = save("hsas_salaryfile", "payrollgroup", 10L, "status", status, "iscurrentversion", true).getLong("id");
        long vid = save("hsas_salaryfile", "boid", id, "payrollgroup", 10L, "status", status, "paystatus", "1",
                "datastatus", "1", "salarycalcstyle", style, "bsed", day(bsed), "bsled", day(bsled),
                "empgroup", empGroup).getLong("id");
        return new long[]{id, vid};
    }

    /**
     * Saves one business data row of item 300, dated 15 March and so inside the period; usage
     * count 0 leaves it unused, and 1 marks it used.
     */
    private static void bizData(long fileId, int usageCount) {
        save("hsas_nonrecurbizdata", "salaryfile", fileId, "bizitem", 300L, "usagecount", usageCount,
                "auditstatus", "C", "bsed", day("2024-03-15"));
    }

    @Test
    void filesOfTheGroupThatTheTaskMayAdd() {
        // Trace: plain passes. The status "A" file is left out. onHold is left out by its hold
        // from 10 March. inOtherTask is already a calculation person of another task with the same
        // group, scene and period. withBizData needs item 300 and has unused data. usedBizData's
        // only data is used. The last file starts on 1 April, after the period ends on 31 March.
        long[] plain = file("C", 100L, "2024-01-01", "2999-12-31");
        file("A", 100L, "2024-01-01", "2999-12-31");
        long[] onHold = file("C", 100L, "2024-01-01", "2999-12-31");
        save("hsas_onholdfile", "salaryfile", onHold[0], "status", "2", "startdate", day("2024-03-10"));
        long[] inOtherTask = file("C", 100L, "2024-01-01", "2999-12-31");
        save("hsas_calperson", "salaryfile", inOtherTask[0], "caltask", task("0"));
        long[] withBizData = file("C", 200L, "2024-01-01", "2999-12-31");
        bizData(withBizData[0], 0);
        long[] usedBizData = file("C", 200L, "2024-01-01", "2999-12-31");
        bizData(usedBizData[0], 1);
        file("C", 100L, "2024-04-01", "2999-12-31");

        long taskId = task("0");
        // The second argument is the tracker user whose data rules apply, as
        // theTrackersDataRuleLimitsTheFiles shows.
        CalPayRollTaskVO task = CalPersonHelper.queryCalPayRollTask(taskId, 0L);
        List<Long> vids = FilterSalaryFileByBaseRule.createInstance().getEnableSalaryFileIdList(task, task.getGroups().get(0));
        // Compared as sets, because the order of the returned ids is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(plain[1], withBizData[1])), new HashSet<>(vids));

        // Once both are in the task, the base rule leaves them out; the refresh variant does not count the task
        // itself, but leaves out the persons it added as exceptions.
        save("hsas_calperson", "salaryfile", plain[0], "caltask", taskId);
        save("hsas_calperson", "salaryfile", withBizData[0], "salaryfilev", withBizData[1], "caltask", taskId,
                "addfiletype", "1");
        // Both files are now persons of this very task, so the base rule leaves none.
        assertTrue(FilterSalaryFileByBaseRule.createInstance().getEnableSalaryFileIdList(task, task.getGroups().get(0)).isEmpty());
        assertEquals(Arrays.asList(plain[1]),
                FilterSalaryFileBaseRuleForRefresh.createInstance().getEnableSalaryFileIdList(task, task.getGroups().get(0)));
    }

    @Test
    void appendTasksTakeTheGroupOrOnlyTheCalculatedFiles() {
        // listed is in both the normal task and the append task, alsoListed is only in the normal
        // task, and notListed is in neither.
        long[] listed = file("C", 100L, "2024-01-01", "2999-12-31");
        long[] alsoListed = file("C", 100L, "2024-01-01", "2999-12-31");
        long[] notListed = file("C", 100L, "2024-01-01", "2999-12-31");
        long normalTask = task("0");
        save("hsas_calperson", "salaryfile", listed[0], "caltask", normalTask);
        save("hsas_calperson", "salaryfile", alsoListed[0], "caltask", normalTask);
        long appendTask = task("1");
        save("hsas_calperson", "salaryfile", listed[0], "caltask", appendTask);

        CalPayRollTaskVO task = CalPersonHelper.queryCalPayRollTask(appendTask, 0L);
        FilterSalaryFileByBaseRule rule = FilterSalaryFileByBaseRule.createInstance();
        // Without the limit, the append task may add any file of the group that is not in it yet:
        // alsoListed and notListed.
        assertEquals(new HashSet<>(Arrays.asList(alsoListed[1], notListed[1])),
                new HashSet<>(rule.getEnableSalaryFileIdList(task, task.getGroups().get(0))));
        // With islimitadd, only files already calculated in a normal task qualify, so notListed
        // drops out. The same rule instance and task object give the new result, so no earlier
        // answer is reused.
        task.setIslimitadd(true);
        assertEquals(Arrays.asList(alsoListed[1]), rule.getEnableSalaryFileIdList(task, task.getGroups().get(0)));
    }

    @Test
    void sdkKeepsFilesWithUnusedBusinessDataOnly() {
        long[] plain = file("C", 100L, "2024-01-01", "2999-12-31");
        long[] withBizData = file("C", 200L, "2024-01-01", "2999-12-31");
        bizData(withBizData[0], 0);
        long[] usedBizData = file("C", 200L, "2024-01-01", "2999-12-31");
        bizData(usedBizData[0], 1);
        long taskId = task("0");
        // File ids, not version ids, because the SDK method takes and returns file boids.
        List<Long> all = Arrays.asList(plain[0], withBizData[0], usedBizData[0]);

        // Keeps only the file whose style needs business data and that has unused data: plain
        // needs none, and usedBizData's data is used. The second argument may be null here.
        assertEquals(Arrays.asList(withBizData[0]),
                new SWCFilterCalSalaryFileImpl().filterSalaryFileBoIdsOnlyInBizData(taskId, null, all));
        // A task that does not exist, and a history-import task, give nothing.
        assertTrue(new SWCFilterCalSalaryFileImpl().filterSalaryFileBoIdsOnlyInBizData(-1L, 1L, all).isEmpty());
        assertTrue(new SWCFilterCalSalaryFileImpl().filterSalaryFileBoIdsOnlyInBizData(task("2"), 1L, all).isEmpty());
    }

    @Test
    void theTrackersDataRuleLimitsTheFiles() {
        // seen is in employee group 41, and the other file is in group 42.
        long[] seen = file("C", 100L, "2024-01-01", "2999-12-31", 41L);
        file("C", 100L, "2024-01-01", "2999-12-31", 42L);
        // User 5 may see salary files of employee group 41; user 6 may not see salary files at all.
        save("perm_userperm", "user", 5L, "app", "/UHMBBGZQ65X", "entity", "hsas_salaryfile",
                "permitem", "47150e89000000ac", "allorg", true);
        // The permission row gives user 5 the salary file entity for all orgs, and this data rule
        // narrows it to empgroup.id = 41.
        save("hrcs_datarule", "user", 5L, "app", "/UHMBBGZQ65X", "entity", "hsas_salaryfile",
                "permitem", "47150e89000000ac", "field", "empgroup.id", "compare", "=", "value", "41");

        CalPayRollTaskVO task = CalPersonHelper.queryCalPayRollTask(task("0"), 5L);
        FilterSalaryFileByBaseRule rule = FilterSalaryFileByBaseRule.createInstance();
        assertEquals(Arrays.asList(seen[1]), rule.getEnableSalaryFileIdList(task, task.getGroups().get(0)));
        // Changes the user on the loaded task without querying it again; user 6 has no permission
        // rows at all.
        task.setTrackerId(6L);
        assertTrue(rule.getEnableSalaryFileIdList(task, task.getGroups().get(0)).isEmpty());
    }

    @Test
    void aBatchThatFailsStopsTheFilterInsteadOfBeingLeftOut() {
        file("C", 100L, "2024-01-01", "2999-12-31");
        // User 5's data rule names a field that salary files do not have, so the batch's query fails.
        save("perm_userperm", "user", 5L, "app", "/UHMBBGZQ65X", "entity", "hsas_salaryfile",
                "permitem", "47150e89000000ac", "allorg", true);
        save("hrcs_datarule", "user", 5L, "app", "/UHMBBGZQ65X", "entity", "hsas_salaryfile",
                "permitem", "47150e89000000ac", "field", "nosuchfield", "compare", "=", "value", "41");

        // The failed query must reach the caller as KDBizException rather than yield a shorter
        // list.
        CalPayRollTaskVO task = CalPersonHelper.queryCalPayRollTask(task("0"), 5L);
        assertThrows(KDBizException.class,
                () -> FilterSalaryFileByBaseRule.createInstance().getEnableSalaryFileIdList(task, task.getGroups().get(0)));
    }
}
