/*
 * Picks the salary files a payroll calculation task should include and returns them as version
 * IDs. getEnableSalaryFileIdList builds a candidate set of file IDs from the task type. It draws
 * on the payroll group's approved files, or on the files already in calculation-person rows of
 * type-0 tasks with the same group, scene and period, or on the difference of the two.
 * filterSalaryFileIdList then drops files on hold, and matchSalaryFileVIdList maps the rest to
 * matching versions in batches of DEFAULT_SIZE on a thread pool, joined by a CountDownLatch. Task
 * progress is reported at 10, 30 and 50 along this path. filterSalaryFileBoIdsOnlyInBizData
 * separately returns group file boids not covered by rules whose attach condition is
 * NOT_NEED_BIZ_DATA.
 */
package kd.swc.hsbp.business.addperson.filter;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.addperson.rulefilte.AddPersonByRuleHelper;
import kd.swc.hsbp.business.calperson.CalPersonHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.proration.HandleProrationHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.enums.OnHoldStatusEnum;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;
import kd.swc.hsbp.common.vo.MatchedSalaryFileVO;
import kd.swc.hsbp.common.vo.SceneGroupVO;
import kd.swc.hsbp.common.vo.SceneRuleVO;

/**
 * 根据基础规则过滤薪酬档案
 */
public class FilterSalaryFileByBaseRule {

	private static final Log logger = LogFactory.getLog(FilterSalaryFileByBaseRule.class);

	public static final String SALARY_CALC_STYLE = "salarycalcstyle";
	/**
	 * Dotted path to the calculation style id of a salary file version, used by querySalaryFileHis
	 * to keep only versions of the chosen calculation styles.
	 */
	public static final String SALARY_CALC_STYLE_ID = "salarycalcstyle.id";
	public static final String ATTACH_CONDITION = "attachcondition";
	/**
	 * 不需要业务数据
	 */
	public static final String NOT_NEED_BIZ_DATA = "0";
	public static final String MULTI_BIZ_DATA = "calbordermulbd";
	/**
	 * 单批次处理的薪酬档案数量
	 */
	public static final int DEFAULT_SIZE = 10000;

	/**
	 * Returns a new object on each call; the class has no instance fields, so any instance behaves
	 * the same.
	 */
	public static FilterSalaryFileByBaseRule createInstance() {
		return new FilterSalaryFileByBaseRule();
	}

	/**
	 * 获取当前算薪任务可用的薪酬档案
	 *
	 * @param payRollTask 当前算薪任务
	 * @param group 当前场景组
	 * @return 薪酬档案版本ID集合
	 */
	public List<Long> getEnableSalaryFileIdList(CalPayRollTaskVO payRollTask, SceneGroupVO group) {
		logger.info("FilterSalaryFileByBaseRule.getEnableSalaryFileIdList begin: task id = {}.", payRollTask.getId());
		long startTime = System.currentTimeMillis();
		// An empty task type takes every approved file of the payroll group. Type "0" takes the
		// group's files not yet calculated, and type "1" (adding persons) is handled below. Any
		// other type keeps the set loaded just below as it is.
		String taskType = payRollTask.getTaskType();
		Set<Long> lastSalaryFileIdSet = new HashSet<>(16);

		if (SWCStringUtils.isEmpty(taskType)) {
			lastSalaryFileIdSet = queryAllSalaryFileIdSet(payRollTask.getPayrollgroupId());
		} else {
			// Files already in calculation-person rows of type-0 tasks sharing this task's group,
			// scene and period.
			lastSalaryFileIdSet = getSalaryFileInCalPersonIdSet(payRollTask);
			if (SWCStringUtils.equals(taskType, "0")) {
				lastSalaryFileIdSet = getSalaryFileInCalPersonIdSet(payRollTask);
				// Example: group files {1,2,3,4} with {2,4} already calculated leave candidates
				// {1,3}.
				Set<Long> allSalaryFileIdSet = this.queryAllSalaryFileIdSet(payRollTask.getPayrollgroupId());
				allSalaryFileIdSet.removeAll(lastSalaryFileIdSet);
				lastSalaryFileIdSet = allSalaryFileIdSet;
			} else if ("1".equals(payRollTask.getTaskType())) {
				// 追加人员逻辑
				Set<Long> salaryFileIdInCalPersonSet = getSalaryFileIdInCalPersonSet(Collections.singletonList(payRollTask.getId()));
				// When islimitadd is false, persons may come from every file of the group; when
				// true, only from files already in type-0 task results.
				if(!payRollTask.isIslimitadd()){
					//选择人员来自薪酬档案范围内的
					lastSalaryFileIdSet = queryAllSalaryFileIdSet(payRollTask.getPayrollgroupId());
				}else {
					//选择人员来自计算结果的
					lastSalaryFileIdSet = getSalaryFileInCalPersonIdSet(payRollTask);
				}
				// Files already recorded against this task itself are removed, so adding persons
				// again skips them; candidates {1,2,3} with {3} on this task leave {1,2}.
				lastSalaryFileIdSet.removeAll(salaryFileIdInCalPersonSet);
			}
		}

		// An empty candidate set returns before any progress is reported or any rule matching
		// runs.
		if (lastSalaryFileIdSet.size() == 0) {
			return new ArrayList<>(0);
		}

		CalPersonHelper.setGetFileVidsProgress(payRollTask.getId(), 10, null);
		// Measured before filtering, so the logged time covers only the candidate selection.
		long costTime = System.currentTimeMillis() - startTime;
		List<Long> enableSalaryFileIdList = this.filterSalaryFileIdList(payRollTask, lastSalaryFileIdSet, group);
		logger.info("FilterSalaryFileByBaseRule.getEnableSalaryFileIdList end: task id = {}, it takes {} milliseconds.",
				payRollTask.getId(), costTime);
		return enableSalaryFileIdList;
	}

	/**
	 * 过滤薪酬档案，获取经过层层过滤后的薪酬档案版本ID集合
	 * @param payRollTask 算薪任务
	 * @param allSalaryFileIdSet 当前可用的薪酬档案ID集合
	 * @param group 场景组
	 * @return 经过过滤操作后得到的薪酬档案版本ID集合
	 */
	public List<Long> filterSalaryFileIdList(CalPayRollTaskVO payRollTask, Set<Long> allSalaryFileIdSet,
			SceneGroupVO group) {
		logger.info("FilterSalaryFileByBaseRule.filterSalaryFileIdList begin.");
		// Null or empty input returns an empty list without touching task progress.
		if (allSalaryFileIdSet == null || allSalaryFileIdSet.size() == 0) {
			return new ArrayList<>(0);
		}

		// 过滤停薪止薪的薪酬档案
		List<Long> salaryFileIdList = this.filterOnHoldBySalaryFileIds(payRollTask, allSalaryFileIdSet);
		// Two progress channels are kept in step: the update-file progress and the get-file
		// progress both move to 30 after the on-hold step and to 50 after matching.
		CalPersonHelper.setGetUpdateFileVidsProgress(payRollTask.getId(), 30);

		// 按场景组规则匹配薪酬档案版本
		CalPersonHelper.setGetFileVidsProgress(payRollTask.getId(), 30, null);

		// Input is file IDs; output is distinct, non-null version IDs.
		List<Long> lastSalaryFileVids = this.matchSalaryFileVIdList(salaryFileIdList, payRollTask, group);
		CalPersonHelper.setGetUpdateFileVidsProgress(payRollTask.getId(), 50);
		CalPersonHelper.setGetFileVidsProgress(payRollTask.getId(), 50, null);
		return lastSalaryFileVids;
	}

	/**
	 * 获取不被“不需要业务数据”的规则匹配的薪酬档案
	 *
	 * @param taskId     算薪任务id
	 * @param currUserId 当前用户id
	 * @param salaryFileIdList 薪酬档案ID集合
	 * @return 过滤后的薪酬档案boid
	 */
	public List<Long> filterSalaryFileBoIdsOnlyInBizData(Long taskId, Long currUserId, List<Long> salaryFileIdList) {
		if (currUserId == null) {
			currUserId = 0L;
		}
		Long trackerId = 0L;
		CalPayRollTaskVO calPayRollTask = null;
		// A failing lookup is only logged; the task stays null and the check below turns that into
		// an empty result instead of an exception.
		try {
			// 查询算薪任务
			calPayRollTask = CalPersonHelper.queryCalPayRollTask(taskId, trackerId);
		} catch (Exception ex) {
			logger.error("FilterSalaryFileByBaseRule.filterSalaryFileBoIdsOnlyInBizData: ", ex);
		}

		// Nothing is computed for a missing task, a historical-import task, or one whose payroll
		// group, scene version or period id is 0.
		boolean isInvalid = calPayRollTask == null || CalPayRollTaskVO.TaskTypeEnum.CAL_HISTORY_IMPORT.getTaskType().equals(calPayRollTask.getTaskType()) ||
				Long.valueOf(0L).equals(calPayRollTask.getPayrollgroupId()) || Long.valueOf(0L).equals(calPayRollTask.getPayrollsceneVid()) ||
				Long.valueOf(0L).equals(calPayRollTask.getPeriodId());
		if (isInvalid) {
			return new ArrayList<>(0);
		}

		// 按规则查询所有薪酬档案版本
		List<Long> allFileVids = CalPersonHelper.getSalaryFileHisByRule(new HashSet<>(salaryFileIdList), calPayRollTask);
		List<SceneGroupVO> groups = calPayRollTask.getGroups();
		List<Long> noBizDataFileVids = new ArrayList<>();
		// Each scene group of the task adds its own no-business-data versions to one shared list.
		for (SceneGroupVO group : groups) {
			// 取不需要业务数据的规则对应的薪资核算方案
			List<Long> sumSalaryStyleIdList = new ArrayList<>();
			List<SceneRuleVO> rules = group.getRules();
			if (!SWCListUtils.isEmpty(rules)) {
				// Only rules whose attach condition equals NOT_NEED_BIZ_DATA contribute their
				// calculation style. If a group has none, the list stays empty and the version
				// query receives an empty in-list.
				sumSalaryStyleIdList = rules.stream().filter(o -> NOT_NEED_BIZ_DATA.equals(o.getAttachcondition()))
						.map(SceneRuleVO::getCalcstyle).collect(Collectors.toList());
			}
			Long calListRuleId = group.getCalListRuleId();

			// 查询期间内有效、且属于上述核算方案的薪酬档案版本
			List<Long> querySalaryFileVIdList = querySalaryFileHis(calPayRollTask, salaryFileIdList, sumSalaryStyleIdList);
			// 存在计算名单规则时再按规则过滤
			if (calListRuleId != null && calListRuleId != 0L) {
				querySalaryFileVIdList = AddPersonByRuleHelper.filterPersonWithRule(querySalaryFileVIdList, calPayRollTask, calPayRollTask.getStartdate(), calPayRollTask.getEnddate(), group);
			}
			// Versions from several groups are appended without de-duplication; the in-filter
			// below tolerates repeats.
			noBizDataFileVids.addAll(querySalaryFileVIdList);
		}
		// 从核算组内所有档案中去掉不需要业务数据的档案
		SWCDataServiceHelper fileHelper = new SWCDataServiceHelper("hsas_salaryfile");
		// Version IDs are turned into boids because the result is expressed in boids.
		DynamicObjectCollection noBizDataFiles = fileHelper.queryOriginalCollection("boid",
				new QFilter("id", "in", noBizDataFileVids).toArray());

		QFilter filter = new QFilter("id", "in", allFileVids);
		// Base versions outside the task's payroll group are dropped.
		filter.and("payrollgroup", "=", calPayRollTask.getPayrollgroupId());
		DynamicObjectCollection allFiles = fileHelper.queryOriginalCollection("boid", filter.toArray());
		List<Long> resultIds = allFiles.stream().map(o -> o.getLong("boid")).collect(Collectors.toList());
		List<Long> noBizDataFileBoids = noBizDataFiles.stream().map(o -> o.getLong("boid")).collect(Collectors.toList());
		// Removal works on boids, so one matching version removes every version of that file.
		// Example: result boids [7,7,8] (two versions of 7) minus [7] leaves [8]. Duplicate boids
		// stay when several versions of a kept file remain.
		resultIds.removeAll(noBizDataFileBoids);
		return resultIds;
	}

	/**
	 * 查询算薪期间内有效的薪酬档案版本
	 * @param calPayRollTask 算薪任务
	 * @param salaryFileBoIdList 薪酬档案boid集合
	 * @param sumSalaryStyleIdList 薪资核算方案ID集合
	 * @return 薪酬档案版本ID集合
	 */
	private List<Long> querySalaryFileHis(CalPayRollTaskVO calPayRollTask, List<Long> salaryFileBoIdList, List<Long> sumSalaryStyleIdList){
		// A version is kept when its effective range overlaps the period: bsed <= period end and
		// bsled >= period start. A version whose bsled equals the period start still counts.
		Date calPeriodEndTime = calPayRollTask.getEnddate();
		Date calPeriodStartTime = calPayRollTask.getStartdate();

		QFilter qFilter = new QFilter("boid", "in", salaryFileBoIdList);
		BaseDataHisHelper.addHisVerFilter(qFilter);
		qFilter.and(new QFilter("paystatus", "=", "1"));
		qFilter.and(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
		qFilter.and(new QFilter("bsed", "<=", calPeriodEndTime));
		qFilter.and(new QFilter("bsled", ">=", calPeriodStartTime));
		qFilter.and(new QFilter(SALARY_CALC_STYLE_ID, "in", sumSalaryStyleIdList));

		SWCDataServiceHelper salaryFileHisHelper = new SWCDataServiceHelper("hsas_salaryfile");
		DynamicObject[] salaryFileHisDyArr = salaryFileHisHelper
				.queryOriginalArray("id,boid,salarycalcstyle.id,bsed", qFilter.toArray());

		// No matching versions gives an empty list rather than null.
		if (SWCArrayUtils.isEmpty(salaryFileHisDyArr)) {
			return new ArrayList<>(0);
		}
		// Only the version id is returned, although boid, calculation style and bsed are also
		// read.
		return Arrays.stream(salaryFileHisDyArr).map(o -> o.getLong("id")).collect(Collectors.toList());
	}

	/**
	 * 对薪酬档案进行匹配过滤操作
	 *
	 * @param salaryFileIdList 薪酬档案ID List
	 * @param payRollTask      本次算薪任务
	 * @param group            场景组
	 * @return 匹配上的薪酬档案VId List
	 */
	public List<Long> matchSalaryFileVIdList(List<Long> salaryFileIdList, CalPayRollTaskVO payRollTask,
											 SceneGroupVO group) {
		List<MatchedSalaryFileVO> matchedSalaryFileVOS = getMatchedSalaryFileVOList(salaryFileIdList, payRollTask, group);
		// Several matched VOs can carry the same version id, hence distinct; VOs without a version
		// id are skipped.
		List<Long> lastSalaryFileVids = matchedSalaryFileVOS.stream().map(MatchedSalaryFileVO::getFileVId)
				.filter(Objects::nonNull).distinct().collect(Collectors.toList());
		// The stream already built a separate list, so clearing the VO list does not affect the
		// returned IDs.
		matchedSalaryFileVOS.clear();
		return lastSalaryFileVids;
	}

	/**
	 * 获取符合条件的薪酬档案VO List
	 *
	 * @param salaryFileIdList 薪酬档案ID List
	 * @param payRollTask      算薪任务
	 * @param group            场景组
	 * @return 匹配上的薪酬档案VO List
	 */
	private List<MatchedSalaryFileVO> getMatchedSalaryFileVOList(List<Long> salaryFileIdList,
																 CalPayRollTaskVO payRollTask, SceneGroupVO group) {
		long startTime = System.currentTimeMillis();
		Set<Long> salaryStyleWithoutBizItemSet = new HashSet<>(16);
		// Splits the group's rules. Styles needing no business data are added to
		// salaryStyleWithoutBizItemSet as a side effect, and styles with business items map to
		// those items.
		Map<Long, List<Long>> salaryStyleWithBizItemMap = getPayRollScopeInfoMap(group, salaryStyleWithoutBizItemSet);
		// A null list means the user has no permission; an empty list is not treated as a refusal
		// here.
		List<QFilter> authorizedFilterList = this.getAuthorizedFilterArr(payRollTask.getTrackerId());
		// With no rule styles at all, or no permission, no batch is started.
		if ((salaryStyleWithBizItemMap.isEmpty() && salaryStyleWithoutBizItemSet.isEmpty())
				|| authorizedFilterList == null) {
			return new ArrayList<>(0);
		}

		// 分批多线程处理，利用countDownLatch等待全部完成
		CopyOnWriteArrayList<MatchedSalaryFileVO> sumEnableSalaryFileVoList = new CopyOnWriteArrayList<>();
		// Read on the calling thread and passed into every batch service.
		RequestContext ctx = RequestContext.get();
		// Partition views of at most 10000 IDs. For example, 25000 IDs give batches of 10000,
		// 10000 and 5000 and a latch count of 3. An empty input gives no batches and a latch of 0,
		// so await returns at once with an empty result.
		List<List<Long>> subList = Lists.partition(salaryFileIdList, DEFAULT_SIZE);
		CountDownLatch countDownLatch = new CountDownLatch(subList.size());
		// Failures of the batches, thrown on the waiting thread once all have counted down.
		List<Exception> failures = new CopyOnWriteArrayList<>();
		for (List<Long> list : subList) {
			// Each batch runs as one job on the calculation-person query pool.
			SWCThreadPoolFactory.getCalpersonQueryThreadPool().execute(() -> {
				List<MatchedSalaryFileVO> subEnableSalaryFileVoList;
				try {
					FilterSalaryFileService service = new FilterSalaryFileService(payRollTask, list, salaryStyleWithBizItemMap,
							salaryStyleWithoutBizItemSet, authorizedFilterList, ctx);
					subEnableSalaryFileVoList = service.filterSalaryFileVoList();
				} catch (Exception e1) {
					logger.error("FilterSalaryFileByBaseRule.getMatchedSalaryFileVOList, filter salary file failed:  ", e1);
					// Counts down before rethrowing so the waiting thread is not held until the
					// timeout. The exception is raised on the pool thread, so it is also recorded
					// for the waiting thread, which throws it instead of returning the other batches.
					failures.add(e1);
					countDownLatch.countDown();
					throw new KDBizException(e1, new ErrorCode("", e1.toString()));
				}
				// The copy-on-write list accepts addAll calls from batches finishing at the same
				// time.
				if (!SWCListUtils.isEmpty(subEnableSalaryFileVoList)) {
					sumEnableSalaryFileVoList.addAll(subEnableSalaryFileVoList);
				}
				// Counted down only after this batch's results are added, so all results are
				// present once await returns true.
				countDownLatch.countDown();
			});
		}
		// Stays false when the wait ends by timeout rather than by the latch reaching zero.
		boolean await = false;
		try {
			// 最多等待120分钟
			await = countDownLatch.await(120, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			logger.error("FilterSalaryFileByBaseRule.getMatchedSalaryFileVOList error: the current thread is interrupted while waiting.");
			throw new KDBizException(e, new ErrorCode("", e.toString()));
		}
		// A timeout or a failed batch stops the method, so no partial list is returned.
		if (!await) {
			logger.error("FilterSalaryFileByBaseRule.filterSalaryFileId error: time out.");
			throw new KDBizException(new ErrorCode("", "FilterSalaryFileByBaseRule.filterSalaryFileId error: time out."));
		}
		// Only the first recorded failure is rethrown; the others are only logged.
		if (!failures.isEmpty()) {
			throw new KDBizException(failures.get(0), new ErrorCode("", failures.get(0).toString()));
		}
		long costTime = System.currentTimeMillis() - startTime;
		logger.info("FilterSalaryFileByBaseRule.getMatchedSalaryFileVOList end: task id = {}, it takes {} milliseconds, sum size is {}"
				, payRollTask.getId(), costTime, sumEnableSalaryFileVoList.size());
		// The order follows batch completion, not the order of the input IDs.
		return new ArrayList<>(sumEnableSalaryFileVoList);
	}

	/**
	 * 获取存在停薪止薪的薪酬档案IDs
	 *
	 * @param payRollTask 算薪任务
	 * @return 匹配上的薪酬档案IDs
	 */
	public Set<Long> filterOnHold(CalPayRollTaskVO payRollTask) {
		// Returns IDs of files having a non-released on-hold record whose start–end range overlaps
		// the task period.
		logger.info("FilterSalaryFileByBaseRule.filterOnHold begin: taskId = {}", payRollTask.getId());
		long startTime = System.currentTimeMillis();
		// The task start is moved to 00:00:00 and the end to 23:59:59, so records touching the
		// first or last day of the period count.
		Date taskStartDate = HandleProrationHelper.replaceDateTime(payRollTask.getStartdate(), "00:00:00");
		Date taskEndDate = HandleProrationHelper.replaceDateTime(payRollTask.getEnddate(), "23:59:59");
		SWCDataServiceHelper onHoldFileHelper = new SWCDataServiceHelper("hsas_onholdfile");

		//状态
		QFilter filter = new QFilter("status", "!=",  String.valueOf(OnHoldStatusEnum.STATUS_RELEASE.getCode()));
		filter.and("startdate", "<=", taskEndDate);
		filter.and("enddate", ">=", taskStartDate);

		//过滤停薪数据，"salaryfile.id"去除了重复
		DynamicObject[] onHoldFileDyArr = onHoldFileHelper
				.queryOriginalArray("salaryfile.id", filter.toArray());
		// No overlapping records gives an empty set rather than null.
		if (SWCArrayUtils.isEmpty(onHoldFileDyArr)) {
			return new HashSet<>(0);
		}
		// Collecting into a set collapses several records of the same file into one id.
		Set<Long> onHoldSalaryFileIdSet = Arrays.stream(onHoldFileDyArr).map(onHoldFileDy -> onHoldFileDy.getLong("salaryfile.id"))
				.collect(Collectors.toSet());
		long costTime = System.currentTimeMillis() - startTime;
		logger.info("FilterSalaryFileByBaseRule.filterOnHold end: taskId = {}, cost time = {}", payRollTask.getId(), costTime);
		return onHoldSalaryFileIdSet;
	}

	/**
	 * 过滤存在停薪止薪信息的薪酬档案
	 *
	 * @param payRollTask        算薪任务
	 * @param allSalaryFileIdSet 所有薪酬档案IDs
	 * @return 过滤后的薪酬档案IDs
	 */
	public List<Long> filterOnHoldBySalaryFileIds(CalPayRollTaskVO payRollTask, Set<Long> allSalaryFileIdSet) {
		// Starts empty: a file is kept only when it has no on-hold record or when one of its
		// records adds it below.
		Set<Long> retSalaryFileIdSet = new HashSet<>(allSalaryFileIdSet.size());
		logger.info("FilterSalaryFileByBaseRule.filterOnHoldBySalaryFileIds begin: taskId = {}", payRollTask.getId());
		SWCDataServiceHelper onHoldFileHelper = new SWCDataServiceHelper("hsas_onholdfile");
		QFilter filter = new QFilter("salaryfile.id", "in", allSalaryFileIdSet);
		DynamicObjectCollection onHoldFileDyArr = onHoldFileHelper
				.queryOriginalCollection("salaryfile.id,status,startdate,isallowcal",
						filter.toArray(), "createtime asc");
		// Without any on-hold records, every input file is returned unchanged.
		if (onHoldFileDyArr == null || onHoldFileDyArr.size() == 0) {
			return new ArrayList<>(allSalaryFileIdSet);
		}
		// Groups records by file id; each list keeps the createtime order of the query.
		Map<Long, List<DynamicObject>> onHoldMap = new HashMap<>(16);
		for (DynamicObject onHoldFileObj : onHoldFileDyArr) {
			Long salaryFileId = onHoldFileObj.getLong("salaryfile.id");
			List<DynamicObject> onHoldFileList = onHoldMap.get(salaryFileId);
			if (onHoldFileList == null) {
				onHoldFileList = new ArrayList<>(10);
			}
			onHoldFileList.add(onHoldFileObj);
			onHoldMap.put(salaryFileId, onHoldFileList);
		}

		// Each file's records are replayed in order. An allowed-to-calculate, blank or released
		// record adds the file. A stop-type record adds or removes it by start date, and other
		// records change nothing.
		for (Long salaryFileId : allSalaryFileIdSet) {
			List<DynamicObject> onHoldFileList = onHoldMap.get(salaryFileId);
			//没有停薪记录的档案直接保留
			if (onHoldFileList == null || onHoldFileList.size() == 0) {
				retSalaryFileIdSet.add(salaryFileId);
				continue;
			}
			// Example: [allowed, stop-type starting on or before the task end] ends removed; the
			// reverse order ends kept.
			for (DynamicObject onHoldFileObj : onHoldFileList) {
				String isAllowCal = onHoldFileObj.getString("isallowcal");
				//1.允许参与薪酬计算 保留
				if (SWCStringUtils.equals(isAllowCal, "1")) {
					retSalaryFileIdSet.add(salaryFileId);
					continue;
				}
				String status = onHoldFileObj.getString("status");
				//2.停薪状态 为空，或者是释放状态，不进行过滤，则保留
				if (SWCStringUtils.equals(status, " ") || SWCStringUtils.equals(status, String.valueOf(OnHoldStatusEnum.STATUS_RELEASE.getCode()))) {
					//状态为空或释放状态
					retSalaryFileIdSet.add(salaryFileId);
					continue;
				}
				// 3.不是停止发放状态
				if (!(SWCStringUtils.equals(status, String.valueOf(OnHoldStatusEnum.STATUS_ONHOLD.getCode()))
						|| SWCStringUtils.equals(status, String.valueOf(OnHoldStatusEnum.STATUS_STOPPAY.getCode()))
						|| SWCStringUtils.equals(status, String.valueOf(OnHoldStatusEnum.STATUS_TOPAY.getCode())))) {
					// Statuses outside the three stop-type codes neither add nor remove. A file
					// whose records are all like this, or lack a start date, is never added and so
					// is dropped.
					continue;
				}
				Date startDate = onHoldFileObj.getDate("startdate");
				// 4.停发类状态：生效日期晚于当前算薪任务的结束日期则保留，否则过滤掉
				if (startDate == null) {
					//没有生效日期，不处理
					continue;
				}
				//生效日期与任务结束日期都取当天最晚时刻进行比较
				startDate = HandleProrationHelper.replaceDateTime(startDate, "23:59:59");
				// Both dates are set to 23:59:59, so only the day counts. A record starting on the
				// task's last day removes the file, and one starting the next day keeps it.
				Date taskEndDate = HandleProrationHelper.replaceDateTime(payRollTask.getEnddate(), "23:59:59");
				if (startDate.getTime() > taskEndDate.getTime()) {
					retSalaryFileIdSet.add(salaryFileId);
				} else {
					retSalaryFileIdSet.remove(salaryFileId);
				}
			}
		}
		// Order of the returned list is the hash-set order, not the input order.
		return new ArrayList<>(retSalaryFileIdSet);
	}

	/**
	 * 获取所有薪资核算方案信息
	 *
	 * @param group                      场景组
	 * @param salaryStyleWithoutBizItemSet 无业务项的薪资核算方案ids
	 * @return 所有薪资核算方案信息
	 */
	private static Map<Long, List<Long>> getPayRollScopeInfoMap(SceneGroupVO group, Set<Long> salaryStyleWithoutBizItemSet) {
		logger.info("FilterSalaryFileByBaseRule.getPayRollScopeInfoMap begin.");
		// A null group returns an empty map and leaves the caller's set untouched, which the
		// caller treats as nothing to match.
		if (group == null) {
			return new HashMap<>(0);
		}
		long startTime = System.currentTimeMillis();
		Map<Long, List<Long>> salaryStyleWithBizItemsMap = new HashMap<>(16);
		List<SceneRuleVO> rules = group.getRules();
		for (SceneRuleVO rule : rules) {
			Long salaryCalStyleId = rule.getCalcstyle();
			// A NOT_NEED_BIZ_DATA rule goes to the set whatever its business items. Other rules
			// without business items are left out of both collections. A repeated calculation
			// style keeps the business items of the last rule.
			if (NOT_NEED_BIZ_DATA.equals(rule.getAttachcondition())) {
				salaryStyleWithoutBizItemSet.add(salaryCalStyleId);
			} else {
				if (!(rule.getBizItems() == null || rule.getBizItems().isEmpty())) {
					salaryStyleWithBizItemsMap.put(salaryCalStyleId, rule.getBizItems());
				}
			}
		}
		long costTime = System.currentTimeMillis() - startTime;
		int salaryStyleWithoutBizItemSize = salaryStyleWithoutBizItemSet.size();
		int salaryStyleWithBizItemSize = salaryStyleWithBizItemsMap.size();
		logger.info("FilterSalaryFileByBaseRule.getPayRollScopeInfoMap end: it takes {} milliseconds, salary style without biz item size is {}, salary style with biz item size is {}"
						, costTime, salaryStyleWithoutBizItemSize, salaryStyleWithBizItemSize);
		return salaryStyleWithBizItemsMap;
	}

	/**
	 * 查询所有的薪酬档案id Set
	 *
	 * @param payrollGroupId 薪资核算组Id
	 * @return 所有的薪酬档案id Set
	 */
	protected Set<Long> queryAllSalaryFileIdSet(Long payrollGroupId) {
		long startTime = System.currentTimeMillis();
		// Only files of the payroll group with status 'C' are read; the group id is bound as a
		// query parameter.
		String sql = "SELECT FID id FROM T_HSAS_SALARYFILE WHERE FPAYROLLGROUPID = ? AND FSTATUS = 'C'";
		try (DataSet queryDataSet = DB.queryDataSet(this.getClass().getName() + ".queryAllSalaryFileIdSet", SWCConstants.SWC_ROUETE,
				sql, new Object[]{payrollGroupId})) {
			// The try-with-resources block closes the data set; a null data set falls through to
			// an empty set.
			if (queryDataSet != null) {
				Set<Long> allSalaryFileIdSet = new HashSet<>(16);
				while (queryDataSet.hasNext()) {
					Row row = queryDataSet.next();
					allSalaryFileIdSet.add(row.getLong("id"));
				}
				return allSalaryFileIdSet;
			}
		}
		long costTime = System.currentTimeMillis() - startTime;
		logger.info("FilterSalaryFileByBaseRule.queryAllSalaryFileIdSet end: task id = {}, it takes {} milliseconds.",
				costTime);
		return new HashSet<>(0);
	}

	/**
	 * 获取权限的过滤条件
	 *
	 * @param trackerId 当前用户id
	 * @return 权限的过滤条件
	 */
	private List<QFilter> getAuthorizedFilterArr(Long trackerId) {
		// User 0 gets a single always-true "1 = 1" filter, so callers see a non-null, non-empty
		// list.
		if (trackerId == 0L) {
			return Arrays.asList(new QFilter("1", "=", 1).toArray());
		}
		// Asks the permission service for the user's data-rule filters on hsas_salaryfile, passing
		// the string arguments as given.
		List<QFilter> qFilterList = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(trackerId, "/UHMBBGZQ65X",
				"hsas_salaryfile", "47150e89000000ac");
		// Null is logged as no permission, which makes getMatchedSalaryFileVOList return nothing.
		// An empty list is logged as full permission.
		if (qFilterList == null) {
			logger.info("FilterSalaryFileByBaseRule.getAuthorizedFilter: the tracker does not have any permission.");
		} else if (qFilterList.isEmpty()) {
			logger.info("FilterSalaryFileByBaseRule.getAuthorizedFilter: the tracker haves all permission.");
		} else {
			logger.info("FilterSalaryFileByBaseRule.getAuthorizedFilter: the filter info is [{}]", qFilterList.get(0).toString());
		}
		return qFilterList;
	}

	/**
	 * 查询已经在算薪总表中的薪酬档案id
	 *
	 * @param calPayRollTask 算薪任务
	 * @return 薪资核算人员表中薪酬档案Id
	 */
	public Set<Long> getSalaryFileInCalPersonIdSet(CalPayRollTaskVO calPayRollTask) {
		long startTime = System.currentTimeMillis();
		// Two steps: first the IDs of type-0 tasks with the same group, scene and period, then the
		// files in their calculation-person rows.
		Set<Long> sumTaskPkIdSet = this.getCalPayRollTaskIdSet(calPayRollTask);
		if (sumTaskPkIdSet.isEmpty()) {
			return new HashSet<>(0);
		}

		Set<Long> salaryFileIdInCalPersonSet = this.getSalaryFileIdInCalPersonSet(sumTaskPkIdSet);
		long costTime = System.currentTimeMillis() - startTime;
		logger.info("FilterSalaryFileByBaseRule.getSalaryFileInCalPersonIdSet end: task id = {}, it takes {} milliseconds."
				, calPayRollTask.getId(), costTime);
		return salaryFileIdInCalPersonSet;
	}

	/**
	 * 获取算薪总表Id集合中薪资核算人员表中薪酬档案Id集合
	 * @param sumTaskPkIds 算薪总表Id集合
	 * @return 薪资核算人员表中薪酬档案Id集合
	 */
	public Set<Long> getSalaryFileIdInCalPersonSet(Collection<Long> sumTaskPkIds) {
		// An empty input returns early, so no SQL with an empty IN list is built.
		if (sumTaskPkIds.isEmpty()) {
			return new HashSet<>(0);
		}

		// 查询算薪任务下的薪酬档案
		StringJoiner calTaskIdSj = new StringJoiner(",");
		for (Object sumTaskPkId : sumTaskPkIds) {
			calTaskIdSj.add(sumTaskPkId.toString());
		}
		String sql = "SELECT FSALARYFILEID FROM T_HSAS_CALPERSON WHERE FCALTASKID IN (" + calTaskIdSj + ')';
		try (DataSet queryDataSet = DB.queryDataSet(this.getClass().getName() + ".getSalaryFileIdInCalPersonSet", SWCConstants.SWC_ROUETE, sql)) {
			if (queryDataSet != null) {
				Set<Long> salaryFileIdSet = new HashSet<>(sumTaskPkIds.size());
				while (queryDataSet.hasNext()) {
					Row row = queryDataSet.next();
					salaryFileIdSet.add(row.getLong("FSALARYFILEID"));
				}
				return salaryFileIdSet;
			}
		}
		return new HashSet<>(0);
	}

	/**
	 * 获取算薪总表Id集合
	 *
	 * @param calPayRollTask 算薪任务
	 * @return 算薪总表Id集合
	 */
	private Set<Long> getCalPayRollTaskIdSet(CalPayRollTaskVO calPayRollTask) {
		// Runs the query from getCalPayRollTaskSql and collects its id column; a null data set
		// gives an empty set.
		String sql = this.getCalPayRollTaskSql(calPayRollTask);
		try (DataSet queryDataSet = DB.queryDataSet(this.getClass().getName() + ".getCalPayRollTaskIdSet", SWCConstants.SWC_ROUETE, sql)) {
			if (queryDataSet != null) {
				Set<Long> sumTaskPkIdSet = new HashSet<>(16);
				while (queryDataSet.hasNext()) {
					Row row = queryDataSet.next();
					sumTaskPkIdSet.add(row.getLong("id"));
				}
				return sumTaskPkIdSet;
			}
		}
		return new HashSet<>(0);
	}

	/**
	 * Builds the task query by appending the conditions to the join's ON clause, which has the
	 * same effect as a WHERE clause for an inner join. With group 5, scene 6 and period 7, the
	 * query ends with "ON M.FID = E.FID AND M.FPAYROLLGROUPID = 5 AND M.FPAYROLLSCENEID = 6 AND
	 * E.FPERIODID = 7 AND M.FTASKTYPE = '0'". It uses the scene id, not the scene version id, and
	 * includes the current task when it is type 0 itself.
	 */
	protected String getCalPayRollTaskSql(CalPayRollTaskVO calPayRollTask) {
		StringBuilder sql = new StringBuilder(
				"SELECT M.FID id FROM T_HSAS_CALPAYROLLTASK M INNER JOIN T_HSAS_CALPAYROLLTASK_A E ON M.FID = E.FID");
		//同核算组、同场景、同期间的算薪任务
		sql.append(" AND M.FPAYROLLGROUPID = ").append(calPayRollTask.getPayrollgroupId())
				.append(" AND M.FPAYROLLSCENEID = ").append(calPayRollTask.getPayrollsceneId())
				.append(" AND E.FPERIODID = ").append(calPayRollTask.getPeriodId())
				// 只取任务类型为0的任务
				.append(" AND M.FTASKTYPE = '0'");
		return sql.toString();
	}
}
