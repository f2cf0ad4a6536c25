/*
 * Checks that three queries of FilterSalaryFileByBaseRule, which run raw SQL, see rows saved
 * through the ORM into the in-memory EntityStore. The test saves files in two payroll groups, two
 * tasks that differ only in period, and one calculation person per task. It then asks for the
 * group's files, for the files already in tasks like a given task, and for the files in a given
 * list of tasks.
 */
package kd.swc.hsbp.business.addperson.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;

/** The raw SQL of the base-rule filter reads the rows that were saved through the ORM. */
class FilterSalaryFileRawSqlTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    private static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    @Test
    void sqlSeesFilesTasksAndCalculationPersonsSavedThroughTheOrm() {
        // Only this status "C" file of group 10 is returned by queryAllSalaryFileIdSet; the status
        // "A" file and the group 11 file are not.
        long audited = save("hsas_salaryfile", "payrollgroup", 10L, "status", "C").getLong("id");
        save("hsas_salaryfile", "payrollgroup", 10L, "status", "A");
        long otherGroup = save("hsas_salaryfile", "payrollgroup", 11L, "status", "C").getLong("id");
        FilterSalaryFileByBaseRule rule = FilterSalaryFileByBaseRule.createInstance();
        assertEquals(Collections.singleton(audited), rule.queryAllSalaryFileIdSet(10L));

        long sameTask = save("hsas_calpayrolltask", "payrollgroup", 10L, "payrollscene", 20L, "period", 30L, "tasktype", "0").getLong("id");
        // Same group and scene as sameTask but period 31, so its persons do not count for a task
        // of period 30.
        long otherPeriod = save("hsas_calpayrolltask", "payrollgroup", 10L, "payrollscene", 20L, "period", 31L, "tasktype", "0").getLong("id");
        save("hsas_calperson", "salaryfile", audited, "caltask", sameTask);
        save("hsas_calperson", "salaryfile", otherGroup, "caltask", otherPeriod);

        // Set with only group, scene and period, which is enough for this query.
        CalPayRollTaskVO task = new CalPayRollTaskVO();
        task.setPayrollgroupId(10L);
        task.setPayrollsceneId(20L);
        task.setPeriodId(30L);
        assertEquals(Collections.singleton(audited), rule.getSalaryFileInCalPersonIdSet(task));
        // By task id the payroll group does not matter: otherGroup, a group 11 file, comes back
        // through otherPeriod.
        assertEquals(new HashSet<>(Arrays.asList(audited, otherGroup)),
                rule.getSalaryFileIdInCalPersonSet(Arrays.asList(sameTask, otherPeriod)));
    }
}
