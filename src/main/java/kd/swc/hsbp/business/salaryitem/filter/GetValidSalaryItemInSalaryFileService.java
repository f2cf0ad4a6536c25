/*
 * Works out, for each salary file, which salary item ids are valid in a calculation period. The
 * caller first collects the item ids allowed by the calculation rule entries.
 * getValidSalaryItemMap then gives every file a copy of that set as its default. It reads each
 * file's item-group configuration history, loads those groups' history, and expands each group
 * into explicit items plus every enabled item of its item types, minus that group's excluded
 * items. Each non-excluded file's groups are unioned and intersected with the rule set. The
 * exclusion set is created by the caller and filled by the config lookup, and files in it keep the
 * full default.
 */
package kd.swc.hsbp.business.salaryitem.filter;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.proration.HandleProrationHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCListUtils;

/**
 * 通过薪资核算档案的薪酬项目组来获取最终生效的薪酬项目
 */
public class GetValidSalaryItemInSalaryFileService {

    /**
     * The class holds no fields, so every instance behaves the same.
     */
    public static GetValidSalaryItemInSalaryFileService createInstance() {
        return new GetValidSalaryItemInSalaryFileService();
    }

    /**
     * 获取当前核算项目中所有可选的薪酬项目，后续操作需要与该取出的对象取交集以确定最终生效的薪酬项目
     *
     * @param calRuleItemColl 薪资核算项目分录
     * @return 取出核算项目中所有可选的薪酬项目
     */
    public HashSet<Long> getSalaryItemInCalRuleList(DynamicObjectCollection calRuleItemColl) {
        // Duplicate ids across entries collapse into one, and an empty entry collection yields an
        // empty set.
        return calRuleItemColl.stream().map(calRuleItem -> calRuleItem.getLong("salaryitem.id"))
            .collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * 通过薪资核算档案确定最终生效的薪酬项目
     *
     * @param validSalaryFileIdList         筛选出的历史薪资档案id
     * @param startDate                     核算开始日期
     * @param endDate                       核算结束日期
     * @param salaryItemIDInCalRuleSet      获取当前核算项目中所有可选的薪酬项目
     * @return 薪资核算档案与生效可用薪酬项目
     */
    public Map<Long, HashSet<Long>> getValidSalaryItemMap(Collection<Long> validSalaryFileIdList,
                                                          Date startDate, Date endDate, HashSet<Long> salaryItemIDInCalRuleSet) {
        // 筛选出核算范围中存在的薪资档案id与生效薪酬项目集合map，默认存放薪酬大项目中所有可用项目，后续筛选会存放指定薪酬项目
        Map<Long, HashSet<Long>> allValidSalaryItemInSalaryFileMap = new HashMap<>(16);
        // With no rule items, the result contains no file keys at all rather than files mapped to
        // empty sets.
        if (salaryItemIDInCalRuleSet == null || salaryItemIDInCalRuleSet.isEmpty()) {
            return allValidSalaryItemInSalaryFileMap;
        }

        // Each file gets its own copy, not the caller's set, and duplicate file ids end up as a
        // single key.
        for (Long salaryFileId : validSalaryFileIdList) {
            HashSet<Long> defaultSalaryItemIdSet = new HashSet<>(salaryItemIDInCalRuleSet);
            allValidSalaryItemInSalaryFileMap.put(salaryFileId, defaultSalaryItemIdSet);
        }

        // 用于存放在核算时间内存在有效异常的薪资档案，在此处不进行薪酬项目过滤
        HashSet<Long> excludeSalaryFileIdSet = new HashSet<>(16);
        // 用于存放薪资档案与其生效的薪酬组Id
        Map<Long, HashSet<Long>> itemGrpIdSetGroupBySalaryFileIdMap = getItemGrpIdSetGroupBySalaryFileIdMap(validSalaryFileIdList,
                startDate, endDate, excludeSalaryFileIdSet);
        // No file has a usable group configuration, so every file keeps the full rule set.
        if (itemGrpIdSetGroupBySalaryFileIdMap.isEmpty()) {
            return allValidSalaryItemInSalaryFileMap;
        }

        // 对开始，结束日期进行修正
        startDate = HandleProrationHelper.replaceDateTime(startDate, "00:00:00");
        endDate = HandleProrationHelper.replaceDateTime(endDate, "23:59:59");
        // 获取有效的薪酬项目集合，与其薪酬组映射关系
        Map<Long, HashSet<Long>> salaryItemIdInSalaryGroupByItemGrpMap = getValidSalaryItemGroupByItemGrpIdMap(itemGrpIdSetGroupBySalaryFileIdMap.values(),
                startDate, endDate);
        // None of the groups resolved to a valid group history in the window, so every file keeps
        // its default set.
        if (salaryItemIdInSalaryGroupByItemGrpMap.isEmpty()) {
            return allValidSalaryItemInSalaryFileMap;
        }

        // 进一步筛选
        for (Map.Entry<Long,HashSet<Long>> allValidSalaryItemMapInSalaryFileEntry : allValidSalaryItemInSalaryFileMap.entrySet()) {
            Long salaryFileId = allValidSalaryItemMapInSalaryFileEntry.getKey();
            // 有效异常的薪资档案，不在此处进行过滤
            if (excludeSalaryFileIdSet.contains(salaryFileId)) {
                continue;
            }

            // Files with no usable group configuration, though not excluded, also keep the full
            // default set.
            HashSet<Long> itemGrpIdSet = itemGrpIdSetGroupBySalaryFileIdMap.get(salaryFileId);
            if (itemGrpIdSet == null) {
                continue;
            }

            // 临时存放薪资档案生效薪酬项目
            HashSet<Long> sumSalaryItemIdSet = new HashSet<>(16);
            for(Long itemGrpId : itemGrpIdSet) {
                HashSet<Long> salaryItemIdSet = salaryItemIdInSalaryGroupByItemGrpMap.get(itemGrpId);
                // A group with no valid history row in the window is absent from the map and
                // contributes nothing.
                if (salaryItemIdSet == null || salaryItemIdSet.isEmpty()) {
                    continue;
                }

                sumSalaryItemIdSet.addAll(salaryItemIdSet);
            }

            // 指定可用薪酬项目
            sumSalaryItemIdSet.retainAll(salaryItemIDInCalRuleSet);
            // Unlike the cases skipped above, this can store an empty set when the groups share no
            // item with the rule set.
            allValidSalaryItemInSalaryFileMap.put(salaryFileId, sumSalaryItemIdSet);
        }

        return allValidSalaryItemInSalaryFileMap;
    }

    /**
     * 获取薪资核算档案关联的薪酬组Id
     *
     * @param validSalaryFileIdList         筛选出的历史薪资档案id
     * @param startDate                     核算开始日期
     * @param endDate                       核算结束日期
     * @param excludeSalaryFileIdSet        需要排除的薪资档案id集合
     * @return  薪资核算档案与生效薪酬组
     */
    private Map<Long,HashSet<Long>> getItemGrpIdSetGroupBySalaryFileIdMap(Collection<Long> validSalaryFileIdList,
                                                                          Date startDate, Date endDate,HashSet<Long> excludeSalaryFileIdSet) {
        // Besides returning each file's group ids, this adds rejected files to the caller's
        // exclusion set. A file can appear in both if an accepted row precedes a rejecting one,
        // which is why the caller checks exclusion first.
        Map<Long,HashSet<Long>> itemGrpMap = new HashMap<>(16);
        SWCDataServiceHelper itemGrpCfgHisHelper = new SWCDataServiceHelper("hsas_itemgrpcfg");
        QFilter dateFilter = HandleProrationHelper.getDateFilter(startDate, endDate);
        QFilter salaryFileFilter = new QFilter("salaryfile", "in", validSalaryFileIdList);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus());
        BaseDataHisHelper.addHisVerFilter(salaryFileFilter);
        String selectProperties = "bsed,type,salaryfile.id,itemgrp.id,id";
        // 按薪资档案和生效日期排序，利于后续筛选在核算周期内出现更改薪酬项目组的档案
        String orderBy = "salaryfile.id, bsed asc";
        // The isDifferent check below relies on this ordering: each file's rows must be
        // contiguous, with its earliest effective row first.
        DynamicObject[] itemGrpCfgHisDyObjArr = itemGrpCfgHisHelper.query(selectProperties, new QFilter[] {dateFilter, salaryFileFilter, dataStatusFilter}, orderBy);

        if (itemGrpCfgHisDyObjArr == null || itemGrpCfgHisDyObjArr.length == 0) {
            return itemGrpMap;
        }

        // The -1 sentinel makes the first row count as a new file, assuming no real file id is -1.
        long tmpSalaryFileId = -1;
        for (int i = 0; i < itemGrpCfgHisDyObjArr.length; i++) {
            DynamicObject itemGrpCfgHis = itemGrpCfgHisDyObjArr[i];
            long salaryFileId = itemGrpCfgHis.getLong("salaryfile.id");
            // isDifferent is true only on the first row of each file's run. The next line then
            // just advances the tracked id.
            boolean isDifferent = tmpSalaryFileId != salaryFileId;
            tmpSalaryFileId = isDifferent ? salaryFileId : tmpSalaryFileId;

            String itemGrpType = itemGrpCfgHis.getString("type");
            // 已被排除的薪资档案不再处理
            if (excludeSalaryFileIdSet.contains(salaryFileId)) {
                // Rows after the exclusion are ignored, but group ids recorded from earlier
                // accepted rows of that file remain in the map.
                continue;

             // 如果类型不为1，添加到异常集合中，进行过滤排除
            } else if (!"1".equals(itemGrpType)) {
                // A single row whose type is anything other than the string "1" excludes the whole
                // file.
                excludeSalaryFileIdSet.add(salaryFileId);

            // 该档案首条配置的生效日期晚于核算开始日期，视为异常，添加到异常集合中
            } else if (isDifferent && startDate.before(itemGrpCfgHis.getDate("bsed"))) {
                // Only the file's first row is tested. Example: if the period starts on day 1 and
                // that row takes effect on day 10, no group covers days 1 to 9 and the file is
                // excluded. A later row taking effect on day 10 is treated as a change within the
                // period, and its group is added.
                excludeSalaryFileIdSet.add(salaryFileId);

            // 记录薪资档案与其分组id的对应关系
            } else {
                long itemGrpId = itemGrpCfgHis.getLong("itemgrp.id");
                // Every group configured for the file during the period is kept, so a mid-period
                // group change yields both groups.
                HashSet<Long> itemGrpSet = itemGrpMap.computeIfAbsent(salaryFileId, val -> new HashSet<>(16));
                itemGrpSet.add(itemGrpId);
            }
        }

        return itemGrpMap;
    }

    /**
     * 通过薪酬组，获取所有生效中的薪酬项目集合
     *
     * @param itemGrpIdCollInSalaryFiles    核算范围内薪资档案对应的薪酬项目数据
     * @param startDate                     核算开始日期
     * @param endDate                       核算结束日期
     * @return 薪酬组与有效薪酬项目Map
     */
    private Map<Long,HashSet<Long>> getValidSalaryItemGroupByItemGrpIdMap(Collection<HashSet<Long>> itemGrpIdCollInSalaryFiles,
                                                                          Date startDate, Date endDate) {
        // 最终返回数据，用于存放薪酬组与有效薪酬项目的关系
        Map<Long,HashSet<Long>> salaryItemIdSetInSalaryGroupByItemGrpIdMap = new HashMap<>(16);
        // The caller passes only files that got at least one group, so an empty collection means
        // there is nothing to query.
        if (itemGrpIdCollInSalaryFiles.isEmpty()) {
            return salaryItemIdSetInSalaryGroupByItemGrpIdMap;
        }

        // 汇总所有薪资档案关联的薪酬组id
        HashSet<Long> allItemGroupIdSet = new HashSet<>(16);
        // Pool the group ids of all files so a single query covers every group.
        itemGrpIdCollInSalaryFiles.forEach(allItemGroupIdSet::addAll);
        // 查询当前有效的薪酬组数据
        DynamicObject[] itemGroupHisDyObjArr = getItemGroupHisDyObjArr(startDate, endDate, allItemGroupIdSet);

        // An empty result makes the caller fall back to the default sets for all files.
        if (itemGroupHisDyObjArr == null || itemGroupHisDyObjArr.length == 0) {
            return salaryItemIdSetInSalaryGroupByItemGrpIdMap;
        }

        // 记录薪酬组与有效薪酬项目的对应关系
        Map<Long, HashSet<Long>> salaryItemIdGroupByItemGroupIdMap = new HashMap<>(16);
        // 记录薪酬组与有效类别的关系
        Map<Long, HashSet<Long>> salaryItemTypeIdGroupByItemGroupIdMap = new HashMap<>(16);
        // 记录薪酬组与排除的薪酬项目的对应关系
        Map<Long, HashSet<Long>> excludeSalaryItemIdGroupByItemGroupIdMap = new HashMap<>(16);
        // 记录所有有效类别的id
        HashSet<Long> allSalaryItemTypeIdSet = new HashSet<>(16);

        // 存放薪酬组对应的所有薪酬项目、薪酬项目类别、排除的薪酬项目
        for (DynamicObject salaryItemDyObj : itemGroupHisDyObjArr) {
            HashSet<Long> salaryItemSet = new HashSet<>(16);
            HashSet<Long> salaryItemTypeIdSet = new HashSet<>(16);
            HashSet<Long> excludeSalaryItemIdSet = new HashSet<>(16);
            // Keyed by boid, the same value the config rows gave as itemgrp.id, so the caller's
            // lookups by group id hit these keys.
            long itemGrpId = salaryItemDyObj.getLong("boid");
            DynamicObjectCollection salaryItemList = salaryItemDyObj.getDynamicObjectCollection("slitementry");
            DynamicObjectCollection salaryItemTypeList = salaryItemDyObj.getDynamicObjectCollection("slitemtypeentry");

            if (!SWCListUtils.isEmpty(salaryItemList)) {
                for (DynamicObject salaryItem : salaryItemList) {
                    long salaryItemId = salaryItem.getLong("salaryitem.id");
                    salaryItemSet.add(salaryItemId);
                }
            }

            if (!SWCListUtils.isEmpty(salaryItemTypeList)) {
                for (DynamicObject salaryItemType : salaryItemTypeList) {
                    long salaryItemTypeId = salaryItemType.getLong("salaryitemtype.id");
                    salaryItemTypeIdSet.add(salaryItemTypeId);
                    allSalaryItemTypeIdSet.add(salaryItemTypeId);
                    // Exclusions are nested under each type entry but pooled into one set per
                    // group, whatever type they came from.
                    DynamicObjectCollection excludeSalaryItemSubEntry = salaryItemType.getDynamicObjectCollection("excslitemsubentry");
                    if (SWCListUtils.isEmpty(excludeSalaryItemSubEntry)) {
                        continue;
                    }

                    addExcludeSalaryItemIdSet(excludeSalaryItemIdSet, excludeSalaryItemSubEntry, "excsalaryitem.id");
                }

            }

            // If two history rows share a boid, the later row's sets replace the earlier ones,
            // while the pooled type ids keep both rows' types.
            salaryItemIdGroupByItemGroupIdMap.put(itemGrpId, salaryItemSet);
            salaryItemTypeIdGroupByItemGroupIdMap.put(itemGrpId, salaryItemTypeIdSet);
            excludeSalaryItemIdGroupByItemGroupIdMap.put(itemGrpId, excludeSalaryItemIdSet);
        }

        // 获取所有有效薪酬项目，按类别进行分组
        Map<Long, HashSet<Long>> salaryItemMapGroupByTypeMap = getSalaryItemMapGroupByTypeMap(allSalaryItemTypeIdSet);
        for (Map.Entry<Long,HashSet<Long>> salaryItemIdGroupByItemGroupIdEntry : salaryItemIdGroupByItemGroupIdMap.entrySet()) {
            HashSet<Long> lastSalaryItemSet = null;
            long itemGrpId = salaryItemIdGroupByItemGroupIdEntry.getKey();
            HashSet<Long> firstSalaryItemSet = salaryItemIdGroupByItemGroupIdEntry.getValue();
            HashSet<Long> excludeSalaryItemIdSet = excludeSalaryItemIdGroupByItemGroupIdMap.get(itemGrpId);
            // This is the same set object as the explicit-item set, so the additions below modify
            // it in place.
            lastSalaryItemSet = firstSalaryItemSet;

            // 如果有类别数据，则合并类别中所有项目，并去除需要排除的薪酬项目
            if (!salaryItemMapGroupByTypeMap.isEmpty()) {
                HashSet<Long> salaryItemTypeIdSet = salaryItemTypeIdGroupByItemGroupIdMap.get(itemGrpId);
                for (Long salaryItemTypeId : salaryItemTypeIdSet) {
                    HashSet<Long> tempSalaryItemSetInType = salaryItemMapGroupByTypeMap.get(salaryItemTypeId);
                    if (tempSalaryItemSetInType == null || tempSalaryItemSetInType.isEmpty()) {
                        continue;
                    }
                    lastSalaryItemSet.addAll(tempSalaryItemSetInType);
                }

                // 去除掉被排除的薪酬项目
                if (lastSalaryItemSet != null && !lastSalaryItemSet.isEmpty()) {
                    lastSalaryItemSet.removeAll(excludeSalaryItemIdSet);
                }
            }

            // An empty set can be stored for a group with neither explicit items nor type items.
            salaryItemIdSetInSalaryGroupByItemGrpIdMap.put(itemGrpId, lastSalaryItemSet);
        }

        return salaryItemIdSetInSalaryGroupByItemGrpIdMap;
    }

    /**
     * Adds the id read under itemIdKey from each sub-entry row to the shared set passed in.
     */
    private void addExcludeSalaryItemIdSet(HashSet<Long> excludeSalaryItemIdSet, DynamicObjectCollection excludeSalaryItemSubEntry, String itemIdKey) {
        for (DynamicObject excludeSalaryItem : excludeSalaryItemSubEntry) {
            long excludeSalaryItemId = excludeSalaryItem.getLong(itemIdKey);
            excludeSalaryItemIdSet.add(excludeSalaryItemId);
        }

    }

    /**
     * Uses the same validity date window and data-status filter as the config lookup, plus the
     * history-version condition on the group id. Only the fields needed for expansion are
     * selected.
     */
    private DynamicObject[] getItemGroupHisDyObjArr(Date startDate, Date endDate, HashSet<Long> allItemGroupIdSet) {
        // 查询当前有效的薪酬组数据
        SWCDataServiceHelper itemGroupHisHelper = new SWCDataServiceHelper("hsas_itemgroup");
        QFilter dateFilter = HandleProrationHelper.getDateFilter(startDate, endDate);
        QFilter pkIdFileFilter = new QFilter("boid", "in", allItemGroupIdSet);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus());
        // 只获取薪酬组id、薪酬项目、薪酬类别及排除的薪酬项目
        String selectProperties = "boid,slitementry.salaryitem,slitemtypeentry.salaryitemtype,excslitemsubentry.excsalaryitem";
        BaseDataHisHelper.addHisVerFilter(pkIdFileFilter);
        // No order is requested, so when a group has several rows, the one that wins in the
        // caller's map follows the returned order.
        return itemGroupHisHelper.query(selectProperties, new QFilter[] {dateFilter, pkIdFileFilter, dataStatusFilter});
    }

    /**
     * 查询所有有效的薪酬项目，以(Key = 薪酬类别id) (value = 该类别下的薪酬项目id集合)
     *
     * @param allSalaryItemTypeIdSet    作为过滤项，在查询项目时可以过滤不必要的数据
     * @return  按薪酬类别分组的的所有薪酬项目
     */
    private Map<Long, HashSet<Long>> getSalaryItemMapGroupByTypeMap(HashSet<Long> allSalaryItemTypeIdSet) {
        // Groups items by type id for every item that is in status C, enabled, and of one of the
        // given types.
        Map<Long, HashSet<Long>> salaryItemMapGroupByTypeMap = new HashMap<>(16);
        // An empty type set skips the query entirely.
        if (allSalaryItemTypeIdSet.isEmpty()) {
            return salaryItemMapGroupByTypeMap;
        }

        SWCDataServiceHelper salaryItemHelper = new SWCDataServiceHelper("hsbs_salaryitem");
        // 只取数据状态为C的项目
        QFilter statusFilter = new QFilter("status", "in", "C");
        // 可选的状态是指，启用中的项目
        QFilter enableFilter = new QFilter("enable", "in", "1");
        QFilter salaryItemTypeFilter = new QFilter("salaryitemtype", "in", allSalaryItemTypeIdSet);
        DynamicObject[] salaryItemDyObjArr = salaryItemHelper.query("salaryitemtype,id", new QFilter[] {statusFilter,enableFilter,salaryItemTypeFilter});

        if (SWCArrayUtils.isEmpty(salaryItemDyObjArr)) {
            return salaryItemMapGroupByTypeMap;
        }

        for (DynamicObject salaryItemDyObj : salaryItemDyObjArr) {
            // 包装薪酬项目类别对应的项目id信息
            HashSet<Long> tempSalaryItemIdSet = salaryItemMapGroupByTypeMap.computeIfAbsent(salaryItemDyObj.getLong("salaryitemtype.id"), salaryItemTypeId -> new HashSet<>(16));
            tempSalaryItemIdSet.add(salaryItemDyObj.getLong("id"));
        }

        return salaryItemMapGroupByTypeMap;
    }

}
