/*
 * Narrows a list of file ids to those that match a payroll list rule, spreading the work over a
 * thread pool. filterPersonWithRule first loads the rule JSON, either from the task or from the
 * newest valid rule version in the period. It then gathers the entity and field names the
 * conditions use, expands the admin-org conditions into sets of sub-org ids, and fills a map of
 * task and last-period values. Each batch of ids then runs an AnalysisRuleService on a pool thread
 * with those shared read inputs and one shared result list. The caller waits up to 30 minutes for
 * all batches.
 */
package kd.swc.hsbp.business.addperson.rulefilte;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.report.AdminOrgHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;
import kd.swc.hsbp.common.vo.ConditionInfo;
import kd.swc.hsbp.common.vo.RuleConditionInfo;
import kd.swc.hsbp.common.vo.SceneGroupVO;

public class AddPersonByRuleHelper {

    private static final Log log = LogFactory.getLog(AddPersonByRuleHelper.class);

    /**
     * Ids per pool task: for example, 2500 ids give batches of 1000, 1000 and 500, so three tasks
     * and a latch count of three.
     */
    public static int BATCH_SIZE = 1000;

    public static List<Long> filterPersonWithRule(List<Long> filevIds, CalPayRollTaskVO task, Date startDate, Date endDate, SceneGroupVO group) {
        // A synchronized Vector, because every batch task is handed this same list and they run on
        // different threads.
        List<Long> filterList = new Vector<>(filevIds.size());
        try {
            long t1 = System.currentTimeMillis();
            // 0. 查询规则以及规则中的实体
            RuleConditionInfo ruleConditionInfo = queryRuleInfo(startDate, endDate, task, group);
            Map<String, Set<String>> entityFiledMap = getUsedsEntityAndFileds(ruleConditionInfo);
            Map<String, Set<String>> subAdminOrgMap = getSubAdminOrgMap(ruleConditionInfo, endDate);
            // Partitions are consecutive sublists of the input. An empty input gives no batches,
            // so the latch starts at zero, await returns at once and an empty list comes back.
            List<List<Long>> partition = Lists.partition(filevIds, BATCH_SIZE);
            Map<String, Object> taskMap = new HashMap<>(16);
            taskMap.put("startdate", startDate);
            taskMap.put("enddate", endDate);
            // Puts the task's own startdate and enddate over the two keys just set, even when the
            // task's values are null. The parameter dates still drive the rule version choice, the
            // sub-org lookup and the last-period query.
            getTaskMap(task, taskMap);
            getLastPeriodDate(task, startDate, taskMap); // 上期间
            // Captured on the calling thread so that each pool thread can copy the caller's
            // request context before it does any service calls.
            RequestContext ctx = RequestContext.get();
            CountDownLatch countDownLatch = new CountDownLatch(partition.size());
            // Failures of the batches, thrown on this thread once all have counted down.
            List<Exception> failures = new Vector<>();
            // 1. 分析规则
            for (List<Long> filevIdsBatch : partition) {
                SWCThreadPoolFactory.getCalpersonMatchThreadPool().execute(() -> {
                    RequestContext.copyAndSet(ctx);
                    try {
                        AnalysisRuleService analysisRuleService = new AnalysisRuleService(taskMap, filevIdsBatch, entityFiledMap, ruleConditionInfo, filterList, subAdminOrgMap);
                        analysisRuleService.filterFilev();
                    } catch (Exception e) {
                        log.error("分批解析规则报错", e);
                        failures.add(e);
                    } finally {
                        // Counted down in finally, so a failing batch still releases the latch and
                        // the wait does not run to the full timeout.
                        countDownLatch.countDown();
                    }
                });
            }
            // A timeout or a failed batch stops the method, so no partial list is returned.
            boolean await = countDownLatch.await(30, TimeUnit.MINUTES);
            if (!await) {
                log.error("解析规则超时");
                throw new KDBizException(new ErrorCode("", "解析规则超时"));
            }
            if (!failures.isEmpty()) {
                // Only the first recorded failure is rethrown; the catch below turns it into a
                // KDBizException unless it already is one.
                throw failures.get(0);
            }
            long t2 = System.currentTimeMillis();
            log.info("all analysis rule cost: {}ms", t2 - t1);
            return filterList;
        } catch (Exception e) {
            log.error("解析规则报错", e);
            // Any failure above reaches the caller, the no-rule-version exception from queryRuleInfo
            // as it is.
            throw e instanceof KDBizException ? (KDBizException) e : new KDBizException(e, new ErrorCode("", e.toString()));
        }
    }

    /**
     * Finds the period of the same period type that starts strictly before startDate, taking the
     * latest by startdate descending. If there is no earlier period, the two last-period keys are
     * left out of the map.
     */
    private static void getLastPeriodDate(CalPayRollTaskVO task, Date startDate, Map<String, Object> taskMap) {
        Long periodTypeId = task.getPeriodTypeId();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_calperiod");
        QFilter qFilter = new QFilter("periodtypeid", "=", periodTypeId);
        qFilter.and("startdate", "<", startDate);
        DynamicObject lastPeriod = helper.queryOne("startdate,enddate", qFilter.toArray(), "startdate desc");
        if (lastPeriod != null) {
            taskMap.put("lastPeriodStartDate", lastPeriod.getDate("startdate"));
            taskMap.put("lastPeriodEndDate", lastPeriod.getDate("enddate"));
        }
    }

    private static void getTaskMap(CalPayRollTaskVO task, Map<String, Object> taskMap) {
        taskMap.put("enddate", task.getEnddate());
        taskMap.put("startdate", task.getStartdate());
        taskMap.put("exratedate", task.getExratedate());
        taskMap.put("paydate", task.getPaydate());
        taskMap.put("country", task.getCountryId());
        taskMap.put("payrollmonth", task.getPayrollmonth());
        taskMap.put("payrollyear", task.getPayrollyear());
    }

    /**
     * 获取所涉及的字段
     */
    private static Map<String, Set<String>> getUsedsEntityAndFileds(RuleConditionInfo ruleConditionInfo) {
        Map<String, Set<String>> entityFiledMap = new HashMap<>(16);
        List<ConditionInfo> conditionList = ruleConditionInfo.getConditionList();
        for (ConditionInfo conditionInfo : conditionList) {
            String param = conditionInfo.getParam();
            param = param.toLowerCase();
            String[] splitArr = param.split("\\.");
            String entity = splitArr[0];
            String filed = splitArr[1];
            Set<String> fileds = entityFiledMap.computeIfAbsent(entity, (val) -> new HashSet<>(10));
            fileds.add(filed);
            if (SWCStringUtils.equals(conditionInfo.getValueType(), "1")) { // 字段类型
                param = conditionInfo.getValue();
                param = param.toLowerCase();
                splitArr = param.split("\\.");
                entity = splitArr[0];
                filed = splitArr[1];
                fileds = entityFiledMap.computeIfAbsent(entity, (val) -> new HashSet<>(10));
                fileds.add(filed);
            }
        }
        return entityFiledMap;
    }

    /**
     * Only the two "is or is sub" and "not and not sub" operators are expanded. The key is the raw
     * comma-separated value, for example "1,2". Its set holds "1", "2" and every sub-org id that
     * is valid at enddate.
     */
    private static Map<String, Set<String>> getSubAdminOrgMap(RuleConditionInfo ruleConditionInfo, Date enddate) {
        Map<String, Set<String>> resultMap = new HashMap<>(16);
        List<ConditionInfo> conditionList = ruleConditionInfo.getConditionList();
        for (ConditionInfo conditionInfo : conditionList) {
            String operators = conditionInfo.getOperators();
            if (!SWCStringUtils.equals(operators, RuleOperatorEnum.IS_OR_IS_SUB.getValue()) && !SWCStringUtils.equals(operators, RuleOperatorEnum.NOT_AND_NOTSUB.getValue())) {
                continue;
            }
            String value = conditionInfo.getValue();
            Set<String> allAdminOrgIds = resultMap.computeIfAbsent(value, (key) -> new HashSet<>(10));
            // A non-empty set means that an earlier condition with the same value has already
            // expanded it, so the org query is not repeated.
            if (allAdminOrgIds.size() > 0) {
                continue;
            }
            String[] adminOrgIdstrs = value.split(",");
            List<Long> adminOrgIds = new ArrayList<>(10);
            for (String adminOrgIdstr : adminOrgIdstrs) {
                // Long.valueOf throws on any piece that is not a plain number, including a space
                // after a comma.
                adminOrgIds.add(Long.valueOf(adminOrgIdstr));
                allAdminOrgIds.add(adminOrgIdstr);
            }
            List<Map<String, Object>> allSubAdminOrg = AdminOrgHelper.getAllSubAdminOrg(adminOrgIds, enddate);
            for (Map<String, Object> map : allSubAdminOrg) {
                allAdminOrgIds.add(map.get("orgId").toString());
            }
        }
        return resultMap;
    }

    /**
     * 获取规则信息
     */
    private static RuleConditionInfo queryRuleInfo(Date startDate, Date endDate, CalPayRollTaskVO task, SceneGroupVO group) {
        String ruleContent = task.getRuleContent();
        if (SWCStringUtils.isEmpty(ruleContent)) {
            SWCDataServiceHelper ruleHelper = new SWCDataServiceHelper("hsas_callistrule");
            QFilter qFilter = new QFilter("boid", "=", group.getCalListRuleId());
            qFilter.and(getDateFilter(startDate, endDate));
            qFilter.and(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
            BaseDataHisHelper.addHisVerFilter(qFilter);
            DynamicObject rule = ruleHelper.queryOne("rulecontent", new QFilter[]{qFilter}, "bsed desc");
            // Without a usable version, the business exception here passes through
            // filterPersonWithRule unchanged.
            if (rule == null) {
                throw new KDBizException(new ErrorCode("", ResManager.loadKDString("该薪资核算场景上的核算名单规则无可用版本，请重新选择薪资核算场景或联系管理员进行修改。",
                        "AddPersonByRuleHelper_0", "swc-hsbp-business", new Object[0])), new Object[0]);
            }
            ruleContent = rule.getString("rulecontent");
        }
        return JSON.parseObject(ruleContent, RuleConditionInfo.class);
    }

    /**
     * Selects versions that overlap the period: they must start on or before endDate and end after
     * startDate, or have no end. For a period from day 1 to day 31, a version from day -5 to day
     * 15 matches. A version ending on day 1 does not, since its end must be after the start.
     */
    private static QFilter getDateFilter(Date startDate, Date endDate) {
        QFilter filter = new QFilter("bsed", "<=", endDate);
        QFilter brledFilter = new QFilter("bsled", ">", startDate);
        brledFilter.or(QFilter.isNull("bsled"));
        filter.and(brledFilter);
        return filter;
    }

}
