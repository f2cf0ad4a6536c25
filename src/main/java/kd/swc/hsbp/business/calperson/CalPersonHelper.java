/*
 * Looks up roster rows, salary file ids and payroll task data, and works out which salary files
 * may be added to a payroll task. The add-person paths load the task through queryCalPayRollTask
 * and run each scene group's base-rule filter. Where the fitting-rule branch applies, they also
 * run AddPersonByRuleHelper. They then pass the merged ids through removeRepeatFile, which keeps
 * one version per boid. tryLock, checkLock and releaseLock share one app-cache entry per payroll
 * group, scene and period; the entry counts as free one hour after it was taken. Progress of the
 * asynchronous add-person query and of roster refresh is stored in the app cache under keys built
 * from the task id.
 */
package kd.swc.hsbp.business.calperson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.addperson.entity.CalGetCouldAddPersonProgressInfo;
import kd.swc.hsbp.business.addperson.filter.FilterSalaryFileBaseRuleForRefresh;
import kd.swc.hsbp.business.addperson.filter.FilterSalaryFileByBaseRule;
import kd.swc.hsbp.business.addperson.rulefilte.AddPersonByRuleHelper;
import kd.swc.hsbp.business.calperson.entity.CalPersonLockInfo;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.refreshperson.entity.CalPersonRefreshProgressInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.enums.CalPersonLockEnum;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;
import kd.swc.hsbp.common.vo.SceneGroupVO;

/**
 * Static helpers only; each call builds its own data service helpers, so calls share nothing but
 * the data store and the app cache.
 */
public class CalPersonHelper {

    /**
     * Used to record failures in tryLock and in the asynchronous add-person query.
     */
    private static Log logger = LogFactory.getLog(CalPersonHelper.class);

    /**
     * Returns the id of every roster row whose caltask equals taskId, in query order, or an empty
     * list when the task has none.
     */
    public static List<Long> getCalPersonIdsByTask(Long taskId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calperson");
        // 查询薪酬核算任务下的核算名单
        DynamicObjectCollection datas = helper.queryOriginalCollection("id",
                new QFilter[] { new QFilter("caltask", "=", taskId) });
        // 从原始数据中获取核算名单ID
        return datas.stream().map(object -> object.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Passes a null id list, which the two-argument overload treats as no restriction.
     */
    public static List<Long> getFileIdsByTask(Long taskId) {
        return getFileIdsByTask(taskId, null);
    }

    /**
     * Reads the salaryfile.id of each roster row of the task. A non-empty fileIds narrows the
     * query to those files, while null or empty means all files of the task. One id is returned
     * per roster row, so a file listed twice under the task appears twice.
     */
    public static List<Long> getFileIdsByTask(Long taskId, List<Long> fileIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calperson");
        QFilter filter = new QFilter("caltask", "=", taskId);
        if (fileIds != null && fileIds.size() != 0) {
            filter.and(new QFilter("salaryfile.id", "in", fileIds));
        }
        // 查询薪酬核算任务下的核算名单
        DynamicObjectCollection datas = helper.queryOriginalCollection("salaryfile.id",
                new QFilter[] { filter });
        // 从原始数据中获取薪资档案ID
        return datas.stream().map(obj -> obj.getLong("salaryfile.id")).collect(Collectors.toList());
    }

    /**
     * Collects the salary file ids already on the roster of any task sharing this task's payroll
     * group, scene and period with tasktype "0". The task itself is included when its own type is
     * "0". Ids are not de-duplicated, so a file on two such tasks appears twice.
     */
    public static List<Long> getSamePeriodFileIdsByTask(Long taskId) {
        //算薪场景、工资项目组、自然期间相同下所有正常的薪酬核算任务
        SWCDataServiceHelper taskHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // taskId must name an existing task, since the result is read without a null check.
        DynamicObject task = taskHelper.queryOriginalOne("payrollgroup.id,payrollscene.id,period.id", taskId);
        QFilter qFilter = new QFilter("payrollgroup", "=", task.getLong("payrollgroup.id"))
                .and(new QFilter("payrollscene", "=", task.getLong("payrollscene.id")))
                .and(new QFilter("period", "=", task.getLong("period.id")))
                .and(new QFilter("tasktype", "=", "0"));
        DynamicObjectCollection tasks = taskHelper.queryOriginalCollection("id", qFilter.toArray());
        List<Long> taskIds = tasks.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        //获取已添加人员
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calperson");
        DynamicObjectCollection datas = helper.queryOriginalCollection("salaryfile.id", new QFilter[] { new QFilter("caltask", "in", taskIds) });
        return datas.stream().map(dy -> dy.getLong("salaryfile.id")).collect(Collectors.toList());
    }

    /**
     * 根据核算人员ID查询出薪资档案ID
     * @param calPersonIds
     * @return
     */
    public static List<Long> getFileIdsByCalPersonIds(List<Long> calPersonIds) {
        // Null or empty input returns a new empty list without querying.
        if (SWCListUtils.isEmpty(calPersonIds)) {
            return new ArrayList<>(10);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calperson");
        // 根据核算名单ID查询薪资档案
        DynamicObjectCollection datas = helper.queryOriginalCollection("salaryfile.id",
                new QFilter[]{new QFilter("id", "in", calPersonIds)});
        // Order follows the query result, not calPersonIds. Ids with no roster row produce
        // nothing.
        return datas.stream().map(dy -> dy.getLong("salaryfile.id")).collect(Collectors.toList());
    }

    /**
     * 获取可添加的名单
     *
     * @param task
     * @return
     */
    public static List<Long> getCouldAddPersonList(CalPayRollTaskVO task) {
        // Ids from all scene groups are gathered here before de-duplication, so a file matched by
        // several groups is returned once.
        List<Long> fileVids = new ArrayList<>(10);
        // Each group brings its own base-rule filter input and its own fitting rule id.
        List<SceneGroupVO> groups = task.getGroups();
        for (SceneGroupVO group : groups) {
            // 根据活动的薪酬福利档案基本信息规则筛选
            List<Long> salaryFileVIdList = FilterSalaryFileByBaseRule.createInstance()
                    .getEnableSalaryFileIdList(task, group);
            // A group with no enabled files is skipped before any rule work.
            if (SWCListUtils.isEmpty(salaryFileVIdList)) {
                continue;
            }
            // The task's period start and end dates bound the rule evaluation.
            Date startdate = task.getStartdate();
            Date enddate = task.getEnddate();
            // 有效档案对应的拟合规则ID
            Long ruleId = group.getCalListRuleId();
            // 非 pre 任务且未设置拟合规则时不做规则过滤
            if (!task.isPre() && (ruleId == null || ruleId == 0)) {
                // Example: a non-pre task whose group has rule id 0 keeps all base-rule matches. A
                // pre task goes through filterPersonWithRule even when its rule id is null or 0.
                fileVids.addAll(salaryFileVIdList);
            } else {
                // 过滤人员拟合规则
                fileVids.addAll(AddPersonByRuleHelper.filterPersonWithRule(salaryFileVIdList, task, startdate, enddate, group));
            }
        }
        // The merged list is reduced to one version per boid.
        return removeRepeatFile(fileVids);
    }

    /**
     * 去除历史版本
     *
     * @param fileVids
     * @return
     */
    private static List<Long> removeRepeatFile(List<Long> fileVids) {
        // Keeps, for each boid, the given id whose version has the latest bsed.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_salaryfile");
        // Empty input is returned as is, without a query.
        if (fileVids.isEmpty()) {
            return fileVids;
        }
        // 根据BOID和历史异动日期去除历史版本
        DynamicObjectCollection fileColl = helper.queryOriginalCollection("id,boid,bsed",
                new QFilter("id", "in", fileVids).toArray(), "boid,bsed desc");
        // Rows arrive sorted by boid, then bsed descending, so the first row seen for a boid is
        // its newest version. Example: ids 11 (boid 5, older bsed) and 12 (boid 5, newer bsed)
        // yield only 12.
        List<Long> resultIds = new ArrayList<>(fileColl.size());
        Set<Long> boidSet = new HashSet<>(fileColl.size());
        for (DynamicObject file : fileColl) {
            // Set.add returns false for a boid already seen, so the later, older rows are skipped.
            // Ids not found in hsas_salaryfile drop out as well.
            if (boidSet.add(file.getLong("boid"))) {
                resultIds.add(file.getLong("id"));
            }
        }
        // Result order follows boid order, not input order.
        return resultIds;
    }

    /**
     * 获取可添加的名单
     *
     * @param taskid
     * @return
     */
    public static List<Long> getCouldAddPersonList(Long taskid, Long trackerId) {
        // A null trackerId makes queryCalPayRollTask use the current user as tracker.
        CalPayRollTaskVO taskVO = queryCalPayRollTask(taskid, trackerId);
        return getCouldAddPersonList(taskVO);
    }

    /**
     * 获取可添加的名单
     *
     * @param taskid
     * @return
     */
    public static List<Long> getCouldAddPersonList(Long taskid) {
        // Same as the two-argument form, with the current user as tracker.
        return getCouldAddPersonList(taskid, null);
    }

    /**
     * Loads one payroll task into a CalPayRollTaskVO. Start and end dates come from the task's
     * period. The scene groups come from the scene version's groupcontent JSON. The tracker is
     * trackerId when given, otherwise the current request user.
     */
    public static CalPayRollTaskVO queryCalPayRollTask(Long payRollTaskId, Long trackerId) {
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        DynamicObject task =
                swcDataServiceHelper.queryOne(
                        "id,payrollgroup.id,period.id,period.startdate,period.enddate,calperiod.startdate,payrollscene.id,tasktype,payrollscenev.groupcontent,exratedate,paydate,country.id,payrollmonth,payrollyear,payrollscenev.id,islimitadd,periodtype.id",
                        payRollTaskId);

        CalPayRollTaskVO taskVO = new CalPayRollTaskVO();
        taskVO.setEnddate(task.getDate("period.enddate"));
        taskVO.setStartdate(task.getDate("period.startdate"));
        taskVO.setPeriodId(task.getLong("period.id"));
        taskVO.setPayrollgroupId(task.getLong("payrollgroup.id"));
        taskVO.setPayrollsceneId(task.getLong("payrollscene.id"));
        taskVO.setPayrollsceneVid(task.getLong("payrollscenev.id"));
        taskVO.setTaskType(task.getString("tasktype"));
        taskVO.setExratedate(task.getDate("exratedate"));
        taskVO.setPaydate(task.getDate("paydate"));
        taskVO.setCountryId(task.getLong("country.id"));
        taskVO.setPayrollmonth(task.getInt("payrollmonth"));
        taskVO.setPayrollyear(task.getInt("payrollyear"));
        taskVO.setId(task.getLong("id"));

        taskVO.setIslimitadd(task.getBoolean("islimitadd"));
        taskVO.setPeriodTypeId(task.getLong("periodtype.id"));

        // groupcontent holds a JSON array of SceneGroupVO. The anonymous TypeReference keeps the
        // element type, so the list holds SceneGroupVO objects rather than generic maps.
        String groupcontent = task.getString("payrollscenev.groupcontent");
        List<SceneGroupVO> sceneGroupVOS = JSON.parseObject(groupcontent, new TypeReference<List<SceneGroupVO>>() {});
        taskVO.setGroups(sceneGroupVOS);
        // The tracker id later serves as the user for data permission filters, as in
        // getExceptionForRefresh.
        if (trackerId == null) {
            taskVO.setTrackerId(RequestContext.get().getCurrUserId());
        } else {
            taskVO.setTrackerId(trackerId);
        }
        return taskVO;
    }

    /**
     * Uses the current user as tracker.
     */
    public static CalPayRollTaskVO queryCalPayRollTask(Long payRollTaskId) {
        return queryCalPayRollTask(payRollTaskId, null);
    }

    /**
     * 显示进度条
     * @param payrolltaskId
     * @param taskName
     * @param view
     * @param isAuto true 表示是自动添加 false 表示手工添加
     */
    public static void showAddPersonProgress(Long payrolltaskId, String taskName, IFormView view, boolean isAuto, boolean isExc) {
        // Opens the add-person progress form modally for the task. isAuto and isExc are set only
        // when true, so otherwise the form finds them absent rather than false.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsas_addpersonprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("taskId", payrolltaskId);
        showParameter.setCustomParam("name", taskName);
        if (isAuto) {
            showParameter.setCustomParam("isAuto", true);
        }
        if (isExc) {
            showParameter.setCustomParam("isExc", true);
        }
        view.showForm(showParameter);
    }

    /**
     * Opens the roster deletion progress form modally, passing only the task id.
     */
    public static void showDelPersonProgress(Long payrolltaskId, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsas_delcalpersonprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("taskId", payrolltaskId);
        view.showForm(showParameter);
    }

    /**
     * 更新添加人员
     * @return
     */
    public static List<Long> getCouldAddPersonListForRefresh(Long taskId) {
        // This refresh path differs from getCouldAddPersonList in three ways. It uses the refresh
        // base-rule filter. It applies the fitting rule only when the group has a non-zero rule
        // id, whatever the task type. It does not skip groups whose base-rule result is empty.
        CalPayRollTaskVO taskVO = queryCalPayRollTask(taskId);
        List<Long> fileVids = new ArrayList<>(10);
        List<SceneGroupVO> groups = taskVO.getGroups();
        for (SceneGroupVO group : groups) {
            // 根据活动的薪酬福利档案基本信息规则筛选
            List<Long> salaryFileVIdList = FilterSalaryFileBaseRuleForRefresh.createInstance().getEnableSalaryFileIdList(taskVO, group);
            // 有效档案对应的拟合规则ID
            Long ruleId = group.getCalListRuleId();
            Date startdate = taskVO.getStartdate();
            Date enddate = taskVO.getEnddate();
            // Example: rule id null or 0 keeps every base-rule match, while rule id 7 sends the
            // matches through filterPersonWithRule.
            if (ruleId != null && ruleId != 0) {
                fileVids.addAll(AddPersonByRuleHelper.filterPersonWithRule(salaryFileVIdList, taskVO, startdate, enddate, group));
            } else {
                fileVids.addAll(salaryFileVIdList);
            }
        }
        // 去历史版本
        return removeRepeatFile(fileVids);
    }

    /**
     * 获取薪资档案的历史版本ID
     */
    public static List<Long> getSalaryFileHis(Long taskId, Set<Long> exceptionSalaryFileIds) {
        // 筛选薪酬福利档案基本信息
        CalPayRollTaskVO taskVO = queryCalPayRollTask(taskId);
        // Each group filters the task's files using exceptionSalaryFileIds. No fitting rule is
        // applied here, unlike getSalaryFileHisByRule.
        List<Long> fileVids = new ArrayList<>(10);
        List<SceneGroupVO> groups = taskVO.getGroups();
        for (SceneGroupVO group : groups) {
            // 筛选规则
            fileVids.addAll(FilterSalaryFileByBaseRule.createInstance().filterSalaryFileIdList(taskVO, exceptionSalaryFileIds, group));
        }
        // 去历史版本
        return removeRepeatFile(fileVids);
    }

    /**
     * 获取薪资档案的历史版本ID
     */
    public static List<Long> getSalaryFileHis(Long taskId, List<Long> salaryFileIds) {
        // 根据ID查询薪资档案
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_salaryfile");
        // The given ids are first matched against hsas_salaryfile, so only ids found there reach
        // the group filters.
        QFilter idFilter = new QFilter("id", "in", salaryFileIds);
        DynamicObject[] salaryFiles = helper.query("id", new QFilter[]{idFilter});
        // 筛选薪酬福利档案基本信息
        CalPayRollTaskVO calPayRollTask = queryCalPayRollTask(taskId);
        // Collecting into a set passes duplicate input ids only once.
        Set<Long> salaryFileIdSet = Arrays.stream(salaryFiles)
                .map(salaryFile -> salaryFile.getLong("id"))
                .collect(Collectors.toSet());
        List<Long> fileVids = new ArrayList<>(10);
        List<SceneGroupVO> groups = calPayRollTask.getGroups();
        // Same per-group filtering and version reduction as the Set overload, without fitting
        // rules.
        for (SceneGroupVO group : groups) {
            // 筛选规则
            fileVids.addAll(FilterSalaryFileByBaseRule.createInstance().
                    filterSalaryFileIdList(calPayRollTask, salaryFileIdSet, group));
        }
        // 去历史版本
        return removeRepeatFile(fileVids);
    }

    /**
     * 按拟合规则获取薪资档案的历史版本ID
     */
    public static List<Long> getSalaryFileHisByRule(Long taskId, Set<Long> salaryFileIds) {
        // 筛选薪酬福利档案基本信息
        CalPayRollTaskVO taskVO = queryCalPayRollTask(taskId);
        // Delegates with the freshly loaded task, whose tracker is the current user.
        return getSalaryFileHisByRule(salaryFileIds, taskVO);
    }

    /**
     * 按拟合规则获取薪资档案的历史版本ID
     */
    public static List<Long> getSalaryFileHisByRule(Set<Long> salaryFileIds, CalPayRollTaskVO taskVO) {
        // Runs base-rule filtering of the given files per group, then the fitting rule where the
        // group has a non-zero rule id. Callers that already hold a CalPayRollTaskVO can use this
        // overload to avoid reloading the task.
        List<Long> fileVids = new ArrayList<>(10);
        List<SceneGroupVO> groups = taskVO.getGroups();
        for (SceneGroupVO group : groups) {
            // 筛选规则
            List<Long> salaryFileVIdList = FilterSalaryFileByBaseRule.createInstance().
                    filterSalaryFileIdList(taskVO, salaryFileIds, group);
            // 有效档案对应的拟合规则ID
            Long ruleId = group.getCalListRuleId();
            Date startdate = taskVO.getStartdate();
            Date enddate = taskVO.getEnddate();
            if (ruleId != null && ruleId != 0) {
                fileVids.addAll(AddPersonByRuleHelper.filterPersonWithRule(salaryFileVIdList, taskVO, startdate, enddate, group));
            } else {
                fileVids.addAll(salaryFileVIdList);
            }
        }
        // 去历史版本
        return removeRepeatFile(fileVids);
    }

    /**
     * 获取刷新异常
     */
    public static List<Long> getExceptionForRefresh(Long taskId, List<Long> salaryFileBoId) {
        // 筛选薪酬福利档案基本信息
        CalPayRollTaskVO taskVO = queryCalPayRollTask(taskId);
        // Data permission filters for the tracker on hsas_salaryfile. A null result ends the
        // method with an empty list. An empty list adds no restriction. Otherwise only the first
        // filter is applied.
        List<QFilter> authorizedFilterList = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(taskVO.getTrackerId(),
                "/UHMBBGZQ65X", "hsas_salaryfile", "47150e89000000ac");
        if (authorizedFilterList == null) {
            return new ArrayList<>(0);
        }
        SWCDataServiceHelper salaryFileHelper = new SWCDataServiceHelper("hsas_salaryfile");
        // For each boid, these maps hold the bsed and the id of the newest version seen so far.
        Map<Long, Date> salaryFileBsedMap = new HashMap<>(16);
        Map<Long, Long> salaryFileHisMap = new HashMap<>(16);
        // 核算期间截止日期
        Date calPeriodEndTime = taskVO.getEnddate();
        // 核算期间起始日期
        Date calPeriodStartTime = taskVO.getStartdate();
        // A version qualifies only if it belongs to the given boids and has paystatus 1, status C
        // and a valid datastatus. Its validity span must also overlap the task period: bsed on or
        // before the period end and bsled on or after the period start. A version whose span ends
        // inside the period qualifies, while one starting after the period end does not.
        QFilter boIdFilter = new QFilter("boid", "in", salaryFileBoId);
        QFilter payStatusFilter = new QFilter("paystatus", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter dataStatusFilter = new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus());
        QFilter bsedFilter = new QFilter("bsed", "<=", calPeriodEndTime);
        QFilter bsledFilter = new QFilter("bsled", ">=", calPeriodStartTime);
        if (!authorizedFilterList.isEmpty()) {
            boIdFilter.and(authorizedFilterList.get(0));
        }
        // The history-version condition from BaseDataHisHelper is joined to the same filter before
        // the remaining conditions.
        BaseDataHisHelper.addHisVerFilter(boIdFilter);
        boIdFilter.
                and(payStatusFilter).
                and(statusFilter).
                and(dataStatusFilter).
                and(bsedFilter).
                and(bsledFilter);
        DynamicObject[] salaryFileHisIds = salaryFileHelper.
                queryOriginalArray("id,boid,bsed", boIdFilter.toArray());
        // Keeps the version with the latest bsed per boid. On equal bsed the first row read stays,
        // since after is strict.
        for (DynamicObject salaryFile : salaryFileHisIds) {
            Long boId = salaryFile.getLong("boid");
            Long hisId = salaryFile.getLong("id");
            Date currBsed = salaryFile.getDate("bsed");
            Date oldBsed = salaryFileBsedMap.get(boId);
            if (oldBsed != null) {
                // 只需取开始日期最大的那个版本
                if (currBsed.after(oldBsed)) {
                    salaryFileBsedMap.put(boId, currBsed);
                    salaryFileHisMap.put(boId, hisId);
                }
            } else {
                salaryFileBsedMap.put(boId, currBsed);
                salaryFileHisMap.put(boId, hisId);
            }
        }
        // Only the chosen version ids go on, so boids with no qualifying version are absent. The
        // set is then passed to filterOnHoldBySalaryFileIds, whose result is returned.
        List<Long> allSalaryFileIdSet = new ArrayList<>(10);
        for (Map.Entry<Long, Long> salaryFile : salaryFileHisMap.entrySet()) {
            allSalaryFileIdSet.add(salaryFile.getValue());
        }
        // 根据ID筛选刷新异常
        return FilterSalaryFileByBaseRule.createInstance().
                filterOnHoldBySalaryFileIds(taskVO, new HashSet<Long>(allSalaryFileIdSet));
    }

    /**
     * 获取薪酬核算任务信息
     * @param calTaskId 薪酬核算任务ID
     * @return 薪酬核算任务信息
     */
    @Deprecated
    private static DynamicObject getCalTaskInfo(Long calTaskId) {
        SWCDataServiceHelper calPayrollHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        String fields = "id,number,name,tasktype,calrulev.id,startdate,enddate,country.id,ishandleproration,paydate,"
                + "periodtype.id,period.id,payrollgroup.id,payrollgroupv.id,payrollgroupv.currency.id,payrollgroupv.exratetable.id,"
                + "exratedate,payrollgroupv.currency.amtprecision,calfrequency.id,calfrequency.coefficient,payrollscene.id,"
                + "calversionno,org.id";
        return calPayrollHelper.queryOne(fields, calTaskId);
    }

    /**
     * 获取锁
     * @param taskId
     * @return 已被占用时返回占用者的操作类型，null 表示获取锁成功
     */
    public static String tryLock(Long taskId, CalPersonLockEnum type) {
        // The lock key combines payroll group, scene and period, so every task sharing these three
        // values contends for one entry. Example: group 10, scene 20 and period 30 give key
        // 10&20&30.
        SWCDataServiceHelper taskHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        DynamicObject task = taskHelper.queryOriginalOne("payrollgroup.id,payrollscene.id,period.id", taskId);
        long payrollgroupId = task.getLong("payrollgroup.id");
        long payrollsceneId = task.getLong("payrollscene.id");
        long periodId = task.getLong("period.id");
        String lockKey = payrollgroupId + "&" + payrollsceneId + "&" + periodId;

        // The distributed lock only serialises the read-check-write of the cache entry. The
        // occupancy itself lives in the cache and outlasts this call.
        DLock lock = DLock.create(lockKey);
        try {
            // 同一时间只能有一个人去修改锁状态
            if (!lock.tryLock(5 * 60 * 1000)) {
                // 超时机制：未拿到锁，视为已被占用
                return type.getCode();
            }

            // The entry counts as free when it is absent, its op is empty, or more than one hour
            // has passed since its start time. A free entry is overwritten with the caller's type
            // and the current time.
            CalPersonLockInfo info = SWCAppCache.get("hsas").get(lockKey, CalPersonLockInfo.class);
            // 无人占用、则更新占用者信息，并返回null, 表示占用成功
            if (info == null ||
                    SWCStringUtils.isEmpty(info.getOp()) ||
                    (new Date().after(SWCDateTimeUtils.addHour(info.getStartTime(), 1L)))) {
                CalPersonLockInfo newLockInfo = new CalPersonLockInfo();
                newLockInfo.setOp(type.getCode());
                newLockInfo.setStartTime(new Date());
                SWCAppCache.get("hsas").put(lockKey, newLockInfo);
                return null;
            } else {
                // 已经被占用了
                return info.getOp();
            }
        } catch (Exception e) {
            logger.error("获取超时", e);
        } finally {
            // Unlock and close run on every path, including the early returns inside the try.
            lock.unlock();
            lock.close();
        }
        return null;
    }

    /**
     * Reads the same group&scene&period entry as tryLock, without taking the DLock or changing the
     * entry. The one-hour expiry applies here too, so an expired entry reports free.
     */
    public static String checkLock(Long taskId) {
        SWCDataServiceHelper taskHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        DynamicObject task = taskHelper.queryOriginalOne("payrollgroup.id,payrollscene.id,period.id", taskId);
        long payrollgroupId = task.getLong("payrollgroup.id");
        long payrollsceneId = task.getLong("payrollscene.id");
        long periodId = task.getLong("period.id");
        String lockKey = payrollgroupId + "&" + payrollsceneId + "&" + periodId;
        CalPersonLockInfo info = SWCAppCache.get("hsas").get(lockKey, CalPersonLockInfo.class);
        // 无人占用则返回null
        if (info == null ||
                SWCStringUtils.isEmpty(info.getOp()) ||
                (new Date().after(SWCDateTimeUtils.addHour(info.getStartTime(), 1L)))) {
            return null;
        } else {
            // 已经被占用了
            return info.getOp();
        }
    }

    /**
     * 释放锁
     * @param taskId
     */
    public static void releaseLock(Long taskId) {
        // Removes the entry whichever op holds it, so a caller with any task in the same group,
        // scene and period frees it.
        SWCDataServiceHelper taskHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        DynamicObject task = taskHelper.queryOriginalOne("payrollgroup.id,payrollscene.id,period.id", taskId);
        long payrollgroupId = task.getLong("payrollgroup.id");
        long payrollsceneId = task.getLong("payrollscene.id");
        long periodId = task.getLong("period.id");
        String lockKey = payrollgroupId + "&" + payrollsceneId + "&" + periodId;
        SWCAppCache.get("hsas").remove(lockKey);
    }

    /**
     * 异步获取添加人员的 file id list
     *
     * @param calTaskId
     */
    public static void asyncGetCouldAddFileVids(Long calTaskId) {
        // Seeds a record at 0 percent before the worker starts. setGetFileVidsProgress returns
        // without effect when no record exists.
        CalGetCouldAddPersonProgressInfo progress = new CalGetCouldAddPersonProgressInfo();
        progress.setStartDate(new Date());
        progress.setPercent(0);
        // Region and key are built from the same text, with the task id filled into the key.
        // setGetFileVidsProgress must use the same pair.
        ISWCAppCache appCache = SWCAppCache.get("cache_getperson_key_%s");
        appCache.put(String.format(Locale.ROOT, "cache_getperson_key_%s", calTaskId), progress);

        // The caller's RequestContext is passed with the job. getCouldAddPersonList runs there
        // without a tracker, so its tracker comes from RequestContext.get() on the worker.
        SWCThreadPoolFactory.getCalpersonQueryThreadPool().execute(() -> {
            try {
                setGetFileVidsProgress(calTaskId, 100, getCouldAddPersonList(calTaskId));
            } catch (Throwable t) {
                // A failure still completes the record at 100 percent with an empty list, so a
                // poller sees the run end.
                logger.error("获取添加人员报错", t);
                setGetFileVidsProgress(calTaskId, 100, new ArrayList<>(10));
            }
        }, RequestContext.get());
    }

    /**
     * Percent only moves forward, and a value lower than the stored one is ignored. Only at 100
     * are fileVids and the end time stored. Example: with 40 stored, a call with 30 keeps 40, and
     * a call with 100 sets 100 along with the ids.
     */
    public static void setGetFileVidsProgress(Long calTaskId, int percent, List<Long> fileVids) {
        ISWCAppCache appCache = SWCAppCache.get("cache_getperson_key_%s");
        CalGetCouldAddPersonProgressInfo progress = appCache
                .get(String.format(Locale.ROOT, "cache_getperson_key_%s", calTaskId),
                        CalGetCouldAddPersonProgressInfo.class);
        if (progress == null) {
            return;
        }
        int oldProgress = progress.getPercent();
        // 设置百分比
        if (percent > oldProgress) {
            progress.setPercent(percent);
        }
        if (percent == 100) {
            // 设置 fileids
            progress.setFileIds(fileVids);
            progress.setEndDate(new Date());
        }
        // The updated record is written back under the same key.
        appCache.put(String.format(Locale.ROOT, "cache_getperson_key_%s", calTaskId), progress);
    }

    /**
     * 设置刷新名单的进度
     * @param calTaskId
     * @param percent
     */
    public static void setGetUpdateFileVidsProgress(Long calTaskId, int percent) {
        // Refresh progress uses its own region and key. As in setGetFileVidsProgress, nothing
        // happens when no record exists, so one must already be present. The progress never
        // decreases.
        ISWCAppCache appCache = SWCAppCache.get("cachekey_hsas_calperson_refresh");
        CalPersonRefreshProgressInfo progress = appCache
                .get(String.format(Locale.ROOT, "cache_getrefreshlist_progress_%s", calTaskId),
                        CalPersonRefreshProgressInfo.class);
        if (progress == null) {
            return;
        }
        int oldProgress = progress.getProgress();
        // 设置百分比
        if (percent > oldProgress) {
            progress.setProgress(percent);
        }
        appCache.put(String.format(Locale.ROOT, "cache_getrefreshlist_progress_%s", calTaskId), progress);
    }

}
