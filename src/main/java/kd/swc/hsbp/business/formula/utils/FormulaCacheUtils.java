/*
 * Provides formula lookups and shared calculation counters kept in the application cache.
 * checkItemIsUsedForFormula finds which formulas depend on given item codes, using getFieldByType
 * to pick the dependency column and dealItemData to match codes exactly. The progress methods
 * share cached maps keyed by "sucesscount", "failcount" and "onlyPreCalCount": updateProgress adds
 * deltas, updateCalProgressFromDB rebuilds three stage maps from stored person statuses, and
 * getCalProgerssFromPage reads under a distributed lock and rebuilds on a miss.
 * updatePushDataToTaxCount keeps running push totals per calculation record under its own lock and
 * reports when they meet.
 */
package kd.swc.hsbp.business.formula.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.enums.CalStateEnum;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Has only static methods and no state of its own; all shared state lives in caches that are
 * passed in or looked up by name.
 */
public class FormulaCacheUtils {

    private static final Log logger = LogFactory.getLog(FormulaCacheUtils.class);

    /**
     * 判断项目是否被公式引用
     *
     * @param itemUniqueCodeList 项目编码列表
     * @param itemType 项目类型
     * @return 项目引用关系
     */
    public static Map<String, Set<String>> checkItemIsUsedForFormula(List<String> itemUniqueCodeList,
        String itemType) {
        logger.info("checkItemIsUsedForFormula begin,itemType = {}", itemType);
        // getFieldByType switches on itemType, so a null type throws NullPointerException, while
        // an unknown type yields null and an empty result.
        String field = getFieldByType(itemType);
        if (SWCStringUtils.isEmpty(field) || SWCListUtils.isEmpty(itemUniqueCodeList)) {
            return new HashMap<>(0);
        }
        // Only formulas whose datastatus is one of these four codes are considered.
        QFilter filter = new QFilter("datastatus", "in", new String[]{"0", "1", "2", "-3"});
        QFilter uniqueCodeFilter = null;
        // Builds one OR chain of substring matches, one per code. A like match can also hit a
        // longer code that contains this one, and dealItemData later filters those out by exact
        // comparison.
        for (String uniqueCode : itemUniqueCodeList) {
            if (uniqueCodeFilter == null) {
                uniqueCodeFilter = new QFilter(field, "like", "%" + uniqueCode + "%");
            } else {
                uniqueCodeFilter.or(field, "like", "%" + uniqueCode + "%");
            }
        }
        String fields = field + ",id,name";
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_formula");
        DynamicObjectCollection formulaData =
            helper.queryOriginalCollection(fields, new QFilter[]{filter, uniqueCodeFilter});

        if (formulaData.size() == 0) {
            return new HashMap<>(0);
        }
        // Keys are only item codes that at least one formula really references; a code with no
        // reference gets no entry.
        Map<String, Set<String>> itemRelMap = new HashMap<>(itemUniqueCodeList.size());
        for (DynamicObject formula : formulaData) {
            dealItemData(formula, itemRelMap, itemUniqueCodeList, field);
        }
        logger.info("checkItemIsUsedForFormula end,itemType = {}", itemType);
        return itemRelMap;
    }

    /**
     * 处理公式项目数据
     *
     * @param formula 公式数据
     * @param itemRelMap 项目与公式关系数据
     * @param itemUniqueCodeList 需要验证的项目编码列表
     * @param field 项目所在的字段
     */
    private static void dealItemData(DynamicObject formula, Map<String, Set<String>> itemRelMap,
        List<String> itemUniqueCodeList, String field) {
        // The dependency column holds comma-separated codes. For example, "SL01,SL012" with
        // requested codes [SL01] adds the formula name only under SL01, even though the like
        // filter matched this formula.
        String itemStr = formula.getString(field);
        if (SWCStringUtils.isEmpty(itemStr)) {
            return;
        }
        String[] itemArray = itemStr.split(",");
        Set<String> formulaNameSet = null;
        for (String itemUniqueCode : itemArray) {
            if (itemUniqueCodeList.contains(itemUniqueCode)) {
                // Creates the name set on the first hit for a code; the Set keeps one entry even
                // if the same formula name is added twice.
                formulaNameSet = itemRelMap.get(itemUniqueCode);
                if (formulaNameSet == null) {
                    formulaNameSet = new HashSet<>(16);
                    itemRelMap.put(itemUniqueCode, formulaNameSet);
                }
                formulaNameSet.add(formula.getString("name"));
            }
        }
    }

    /**
     * 根据项目类型返回依赖字段
     *
     * @param itemType 项目类型
     * @return 返回依赖字段
     */
    private static String getFieldByType(String itemType) {
        // Maps the item type codes SL, BS, FC, FT, AC, BR and SP to their dependency columns; any
        // other code leaves field null.
        String field = null;
        switch (itemType) {
            case "SL":
                field = "dependonsitem";
                break;
            case "BS":
                field = "dependonbsitem";
                break;
            case "FC":
                field = "dependonfunc";
                break;
            case "FT":
                field = "dependonftitem";
                break;
            case "AC":
                field = "dependonacc";
                break;
            case "BR":
                field = "dependondatagrade";
                break;
            case "SP":
                field = "dependonspitem";
                break;
            default:
                break;
        }
        return field;
    }

    /**
     * 更新计算进度
     *
     * @param appCache 更新缓存
     * @param successCount 成功数量
     * @param failCount 失败数量
     * @param onlyPreCalCount 仅预算数量
     * @param cacheKey 计算进度缓存
     * @return 返回更新完计算进度
     */
    public static Map<String, Integer> updateProgress(ISWCAppCache appCache, int successCount, int failCount,
        int onlyPreCalCount, String cacheKey) {
        // Accumulates rather than replaces: a missing or empty cached map and any absent counter
        // start at 0. For example, cached sucesscount 5 and failcount 1 plus a call with 3, 2 and
        // 0 store 8, 3 and onlyPreCalCount 0.
        Map<String, Integer> calProgressMap = (Map<String, Integer>) appCache.get(cacheKey, Map.class);
        if (calProgressMap == null || calProgressMap.size() == 0) {
            calProgressMap = new HashMap<>(3);
        }
        Integer existSuccessCount = calProgressMap.get("sucesscount");
        if (existSuccessCount == null) {
            existSuccessCount = 0;
        }
        existSuccessCount += successCount;
        Integer existOnlyPreCalCount = calProgressMap.get("onlyPreCalCount");
        if (existOnlyPreCalCount == null) {
            existOnlyPreCalCount = 0;
        }
        existOnlyPreCalCount += onlyPreCalCount;
        Integer existFailCount = calProgressMap.get("failcount");
        if (existFailCount == null) {
            existFailCount = 0;
        }
        existFailCount += failCount;
        calProgressMap.put("sucesscount", existSuccessCount);
        calProgressMap.put("failcount", existFailCount);
        calProgressMap.put("onlyPreCalCount", existOnlyPreCalCount);
        logger.info("updateProgress,success:{},fail:{},cacheKey:{}", existSuccessCount, existFailCount, cacheKey);
        // The whole map is written back under the same key, making this a read-modify-write on the
        // cache; this method takes no lock itself.
        appCache.put(cacheKey, calProgressMap);
        return calProgressMap;
    }

    /**
     * 获取计算进度
     *
     * @param calRecordId 日志id
     * @param cacheKey 计算进度缓存
     * @return 返回计算进度数据
     */
    public static Map<String, Integer> getCalProgerssFromPage(long calRecordId, String cacheKey) {
        // The cache region is per calculation record, the same region updateCalProgressFromDB
        // writes to, so cacheKey must be one of the three stage keys it fills for a rebuild to
        // take effect.
        ISWCAppCache calProgressAppCache =
            SWCAppCache.get(String.format(Locale.ROOT, "CACHE_SWC_CAL_PROGRESS_KEY_%s", calRecordId));
        String lockKey = "_swcCalUpdateSaveProcess_" + calRecordId;
        DLock lock = DLock.create(lockKey);
        try {
            // Waits up to 30 seconds for the record's lock; if the lock is not obtained, or any
            // exception is thrown, an empty map is returned.
            if (lock.tryLock(30000L)) {
                Map<String, Integer> calProgressMap =
                    (Map<String, Integer>) calProgressAppCache.get(cacheKey, Map.class);
                if (calProgressMap != null) {
                    return calProgressMap;
                }
                // On a miss the counts are rebuilt from the database and read again; if the record
                // has no detail rows nothing is written, so this second read can still return
                // null.
                updateCalProgressFromDB(calRecordId);
                calProgressMap = (Map<String, Integer>) calProgressAppCache.get(cacheKey, Map.class);
                return calProgressMap;
            }
        } catch (Exception ex) {
            logger.error("getCalProgerssFromPage error.", ex);
        } finally {
            lock.unlock();
            lock.close();
        }
        return new HashMap<>(0);
    }

    /**
     * 根据数据库数据更新计算进度缓存
     *
     * @param calRecordId 日志id
     */
    public static void updateCalProgressFromDB(long calRecordId) {
        logger.info("updateCalProgressFromDB start,recordId = {}", calRecordId);
        // Collects the person ids from every calculation detail row of the record, then counts
        // those persons by status in one grouped SQL query.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caldetail");
        QFilter filter = new QFilter("record", "=", calRecordId);
        DynamicObjectCollection calDetailData =
            helper.queryOriginalCollection("calpersonid", new QFilter[]{filter});
        if (calDetailData.size() == 0) {
            return;
        }
        List<Long> calPersonIdList = calDetailData.stream()
            .map(obj -> obj.getLong("calpersonid"))
            .collect(Collectors.toList());
        // The IN list gets one placeholder per id from getParamsByData, and params holds the ids
        // in the same order for positional binding.
        String querySql = "SELECT FCALSTATUS ,COUNT(FID) NUM FROM T_HSAS_CALPERSON_S WHERE FID IN ("
            + getParamsByData(calPersonIdList)
            + ") GROUP BY FCALSTATUS";
        Object[] params = new Object[calPersonIdList.size()];
        calPersonIdList.toArray(params);

        Map<String, Integer> calStatusCountMap = new HashMap<>(16);
        try (DataSet dataSet =
            SWCDbUtil.queryDataSet("queryCalStatusCountService", SWCConstants.SWC_ROUETE, querySql, params)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                calStatusCountMap.put(row.getString("FCALSTATUS"), row.getInteger("NUM"));
            }
        }

        int preSucCount = 0;
        int preFailCount = 0;
        int taxSucCount = 0;
        int taxFailCount = 0;
        int afterSucCount = 0;
        int afterFailCount = 0;
        int onlyPreCalCount = 0;
        // Each status counts toward every stage it reached: a person failing at a stage counts as
        // failed for that stage and all later ones, and as succeeded for the earlier ones. For
        // example, 10 ALL_CALED, 2 PRECAL_ERROR and 3 TAXCAL_ERROR give pre-tax 13 succeeded and 2
        // failed, tax 10 and 5, after-tax 10 and 5. Statuses not listed here are not counted.
        for (Map.Entry<String, Integer> entry : calStatusCountMap.entrySet()) {
            if (CalStateEnum.PRECAL_ERROR.getCode().equals(entry.getKey())) {
                preFailCount += entry.getValue();
                taxFailCount += entry.getValue();
                afterFailCount += entry.getValue();
            } else if (CalStateEnum.PUSHTAX_ERROR.getCode().equals(entry.getKey())
                || CalStateEnum.TAXCAL_ERROR.getCode().equals(entry.getKey())
                || CalStateEnum.PULLTAX_ERROR.getCode().equals(entry.getKey())) {
                taxFailCount += entry.getValue();
                afterFailCount += entry.getValue();
                preSucCount += entry.getValue();
            } else if (CalStateEnum.AFTERCAL_ERROR.getCode().equals(entry.getKey())) {
                afterFailCount += entry.getValue();
                taxSucCount += entry.getValue();
                preSucCount += entry.getValue();
            } else if (CalStateEnum.ALL_CALED.getCode().equals(entry.getKey())) {
                taxSucCount += entry.getValue();
                preSucCount += entry.getValue();
                afterSucCount += entry.getValue();
            } else if (CalStateEnum.TAX_CALED.getCode().equals(entry.getKey())) {
                taxSucCount += entry.getValue();
                preSucCount += entry.getValue();
            } else if (CalStateEnum.PRECAL_CALED.getCode().equals(entry.getKey())) {
                preSucCount += entry.getValue();
            } else if (CalStateEnum.PARTIAL_CALED.getCode().equals(entry.getKey())) {
                // PARTIAL_CALED counts as a pre-tax success and also feeds onlyPreCalCount, which
                // is copied unchanged into all three stage maps.
                preSucCount += entry.getValue();
                onlyPreCalCount += entry.getValue();
            }
        }
        Map<String, Integer> preCalProgressMap = new HashMap<>(3);
        preCalProgressMap.put("sucesscount", preSucCount);
        preCalProgressMap.put("failcount", preFailCount);
        preCalProgressMap.put("onlyPreCalCount", onlyPreCalCount);
        Map<String, Integer> taxCalProgressMap = new HashMap<>(3);
        taxCalProgressMap.put("sucesscount", taxSucCount);
        taxCalProgressMap.put("failcount", taxFailCount);
        taxCalProgressMap.put("onlyPreCalCount", onlyPreCalCount);
        Map<String, Integer> afterCalProgressMap = new HashMap<>(3);
        afterCalProgressMap.put("sucesscount", afterSucCount);
        afterCalProgressMap.put("failcount", afterFailCount);
        afterCalProgressMap.put("onlyPreCalCount", onlyPreCalCount);
        ISWCAppCache calProgressAppCache =
            SWCAppCache.get(String.format(Locale.ROOT, "CACHE_SWC_CAL_PROGRESS_KEY_%s", calRecordId));
        // The three maps are stored under the pre-tax, tax and calrecord keys, each suffixed with
        // the record id, in the record's own cache region.
        calProgressAppCache.put(String.format(Locale.ROOT, "pretax_cal_progress_%s", calRecordId),
            preCalProgressMap);
        calProgressAppCache.put(String.format(Locale.ROOT, "tax_cal_progress_%s", calRecordId),
            taxCalProgressMap);
        calProgressAppCache.put(String.format(Locale.ROOT, "calrecord_progress_%s", calRecordId),
            afterCalProgressMap);
        logger.info("preSucCount:{},preFailCount:{},taxSucCount:{},taxFailCount:{},afterSucCount:{},afterFailCount:{}",
            preSucCount, preFailCount, taxSucCount, taxFailCount, afterSucCount, afterFailCount);
        logger.info("updateCalProgressFromDB end,recordId = {}", calRecordId);
    }

    /**
     * 获取sql参数
     *
     * @param paramList 参数入参
     * @return 返回参数
     */
    private static String getParamsByData(List<Long> paramList) {
        // Produces one "?" per element joined by commas, so three ids give "?,?,?"; an empty list
        // gives a single space.
        StringBuilder param = new StringBuilder();
        if (SWCListUtils.isEmpty(paramList)) {
            return param.append(' ').toString();
        }
        // Appends "?," for each element, then substring cuts off the trailing comma.
        paramList.forEach(key -> param.append('?').append(','));
        return param.substring(0, param.length() - 1);
    }

    /**
     * 更新推送到tax相关记录总数
     *
     * @param appCache 推送缓存
     * @param totalCount 总计数量
     * @param pushedCount 推送数量
     * @param calRecordId 计算记录id
     * @return 返回是否推送完毕
     */
    public static boolean updatePushDataToTaxCount(ISWCAppCache appCache, int totalCount, int pushedCount,
        long calRecordId) {
        // The lock key and the cache key both include the record id, so counts for different
        // records never mix.
        String lockKey = "_updatePushedToTaxCount_" + calRecordId;
        boolean isFinish = false;
        DLock lock = DLock.create(lockKey);
        try {
            // Waits up to 8 seconds; if the lock is not obtained, nothing is added and false is
            // returned.
            if (lock.tryLock(8000L)) {
                String cacheKey = String.format(Locale.ROOT, "updatePushToTaxCount_%s", calRecordId);
                Map<String, Integer> pushedMap = (Map<String, Integer>) appCache.get(cacheKey, Map.class);
                if (pushedMap == null) {
                    pushedMap = new HashMap<>(2);
                }
                Integer existTotalCount = pushedMap.get("totalCount");
                Integer existPushedCount = pushedMap.get("pushedCount");
                if (existTotalCount == null) {
                    existTotalCount = 0;
                }
                if (existPushedCount == null) {
                    existPushedCount = 0;
                }
                // Both totals add up across calls. For example, a first call with 100 total and 40
                // pushed stores 100/40 and returns false, and a later call with 0 and 60 reaches
                // 100/100 and returns true.
                existTotalCount += totalCount;
                existPushedCount += pushedCount;
                pushedMap.put("totalCount", existTotalCount);
                pushedMap.put("pushedCount", existPushedCount);
                appCache.put(cacheKey, pushedMap);
                // Once the sums match, the entry is removed so the next round for this record
                // starts from zero; a first call with both values 0 also counts as finished.
                if (existTotalCount.equals(existPushedCount)) {
                    isFinish = true;
                    appCache.remove(cacheKey);
                }
            }
        } finally {
            lock.unlock();
            lock.close();
        }
        return isFinish;
    }

}
