/*
 * Checks that the use-registration upgrade base classes create a USEREG table with three IDX_
 * indexes for each listed base-data table. This is tested both through an upgrade service run
 * before a script and through a scheduled task. Subclasses supply only the table names and the
 * database route. The test reads the KSQL_USERTABLES and KSQL_INDEXES catalogue views to see what
 * exists. A second run leaves an existing table as it is, and a task run disables its own job and
 * plan.
 */
package kd.swc.hsbp.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.impl.EntityStore;
import kd.bos.schedule.api.InMemoryScheduleManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class CreateUseRegUpgradeTest {

    /** A caller's upgrade service: use-registration tables of two base-data tables (one name lacks the T_ prefix). */
    static class PayrollGroupUseRegService extends AbstractCreateUseRegUpgradeService {
        @Override
        protected String[] originalTableNames() {
            // The upper-cased name with USEREG appended is the table created: t_hsbs_ugpayrollgrp
            // gives T_HSBS_UGPAYROLLGRPUSEREG. hsbs_ugnoprefix, which lacks the T_ prefix, gets no
            // table.
            return new String[]{"t_hsbs_ugpayrollgrp", " ", "hsbs_ugnoprefix"};
        }

        @Override
        protected String dbRouteKey() {
            // Route of the database the tables are created in; the catalogue queries below read
            // the same "swc" route.
            return "swc";
        }
    }

    /** A caller's one-off task doing the same for another table. */
    static class PayrollSceneUseRegTask extends AbstractCreateUseRegUpgradeTask {
        @Override
        protected String[] originalTableNames() {
            return new String[]{"t_hsbs_ugpayrollscene"};
        }

        @Override
        protected String dbRouteKey() {
            return "swc";
        }
    }

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    /**
     * Runs a one-parameter query on the swc route and returns the first column of every row. The
     * list is sorted so that index lists compare in a fixed order.
     */
    private static List<String> found(String sql, String name) {
        return DB.query(DBRoute.of("swc"), sql, new Object[]{name}, rs -> {
            List<String> names = new ArrayList<>();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            Collections.sort(names);
            return names;
        });
    }

    private static List<String> tables(String name) {
        return found("SELECT KSQL_TABNAME FROM KSQL_USERTABLES WHERE KSQL_TABNAME = ?", name);
    }

    private static List<String> indexes(String table) {
        // Only indexes named IDX_% are listed, so any other index on the table does not count
        // toward the three.
        return found("SELECT KSQL_INDNAME FROM KSQL_INDEXES WHERE KSQL_TABNAME = ? AND KSQL_INDNAME LIKE 'IDX_%'", table);
    }

    @Test
    void serviceCreatesTheTablesWithIndexesOnce() {
        // The assertions need only a non-null result here; the tables and indexes are checked
        // through the catalogue.
        assertNotNull(new PayrollGroupUseRegService().beforeExecuteSqlWithResult("1.0", "1", "swc", "x.sql"));
        assertEquals(Collections.singletonList("T_HSBS_UGPAYROLLGRPUSEREG"), tables("T_HSBS_UGPAYROLLGRPUSEREG"));
        assertEquals(Arrays.asList("IDX_HSBS_UGPAYROLLGRPUSEREG_1", "IDX_HSBS_UGPAYROLLGRPUSEREG_2", "IDX_HSBS_UGPAYROLLGRPUSEREG_3"),
                indexes("T_HSBS_UGPAYROLLGRPUSEREG"));
        assertTrue(tables("HSBS_UGNOPREFIXUSEREG").isEmpty());

        // a second run finds the table and leaves it as it is (no index is added back)
        DB.execute(DBRoute.of("swc"), "DROP INDEX IDX_HSBS_UGPAYROLLGRPUSEREG_2");
        new PayrollGroupUseRegService().beforeExecuteSqlWithResult("1.0", "1", "swc", "x.sql");
        assertEquals(Arrays.asList("IDX_HSBS_UGPAYROLLGRPUSEREG_1", "IDX_HSBS_UGPAYROLLGRPUSEREG_3"),
                indexes("T_HSBS_UGPAYROLLGRPUSEREG"));
    }

    @Test
    void taskCreatesTheTableAndDisablesItsJobAndSchedule() {
        JobInfo job = new JobInfo();
        // The job gets a plan whose cron, 0 0 3 * * ?, fires daily at 03:00, so an enabled plan
        // has a next execution time.
        String jobId = ScheduleServiceHelper.createJob(job);
        PlanInfo plan = new PlanInfo();
        plan.setJobId(jobId);
        plan.setCronExpression("0 0 3 * * ?");
        String planId = ScheduleServiceHelper.createPlan(plan);
        assertEquals(1, ScheduleServiceHelper.queryNextExecuteTime(new String[]{planId}).size());

        // The task is run with the ids of its own job and plan, and it is those two that end up
        // disabled.
        InMemoryScheduleManager.get().runTask(new PayrollSceneUseRegTask(), jobId, planId, null);
        assertEquals(Collections.singletonList("T_HSBS_UGPAYROLLSCENEUSEREG"), tables("T_HSBS_UGPAYROLLSCENEUSEREG"));
        // The task creates the same three indexes as the service.
        assertEquals(3, indexes("T_HSBS_UGPAYROLLSCENEUSEREG").size());
        assertFalse(job.isEnable());
        assertFalse(plan.isEnable());
        assertTrue(ScheduleServiceHelper.queryNextExecuteTime(new String[]{planId}).isEmpty());
    }
}
