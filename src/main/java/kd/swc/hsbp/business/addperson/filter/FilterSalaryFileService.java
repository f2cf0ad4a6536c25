/*
 * Chooses one salary file version per salary file for a payroll task. The inputs are the task,
 * salary file ids, calculation styles that carry business items, and calculation styles that do
 * not. filterSalaryFileVoList runs three steps in a fixed order. First, querySalaryFileHis loads
 * the file versions that are valid in the task period. Next, separateSalaryFileHisWithBizData
 * records each version's start date, accepts files under styles without business items directly
 * and groups the rest by style. Finally, filterLastSalaryFileMap keeps those grouped files that
 * have unused, audited one-off business data in the period, merging them into the same result map.
 * The date map and result map built by the second step are shared with the third, so the steps
 * cannot be reordered.
 */
package kd.swc.hsbp.business.addperson.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.proration.HandleProrationHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;
import kd.swc.hsbp.common.vo.MatchedSalaryFileVO;

/**
 * 过滤薪酬档案服务
 */
public class FilterSalaryFileService {
    /**
     * <h1>logger</h1>
     */
    private final static Log logger = LogFactory.getLog(FilterSalaryFileService.class);
    /**
     * Holds salary file boids. querySalaryFileHis matches them against the boid field of the
     * version records.
     */
    private List<Long> salaryFileIdList;
    private CalPayRollTaskVO calPayRollTaskVO;
    // Map<薪酬算法Id,List<薪酬业务项目>>
    private Map<Long, List<Long>> salaryStyleWithBizItemMap;
    // 无薪酬业务项目的薪酬算法Id集合
    private Set<Long> salaryStyleWithoutBizItemSet;
    /**
     * Only the first element is applied to the version query. Any further filters in the list are
     * ignored.
     */
    private List<QFilter> authorizedFilterList;
    private RequestContext requestContext;

    /**
     * Constructor
     *
     * @param calPayRollTaskVO             核算任务vo
     * @param salaryFileIdList             薪酬档案id集合
     * @param salaryStyleMap               薪酬算法对应的薪酬业务项目的映射关系
     * @param salaryStyleWithoutBizItemList 无薪酬业务项目的薪酬算法id集合
     * @param authorizedFilterList         权限过滤条件
     * @param requestContext               当前用户请求信息
     */
    public FilterSalaryFileService(CalPayRollTaskVO calPayRollTaskVO, List<Long> salaryFileIdList, Map<Long, List<Long>> salaryStyleMap,
                                   Set<Long> salaryStyleWithoutBizItemList, List<QFilter> authorizedFilterList, RequestContext requestContext) {
        // The constructor stores the passed references as they are. The two style collections are
        // read, never modified, by the filtering steps.
        this.calPayRollTaskVO = calPayRollTaskVO;
        this.salaryFileIdList = salaryFileIdList;
        this.salaryStyleWithBizItemMap = salaryStyleMap;
        this.salaryStyleWithoutBizItemSet = salaryStyleWithoutBizItemList;
        this.authorizedFilterList = authorizedFilterList;
        this.requestContext = requestContext;
    }

    /**
     * Maps each match to its version id, drops nulls and removes duplicates, returning one version
     * id per matched file.
     */
    public List<Long> filterSalaryFileVIdList() {
        List<MatchedSalaryFileVO> matchedSalaryFileVOList = filterSalaryFileVoList();
        return matchedSalaryFileVOList.stream().map(MatchedSalaryFileVO::getFileVId)
                .filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }

    public List<MatchedSalaryFileVO> filterSalaryFileVoList() {
        long startTime = System.currentTimeMillis();
        String threadName = Thread.currentThread().getName();
        logger.info("FilterSalaryFileService.filterSalaryFileVoList begin: taskId = {}, thread name = {}", calPayRollTaskVO.getId(), threadName);
        // Called before the first query so that the context captured at construction is set on the
        // thread that runs the filtering.
        RequestContext.copyAndSet(requestContext);
        // 所有薪酬算法
        ArrayList<Long> sumSalaryStyleIdList = new ArrayList<>(salaryStyleWithBizItemMap.keySet());
        // A style present in both collections appears twice in the list.
        // separateSalaryFileHisWithBizData checks the no-business-item set first, so such a
        // style's files are accepted directly.
        sumSalaryStyleIdList.addAll(salaryStyleWithoutBizItemSet);
        // 所有薪酬档案历史数据
        List<DynamicObject> salaryFileHisDyList = querySalaryFileHis(calPayRollTaskVO, salaryFileIdList, sumSalaryStyleIdList);
        // Map<薪酬档案历史版本Id,生效日期>
        Map<Long, Date> salaryHisFileBsedMap = new HashMap<>(10000);
        // Map<薪酬档案Id,匹配到的薪酬档案>
        Map<Long, MatchedSalaryFileVO> lastSalaryFileMap = new HashMap<>(10000);
        // Map<薪酬算法Id, Map<薪酬档案Id，人员业务信息薪酬档案版本Id>>
        Map<Long, Map<Long, Long>> salaryFileHisInfoGroupByStyleMap = new HashMap<>(salaryStyleWithBizItemMap.size());

        // 将无薪酬业务项目的薪酬算法下的所有薪酬档案先进行匹配
        separateSalaryFileHisWithBizData(salaryFileHisDyList, salaryHisFileBsedMap, lastSalaryFileMap, salaryFileHisInfoGroupByStyleMap);

        // 通过人员的业务数据过滤人员
        filterLastSalaryFileMap(salaryHisFileBsedMap, lastSalaryFileMap, salaryFileHisInfoGroupByStyleMap);
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("FilterSalaryFileService.filterSalaryFileVoList end: taskId = {}, thread name = {}, cost time = {}, sub size is {}",
                calPayRollTaskVO.getId(), threadName, costTime, lastSalaryFileMap.size());
        // The result holds one entry per salary file boid, because lastSalaryFileMap is keyed by
        // boid.
        return new ArrayList<>(lastSalaryFileMap.values());
    }

    /**
     * 通过人员的业务数据过滤人员与其档案
     *
     * @param salaryHisFileBsedMap              Map<薪酬档案历史版本ID,生效日期>
     * @param lastSalaryFileMap                 Map<薪酬档案ID,匹配到的薪酬档案>
     * @param salaryFileHisInfoGroupByStyleMap  Map<薪酬算法ID,Map<薪酬档案ID,薪酬档案版本ID>
     */
    private void filterLastSalaryFileMap(Map<Long, Date> salaryHisFileBsedMap, Map<Long, MatchedSalaryFileVO> lastSalaryFileMap, Map<Long, Map<Long, Long>> salaryFileHisInfoGroupByStyleMap) {
        String threadName = Thread.currentThread().getName();
        logger.info("FilterSalaryFileService.filterLastSalaryFileMap begin: taskId = {}, thread name = {}", calPayRollTaskVO.getId(), threadName);
        long startTime = System.currentTimeMillis();

        // Runs one business-data query per calculation style that has grouped files.
        for (Map.Entry<Long, Map<Long, Long>> salaryFileHisInfo : salaryFileHisInfoGroupByStyleMap.entrySet()) {
            Long calStyleId = salaryFileHisInfo.getKey();
            List<Long> bizDataItemList = salaryStyleWithBizItemMap.get(calStyleId);
            // Styles with no business item list are skipped, so their grouped files never enter
            // the result.
            if(bizDataItemList == null || bizDataItemList.isEmpty()) {
                continue;
            }
            Map<Long, Long> salaryFileHisMap = salaryFileHisInfo.getValue();
            // 获取存在业务数据的薪酬档案
            Set<Long> enableSalaryFileIdSet = filterSalaryFileSeparateByStyleIdSet(calPayRollTaskVO, bizDataItemList, salaryFileHisMap.keySet());
            for (Long enableSalaryFileId : enableSalaryFileIdSet) {
                Long currSalaryFileVid = salaryFileHisMap.get(enableSalaryFileId);
                Date currDate;
                // A version whose start date was stored as null is skipped, because the date
                // comparison below needs a value.
                if ((currDate = salaryHisFileBsedMap.get(currSalaryFileVid)) == null) {
                    continue;
                }
                MatchedSalaryFileVO matchedSalaryFileVO = lastSalaryFileMap.get(enableSalaryFileId);
                // This upgrade happens before the date check, so a direct match becomes MATCH_BOTH
                // even when its older or equal-dated version is kept.
                if (matchedSalaryFileVO!=null && matchedSalaryFileVO.getDataSrcEnum() == MatchedSalaryFileVO.DataSrcEnum.ONLY_FROM_SALARY_TYPE) {
                    // change dataSrcEnum properly
                    matchedSalaryFileVO.setDataSrcEnum(MatchedSalaryFileVO.DataSrcEnum.MATCH_BOTH);
                }
                Date oldDate;
                // Keeps the existing match unless the current version starts strictly later.
                // Example: if the existing version starts on 1 Mar, a version starting on 1 Feb or
                // on 1 Mar is skipped, while one starting on 1 Apr replaces the version id.
                if (matchedSalaryFileVO != null && (oldDate = salaryHisFileBsedMap.get(matchedSalaryFileVO.getFileVId())) != null && !currDate.after(oldDate)) {
                    continue;
                }
                // construct params
                if(matchedSalaryFileVO == null) {
                    // A file first found through business data is recorded as FROM_BIZ_DATA.
                    matchedSalaryFileVO = new MatchedSalaryFileVO(enableSalaryFileId, currSalaryFileVid,
                            MatchedSalaryFileVO.DataSrcEnum.FROM_BIZ_DATA);
                    lastSalaryFileMap.put(enableSalaryFileId, matchedSalaryFileVO);
                } else {
                    // Any source other than FROM_BIZ_DATA ends as MATCH_BOTH. FROM_BIZ_DATA is set
                    // again unchanged.
                    if(matchedSalaryFileVO.getDataSrcEnum() != MatchedSalaryFileVO.DataSrcEnum.FROM_BIZ_DATA) {
                        // change dataSrcEnum properly
                        matchedSalaryFileVO.setDataSrcEnum(MatchedSalaryFileVO.DataSrcEnum.MATCH_BOTH);
                    } else{
                        // = FROM_BIZ_DATA, no need to change
                        matchedSalaryFileVO.setDataSrcEnum(MatchedSalaryFileVO.DataSrcEnum.FROM_BIZ_DATA);
                    }
                    // The file keeps its map entry, and only the chosen version id moves to the
                    // later-starting version.
                    matchedSalaryFileVO.setFileVId(currSalaryFileVid);
                }
            }
        }
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("FilterSalaryFileService.filterLastSalaryFileMap end: taskId = {}, thread name = {}, cost time = {}", calPayRollTaskVO.getId(),
                threadName, costTime);
    }

    /**
     * 将无薪酬业务项目的薪酬算法下的所有薪酬档案先进行匹配，直接当作计算人员，二是将需要进一步筛查的薪酬档案按薪酬算法分类
     * @param salaryFileHisDyList 档案的生效版本
     * @param salaryHisFileBsedMap 档案对应的生效时间
     * @param salaryFileWithoutBizItemMap 无需匹配业务数据的档案匹配结果
     * @param salaryFileHisInfoGroupByStyleMap 用算法id分组的  档案
     */
    private void separateSalaryFileHisWithBizData(List<DynamicObject> salaryFileHisDyList, Map<Long, Date> salaryHisFileBsedMap,
                                                  Map<Long, MatchedSalaryFileVO> salaryFileWithoutBizItemMap,
                                                  Map<Long, Map<Long, Long>> salaryFileHisInfoGroupByStyleMap) {
        long startTime = System.currentTimeMillis();
        String threadName = Thread.currentThread().getName();
        logger.info("FilterSalaryFileService.separateSalaryFileHisWithBizData begin: taskId = {}, thread name = {}", calPayRollTaskVO.getId(),
                threadName);
        for (DynamicObject salaryFileHisDyObj : salaryFileHisDyList) {
            Long salaryFileVId = salaryFileHisDyObj.getLong("id");
            Long salaryFileId = salaryFileHisDyObj.getLong("boid");
            // The start date is recorded for every version, including those deferred to
            // business-data matching, because filterLastSalaryFileMap reads it later.
            salaryHisFileBsedMap.put(salaryFileVId, salaryFileHisDyObj.getDate("bsed"));
            Long salaryStyleId = salaryFileHisDyObj.getLong("salarycalcstyle.id");
            // 1. 细分  档案是否需要  匹配业务数据
            if (salaryStyleWithoutBizItemSet.contains(salaryStyleId)) {
                Date newVidBsed;
                // This reads back the date that was just stored, so it is null only when the
                // record itself has no start date. Such a version is skipped.
                if ((newVidBsed = salaryHisFileBsedMap.get(salaryFileVId)) == null) {
                    continue;
                }
                // 2.无需匹配业务数据的档案直接添加，不进行过滤（取生效日期最新的版本）
                MatchedSalaryFileVO matchedSalaryFileVO = salaryFileWithoutBizItemMap.get(salaryFileId);
                Date oldVidBsed;
                // A version wins when the file has no match yet, when the stored match has no
                // date, or when the stored match starts strictly earlier. Example: versions
                // starting in Jan and Mar end with the Mar version in either order. With equal
                // dates, the first version seen stays.
                boolean isValid = matchedSalaryFileVO == null || (oldVidBsed = salaryHisFileBsedMap.get(matchedSalaryFileVO.getFileVId())) == null || oldVidBsed.before(newVidBsed);
                if (isValid) {
                    if(matchedSalaryFileVO != null) {
                        // Only the version id changes. The ONLY_FROM_SALARY_TYPE source stays as
                        // it is.
                        matchedSalaryFileVO.setFileVId(salaryFileVId);
                    } else{
                        // 3. 将当前薪酬档案直接赋予salaryFileWithoutBizItemMap，标为只来自薪酬算法
                        matchedSalaryFileVO = new MatchedSalaryFileVO(salaryFileId, salaryFileVId, MatchedSalaryFileVO.DataSrcEnum.ONLY_FROM_SALARY_TYPE);
                        salaryFileWithoutBizItemMap.put(salaryFileId, matchedSalaryFileVO);
                    }
                }
            } else {
                // 4，档案 还需  匹配业务数据，暂存至salaryFileHisInfoGroupByStyleMap
                Map<Long, Long> salaryFileInfoMap = salaryFileHisInfoGroupByStyleMap.computeIfAbsent(salaryStyleId, key -> new HashMap<>(16));
                salaryFileInfoMap.put(salaryFileId, salaryFileVId);
            }
        }
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("FilterSalaryFileService.separateSalaryFileHisWithBizData end: taskId = {}, thread name = {}, cost time = {}", calPayRollTaskVO.getId(),
                threadName, costTime);
    }

    public List<DynamicObject> querySalaryFileHis(CalPayRollTaskVO calPayRollTask, List<Long> salaryFileBoIdList, List<Long> sumSalaryStyleIdList) {
        String threadName = Thread.currentThread().getName();
        logger.info("FilterSalaryFileService.querySalaryFileHis begin: taskId = {}, thread name = {}", calPayRollTaskVO.getId(), threadName);
        long startTime = System.currentTimeMillis();
        Date calPeriodEndTime = calPayRollTask.getEnddate();
        Date calPeriodStartTime = calPayRollTask.getStartdate();
        QFilter qFilter = new QFilter("boid", "in", salaryFileBoIdList);
        BaseDataHisHelper.addHisVerFilter(qFilter);
        QFilter payStatusFilter = new QFilter("paystatus", "=", "1"); // 发薪
        QFilter dataStatusFilter = new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus());
        // Together with the next filter, this keeps versions whose validity overlaps the period.
        // Example: for a period of 1–31 Mar, a version valid 15 Feb–10 Mar is kept, while one
        // ending 28 Feb is not.
        QFilter bsedFilter = new QFilter("bsed", "<=", calPeriodEndTime);
        // 满足核算周期内失效的也需要计算
        QFilter bsledFilter = new QFilter("bsled", ">=", calPeriodStartTime);
        // Restricts versions to the styles from both collections, so versions under any other
        // style are never loaded.
        QFilter salaryCalStyleFilter = new QFilter("salarycalcstyle.id", "in", sumSalaryStyleIdList);
        qFilter.and(payStatusFilter);
        qFilter.and(dataStatusFilter);
        qFilter.and(bsedFilter);
        qFilter.and(bsledFilter);
        qFilter.and(salaryCalStyleFilter);
        if (!authorizedFilterList.isEmpty()) {
            qFilter.and(authorizedFilterList.get(0));
        }
        SWCDataServiceHelper salaryFileHisHelper = new SWCDataServiceHelper("hsas_salaryfile");
        // Loads only the four fields that separateSalaryFileHisWithBizData reads: id, boid,
        // salarycalcstyle.id and bsed.
        DynamicObject[] salaryFileHisDyArr = salaryFileHisHelper.queryOriginalArray("id,boid,salarycalcstyle.id,bsed", qFilter.toArray());
        if (SWCArrayUtils.isEmpty(salaryFileHisDyArr)) {
            // On an empty result this returns early, and the end log line is not written.
            return new ArrayList<>(0);
        }
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("FilterSalaryFileService.querySalaryFileHis end: taskId = {}, thread name = {}, cost time = {}", calPayRollTaskVO.getId(), threadName,
                costTime);
        // Arrays.asList returns a fixed-size list backed by the array, so callers can read it but
        // not add or remove elements.
        return Arrays.asList(salaryFileHisDyArr);
    }

    private Set<Long> filterSalaryFileSeparateByStyleIdSet(CalPayRollTaskVO calPayRollTaskVO, List<Long> bizDataItemList, Set<Long> salaryFileIdSet) {
        long startTime = System.currentTimeMillis();
        String threadName = Thread.currentThread().getName();
        logger.info("FilterSalaryFileService.filterSalaryFileForDetailStyle begin: taskId = {}, thread name = {}", calPayRollTaskVO.getId(), threadName);
        // 每个薪酬算法对应的薪酬档案 进行过滤
        if(salaryFileIdSet.isEmpty() || bizDataItemList.isEmpty()) {
            return new HashSet<>(0);
        }
        // The start date is given the time 00:00:00 and the end date 23:59:59, so the range
        // compared with the business data's start date covers both whole boundary days.
        Date taskStartDate = HandleProrationHelper.replaceDateTime(calPayRollTaskVO.getStartdate(), "00:00:00");
        Date taskEndDate = HandleProrationHelper.replaceDateTime(calPayRollTaskVO.getEnddate(), "23:59:59");

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_nonrecurbizdata");
        // 获取薪酬算法关联的业务项目在核算周期内未使用且已审核的业务数据
        QFilter filter = new QFilter("salaryfile.id", "in", salaryFileIdSet);
        filter.and("bizitem.id", "in", bizDataItemList);
        // Only business data with a usage count of 0 counts. Together with the conditions below,
        // data must also start within the period and have audit status "C".
        filter.and("usagecount", "=", 0);
        filter.and("bsed", ">=", taskStartDate);
        filter.and("bsed", "<=", taskEndDate);
        filter.and("auditstatus", "=", "C");
        DynamicObjectCollection nonRecurBizDataColl = helper.queryOriginalCollection("salaryfile.id", filter.toArray());
        Set<Long> enableSalaryFileIdSet;
        if (!CollectionUtils.isEmpty(nonRecurBizDataColl)) {
            // Collecting into a set means a file with several matching business records appears
            // once.
            enableSalaryFileIdSet = nonRecurBizDataColl.stream()
                    .map(nonRecurBizDataDy -> nonRecurBizDataDy.getLong("salaryfile.id")).collect(Collectors.toSet());
        } else {
            enableSalaryFileIdSet = new HashSet<>(0);
        }
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("FilterSalaryFileService.filterSalaryFileSeparateByStyleIdSet end: taskId = {}, thread name = {}, cost time = {}",
                calPayRollTaskVO.getId(), threadName, costTime);
        return enableSalaryFileIdSet;
    }
}
