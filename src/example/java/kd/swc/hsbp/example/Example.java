/*
 * Sets a user and organisation on the request context, saves two organisations and a parameter
 * configuration, then sets and reads salary parameters. It then maps organisation numbers to ids
 * and asks for the tax-calculation switch of three countries. Next it creates a job and a plan,
 * and links a pre-task rule entity to them through a use-object and a schedule configuration. It
 * runs the rule task through InMemoryScheduleManager. Last, it runs the upgrade task and checks
 * what it left in the database. The saves must come in order, because each later record stores the
 * id that an earlier save produced.
 */
package kd.swc.hsbp.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.InMemoryScheduleManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.swc.hsbp.business.job.JobDispatcherService;
import kd.swc.hsbp.business.schedule.SwcBizAbstractTask;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.business.upgrade.AbstractCreateUseRegUpgradeTask;

/**
 * A short run of the module's jobs on data saved through its own helpers (the platform's part is played by the
 * stand-ins in stubs/).
 */
public class Example {

    /** A caller's scheduled task; runs each pre-task rule whose schedule config is the task's. */
    static class PreTaskRuleTask extends SwcBizAbstractTask {
        @Override
        protected QFilter buildBizQFilter(RequestContext requestContext, Map<String, Object> params, long schCfgId) {
            // Returns null, so this task gives no business filter of its own.
            return null;
        }

        @Override
        protected void executeBiz(RequestContext requestContext, Map<String, Object> params, Object bizId) {
            // Loads the rule by bizId from the entity that getUseEntityCode() names, so that its
            // name field can be printed.
            DynamicObject rule = new SWCDataServiceHelper(getUseEntityCode()).queryOne(bizId);
            System.out.println("ran pre-task rule " + rule.getString("name"));
        }
    }

    /** A caller's one-off upgrade task; creates the use-registration table of the pay-group table. */
    static class PayrollGroupUseRegTask extends AbstractCreateUseRegUpgradeTask {
        @Override
        protected String[] originalTableNames() {
            // The pay-group table whose use-registration table the base task creates; main later
            // counts indexes on T_HSAS_PAYROLLGRPUSEREG.
            return new String[]{"t_hsas_payrollgrp"};
        }

        @Override
        protected String dbRouteKey() {
            // Route key of the database that holds the table; main counts indexes through the same
            // route.
            return "swc";
        }
    }

    public static void main(String[] args) {
        RequestContext ctx = RequestContext.getOrCreate();
        // User 1001 and organisation 100 are set on the request context before any helper or task
        // below is called.
        ctx.setCurrUserId(1001L);
        ctx.setOrgId(100L);

        // Base data: two organisations and a parameter configuration, saved through the project's helper.
        SWCDataServiceHelper orgHelper = new SWCDataServiceHelper("bos_org");
        // Saves one bos_org record per number; ORG-99 is never saved, so the lookup below includes
        // a number that has no record.
        for (String number : Arrays.asList("ORG-01", "ORG-02")) {
            DynamicObject org = orgHelper.generateEmptyDynamicObject();
            org.set("number", number);
            org.set("name", "Organisation " + number);
            orgHelper.saveOne(org);
        }
        SWCDataServiceHelper cfgHelper = new SWCDataServiceHelper("hsbs_paramcfg");
        DynamicObject taxCfg = cfgHelper.generateEmptyDynamicObject();
        // This number is the one passed to setSalaryParam and getSalaryParam below.
        taxCfg.set("number", "taxservice_calculate");
        cfgHelper.saveOne(taxCfg);

        // Salary parameters.
        Map<String, Object> country = new HashMap<>();
        country.put("countryId", 1L);
        country.put("countryNumber", "CN");
        country.put("enableTaxCal", true);
        List<Map<String, Object>> countries = new ArrayList<>();
        countries.add(country);
        Map<String, Object> taxParams = new HashMap<>();
        taxParams.put("enableTaxCal", true);
        taxParams.put("countryInfo", countries);
        // Stores the map under the configuration's id, which exists only after the saveOne above.
        // The single country entry covers id 1 and number CN; country 2 has no entry.
        SWCSalaryParameterServiceHelper.setSalaryParam(taxCfg.getLong("id"), taxParams);
        // Sets one key on the same parameter, this time by its number, after the full map has been
        // stored.
        SWCSalaryParameterServiceHelper.setSalaryParam("taxservice_calculate", "updatedBy", "example");
        System.out.println("salary parameter taxservice_calculate = "
                + SWCSalaryParameterServiceHelper.getSalaryParam("taxservice_calculate"));
        System.out.println("key updatedBy = " + SWCSalaryParameterServiceHelper.getSalaryParam("taxservice_calculate", "updatedBy"));

        // Base-data numbers to ids.
        System.out.println("org ids by number = "
                + SWCBaseDataHelper.buildBaseDataIdAndNumberRelation("bos_org", Arrays.asList("ORG-01", "ORG-02", "ORG-99")));
        System.out.println("field of hsas_calpayrolltask referencing bos_org = "
                + SWCBaseDataHelper.getEntityPropKey("hsas_calpayrolltask", "bos_org"));

        // The tax-calculation switch.
        System.out.println("tax calculation for country 1 = " + TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(1L)
                + ", for country CN = " + TaxCalServiceHelper.getTaxCalEnableStatusByCountryNumber("CN")
                + ", for country 2 = " + TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(2L));

        // A job and its plan on the scheduler.
        JobDispatcherService jobs = JobDispatcherService.getInstance();
        // The job id returned here is stored on the plan below and passed to runTask.
        JobInfo job = new JobInfo();
        job.setName("pre-task rules");
        String jobId = jobs.createJob(job);
        PlanInfo plan = new PlanInfo();
        plan.setJobId(jobId);
        // Cron fields are seconds, minutes, hours, day of month, month and day of week, so this
        // fires daily at 02:00.
        plan.setCronExpression("0 0 2 * * ?");
        String planId = jobs.createPlan(plan);
        // getExecuteTime takes an array of plan ids and returns a map keyed by plan id, so the
        // next run is read back under planId.
        System.out.println("next run of plan " + planId + " = " + jobs.getExecuteTime(new String[]{planId}).get(planId));

        // The scheduler runs the hosted task over the rules of its schedule's configuration.
        SWCDataServiceHelper useObjHelper = new SWCDataServiceHelper("hsbs_schuseobj");
        DynamicObject useObj = useObjHelper.generateEmptyDynamicObject();
        // Names the rule entity and its schplancfg field; each rule saved below sets that field to
        // the schedule configuration's id.
        useObj.set("entity", "hsbs_pretaskrule");
        useObj.set("fieldkey", "schplancfg");
        useObjHelper.saveOne(useObj);
        SWCDataServiceHelper schCfgHelper = new SWCDataServiceHelper("hsbs_schplancfg");
        DynamicObject schCfg = schCfgHelper.generateEmptyDynamicObject();
        // Holds the plan id, tying this configuration to the plan that runTask is given.
        schCfg.set("schedule", planId);
        schCfg.set("useobj", useObj.getLong("id"));
        schCfgHelper.saveOne(schCfg);
        SWCDataServiceHelper ruleHelper = new SWCDataServiceHelper("hsbs_pretaskrule");
        // Two rules point at the same configuration, so the task is handed two bizIds and prints
        // two lines.
        for (String name : new String[]{"Import attendance", "Sync persons"}) {
            DynamicObject rule = ruleHelper.generateEmptyDynamicObject();
            rule.set("name", name);
            rule.set("schplancfg", schCfg.getLong("id"));
            ruleHelper.saveOne(rule);
        }
        // Must run after every record above has been saved.
        InMemoryScheduleManager.get().runTask(new PreTaskRuleTask(), jobId, planId, null);

        // The upgrade task creates its table and indexes through KSQL, then disables its own job and plan.
        JobInfo upgradeJob = new JobInfo();
        upgradeJob.setName("use-registration tables");
        // The upgrade task gets its own job and plan, separate from the rule task's.
        String upgradeJobId = jobs.createJob(upgradeJob);
        PlanInfo upgradePlan = new PlanInfo();
        upgradePlan.setJobId(upgradeJobId);
        upgradePlan.setCronExpression("0 0 3 * * ?");
        String upgradePlanId = jobs.createPlan(upgradePlan);
        InMemoryScheduleManager.get().runTask(new PayrollGroupUseRegTask(), upgradeJobId, upgradePlanId, null);
        // Counts indexes named IDX_ on the new table; the lambda gives 0 when the result set has
        // no row.
        Integer indexes = DB.query(DBRoute.of("swc"),
                "SELECT COUNT(*) FROM KSQL_INDEXES WHERE KSQL_TABNAME = ? AND KSQL_INDNAME LIKE 'IDX_%'",
                new Object[]{"T_HSAS_PAYROLLGRPUSEREG"}, rs -> rs.next() ? rs.getInt(1) : 0);
        System.out.println("indexes of T_HSAS_PAYROLLGRPUSEREG = " + indexes + ", job enabled = " + upgradeJob.isEnable()
                + ", next run = " + jobs.getExecuteTime(new String[]{upgradePlanId}).get(upgradePlanId));
    }
}
