/*
 * Checks and records per-person license certificates: each app id maps to a detail entity and a
 * scene detail entity, and a detail row holds a signature of person, group and account. verifyCert
 * and verifyCertForApply check quota and signatures without writing, updateCert uses quota and
 * writes detail and scene rows, and releaseCert deletes one scene's rows and then the details no
 * scene still references. verifyCert, verifyCertForApply and updateCert all call checkForged
 * first, which throws if any stored signature for the given persons no longer matches. The static
 * maps filled in the initializer are read-only lookups shared by all calls. updateCertDetail
 * re-signs a whole group on a pool thread, and clearCertDate removes duplicate details.
 */
package kd.swc.hsbp.business.servicehelper;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.swc.hsbp.business.threadpool.SWCUnifiedThreadPoolFactory;
import kd.swc.hsbp.common.enums.SWCUnifiedTaskTypeEnum;
import kd.swc.hsbp.common.util.SWCListUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * 核发证书
 */
public final class SWCCertCommonHelper {
    /**
     * 薪酬证书明细实体
     */
    public static final String PAYROLL_CERTENTITY = "hsbs_certdetail";
    /**
     * 薪酬证书场景明细实体
     */
    public static final String PAYROLL_CERTSCENEENTITY = "hsbs_certscenedetail";
    /**
     * Detail entity for the app mapped to the hcdm scene; paired with HCDM_CERTSCENEENTITY in
     * appToCertEntityMap.
     */
    public static final String HCDM_CERTENTITY = "hcdm_certdetail";
    /**
     * hcdm证书场景明细实体
     */
    public static final String HCDM_CERTSCENEENTITY = "hcdm_certscenedetail";
    private static final Log logger = LogFactory.getLog(SWCCertCommonHelper.class);
    private static final ExecutorService UPDATEBIZASSIGNDATA_POOL = ThreadPools.newExecutorService("SWC_UPDATEBIZASSIGNDATA_POOL", 2);

    /**
     * 各个证书实体场景和证书实体明细，查询的时候需要根据这边去判断
     */

    private static final Map<String, Pair<String, String>> appToCertEntityMap = Maps.newHashMap();
    /**
     * App id to the scene code written into and filtered on scene rows; it holds the same keys as
     * appToCertEntityMap, and getScene throws for any other app id.
     */
    private static final Map<String, String> appToSceneMap = Maps.newHashMap();
    /**
     * Group id to detail entity, read only by updateCertDetail; a group absent here makes that
     * method return without work.
     */
    private static final Map<String, String> groupToCertEntityMap = Maps.newHashMap();

    static {
        // 应用标识 -> (证书明细实体, 证书场景明细实体)
        appToCertEntityMap.put("/US+X3ECAB+C", Pair.of(PAYROLL_CERTENTITY, PAYROLL_CERTSCENEENTITY));
        appToCertEntityMap.put("0B1N=ELCC71V", Pair.of(PAYROLL_CERTENTITY, PAYROLL_CERTSCENEENTITY));
        appToCertEntityMap.put("1ANC8T4UC434", Pair.of(PAYROLL_CERTENTITY, PAYROLL_CERTSCENEENTITY));
        appToCertEntityMap.put("/UHLXNRR9KPZ", Pair.of(PAYROLL_CERTENTITY, PAYROLL_CERTSCENEENTITY));
        appToCertEntityMap.put("0NXW1VOPH+QV", Pair.of(PAYROLL_CERTENTITY, PAYROLL_CERTSCENEENTITY));
        appToCertEntityMap.put("/UHMBBGZQ65X", Pair.of(PAYROLL_CERTENTITY, PAYROLL_CERTSCENEENTITY));
        appToCertEntityMap.put("0VO5EV13=I9W", Pair.of(HCDM_CERTENTITY, HCDM_CERTSCENEENTITY));
        // 应用标识 -> 证书场景
        appToSceneMap.put("/US+X3ECAB+C", "payroll");
        appToSceneMap.put("0B1N=ELCC71V", "payroll");
        appToSceneMap.put("1ANC8T4UC434", "payroll");
        appToSceneMap.put("/UHLXNRR9KPZ", "payroll");
        appToSceneMap.put("0NXW1VOPH+QV", "payroll");
        appToSceneMap.put("/UHMBBGZQ65X", "payroll");
        appToSceneMap.put("0VO5EV13=I9W", "hcdm");

        // 薪酬证书组群map
        groupToCertEntityMap.put("518", PAYROLL_CERTENTITY);
        // hcdm证书组群map
        groupToCertEntityMap.put("580", HCDM_CERTENTITY);
    }

    /**
     * 校验证书（无数据更新）
     *
     * @param appId 应用标识
     * @param formId 单据标识(渠道上下文)
     * @param pids 人员id列表
     * @return
     */
    public static Map<String, Object> verifyCert(String appId, String formId, List<Long> pids) {
        checkWhiteList(true);
        // Deduplicates pids so the size comparison with the certificate holders below is exact,
        // e.g. [5,5,7] becomes {5,7}.
        Set<Long> pidSet = Sets.newHashSet(pids);
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, formId);
        logger.info("verifyCert: {}", JSON.toJSONString(map));

        // 初始化返回结果
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        // Quota state is checked first; FORBIDDEN returns every distinct pid as failing without
        // querying any detail.
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", pidSet);
            resultMap.put("msg", map);
            // showMessageType is added after the map is stored in resultMap; the map is held by
            // reference, so the key still shows in the result and the log.
            map.put("showMessageType", "1");
            resultMap.put("isforbidden", Boolean.TRUE);
            logger.info("verifyCertresultMap1: {}", JSON.toJSONString(resultMap));
            return resultMap;
        }
        String groupId = getGroupId(appId, formId);
        // 检查证书是否有效
        // 如果SHA标记了非法数据，报错
        Set<Long> hasCertPid = checkForged(appId, formId, Lists.newArrayList(pidSet), groupId);
        // checkForged throws on any bad signature, so here it only returns holders; equal sizes
        // mean each distinct pid already holds a valid detail, e.g. pids {1,2} with holders {1,2}
        // pass.
        if (hasCertPid.size() == pidSet.size()) {
            // 校验通过
            resultMap.put("result", Boolean.TRUE);
            resultMap.put("datas", Collections.emptyList());
            map.put("showMessageType", calcShowMessageTypeWithInfoType(map.get("infoType")));
            resultMap.put("msg", map);
            resultMap.put("isforbidden", Boolean.FALSE);
        } else {
            // Persons without a detail, e.g. {1,2,3} minus {1,3} gives [2]; this check asks for no
            // quota and simply fails for them with a message naming the group.
            @SuppressWarnings("unchecked") List<Long> collection = ListUtils.removeAll(pidSet,
                hasCertPid);
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", collection);
            map.put("showMessageType", "1");
            String errorMessage = MessageFormat.format(
                ResManager.loadKDString("存在相关人员没有分配“{0}”许可，请联系管理员。", "SWCCertCommonHelper_1",
                    "swc-hsbp-business", new Object[0]),
                HRCertCommonHelper.getGroupName(groupId));
            map.put("message", errorMessage);
            map.put("showMessage", "true");
            resultMap.put("msg", map);
            resultMap.put("isforbidden", Boolean.TRUE);
        }
        logger.info("verifyCertresultMap2: {}", JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * 根据应用标识获取校验的groupId
     * @param appId
     * @param formId
     * @return
     */
    private static String getGroupId(String appId, String formId) {
        // The same group id feeds the detail query, the signature salt and the group name in
        // messages.
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        return groupId;
    }

    /**
     * 检查是否还允许申请额度
     * @param appId appId
     * @param formId formId
     * @return
     */
    public static Map<String, String> verifyCertCount(String appId, String formId) {
        // Pure delegate: reports quota state without the signature check or any write.
        return HRCertCommonHelper.verifyCertCount(appId, formId);
    }


    /**
     * 校验前检查额度是否充足，如果剩余额度不足的情况下，返回字段不足的提示信息
     * @param appId
     * @param formId
     * @param pids
     * @return
     */
    public static Map<String, Object> verifyCertForApply(String appId, String formId, List<Long> pids) {
        checkWhiteList(true);

        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, formId);
        logger.info("verifyCertForApply1: {}", JSON.toJSONString(map));

        // 初始化返回结果
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", pids);
            resultMap.put("msg", map);
            map.put("showMessageType", "1");
            resultMap.put("isforbidden", Boolean.TRUE);
            logger.info("verifyCertForApplyresultMap1: {}", JSON.toJSONString(resultMap));
            return resultMap;
        }
        String groupId = getGroupId(appId, formId);

        // 如果SHA标记了非法数据，报错
        Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);

        // 校验证书额度是否充足
        @SuppressWarnings("unchecked") List<Long> collection = ListUtils.removeAll(pids, hasCertPid);
        // collection holds persons still needing a certificate; empty means all hold one and the
        // check passes with no quota request. removeAll keeps repeats, so a pid given twice
        // without a certificate counts twice below.
        if (collection.size() == 0) {
            // 校验通过
            resultMap.put("result", Boolean.TRUE);
            resultMap.put("datas", collection);
            resultMap.put("msg", map);
            map.put("showMessageType", calcShowMessageTypeWithInfoType(map.get("infoType")));
            resultMap.put("isforbidden", Boolean.FALSE);
            logger.info("verifyCertForApplyresultMap2: {}", JSON.toJSONString(resultMap));
            return resultMap;
        }
        // Asks whether the group's remaining quota covers collection.size() new certificates, e.g.
        // three persons without one ask for three; only FORBIDDEN sets result false, a warning
        // still passes.
        Map<String, String> checkCountMap = HRCertCommonHelper.verifyCertCount(groupId, collection.size());
        logger.info("verifyCertForApply2: {}", JSON.toJSONString(checkCountMap));

        boolean forbidden = StringUtils.equals(checkCountMap.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        resultMap.put("result", !forbidden);
        resultMap.put("datas", collection);
        resultMap.put("msg",checkCountMap);
        checkCountMap.put("showMessageType", calcShowMessageTypeWithInfoType(checkCountMap.get("infoType")));
        resultMap.put("isforbidden", forbidden);
        logger.info("verifyCertForApplyresultMap3: {}", JSON.toJSONString(resultMap));

        return resultMap;
    }


    /**
     * 更新证书
     *      先校验余额是否充足，注意不能回滚事务
     *      然后才生成数据和保存证书场景明细
     * @param appId            应用标识
     * @param formId           渠道上下文
     * @param pids             人员
     * @return
     */
    public static Map<String, Object> updateCert(String appId, String formId, List<Long> pids) {
        checkWhiteList(true);
        // Defaults to success with no failed persons; the early return for an empty remainder
        // hands back these values unchanged.
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        resultMap.put("result", Boolean.TRUE);
        resultMap.put("isforbidden", Boolean.FALSE);
        resultMap.put("datas", Collections.emptyList());
        String groupId = getGroupId(appId, formId);
        String scene = getScene(appId);

        // 如果SHA标记了非法数据，报错
        Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);

        // Persons whose valid detail already exists only get a row for this scene and use no
        // quota; this runs before the transaction opened below.
        insertCertSceneDetail(hasCertPid, appId, formId, scene);

        // 3. 更新已用证书额度
        @SuppressWarnings("unchecked") List<Long> collection = ListUtils.removeAll(pids, hasCertPid);
        List<Long> leftPidForApply = Lists.newArrayList(collection);
        if (SWCListUtils.isEmpty(leftPidForApply)) {
            // 没有需要分配的数据
            return resultMap;
        }
        // Uses quota for the persons without a detail before any detail is written, and before the
        // transaction below is opened.
        Map<String, String> map = HRCertCommonHelper.updateUsedCertCount(appId, formId, collection.size());
        logger.info("updateCert: {}", JSON.toJSONString(map));
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            // A refused quota update returns the refusal, and no details are written for the persons left.
            map.put("showMessageType", calcShowMessageTypeWithInfoType(map.get("infoType")));
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", collection);
            resultMap.put("msg", map);
            resultMap.put("isforbidden", Boolean.TRUE);
            return resultMap;
        }

        if (!leftPidForApply.isEmpty()) {
            // 5. 生成证书明细数据
            // 开启事务
            // 事务范围：证书明细及证书场景明细生成
            try (TXHandle td = TX.required()) {
                try {
                    // The saved rows come back with their ids, which the scene rows reference.
                    DynamicObject[] certDetails = generateCertDetail(appId, groupId, leftPidForApply);
                    generateCertSceneDetail(certDetails, appId, scene);
                } catch (Exception e) {
                    logger.error(e);
                    td.markRollback();
                    throw e;
                }
            }
        }
        // Success clears datas and attaches the quota map, whose infoType may still be a warning
        // that calcShowMessageTypeWithInfoType turns into 2.
        resultMap.put("result", Boolean.TRUE);
        resultMap.put("datas", Collections.emptyList());
        resultMap.put("msg", map);
        map.put("showMessageType", calcShowMessageTypeWithInfoType(map.get("infoType")));
        resultMap.put("isforbidden", Boolean.FALSE);
        logger.info("updateCertresultMap: {}", JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * Adds a row for this scene to each of the persons' details that lacks one, e.g. details d1
     * and d2 with d1 already in the scene give one new row for d2.
     */
    private static void insertCertSceneDetail(Set<Long> hasCertPid, String appId, String formId, String scene) {
        // 2. 先去判断也是是否已经存在,情况有两种
        // a) 证书明细表已经有这个人的证书
        //      a.1) 证书场景明细表已经有这个证书场景
        //      a.2) 证书场景明细表没有有这个证书场景
        // b) 证书明细表没有这个人的证书(存在把已经生成的证书进行生成证书场景明细)

        DynamicObject[] certDetails = queryCertDetail(appId, formId, Lists.newArrayList(hasCertPid));
        List<Long> certDetailPkIds = fetchPk(certDetails);
        String certSceneEntity = getCertEntity(appId, false);
        DynamicObject[] certSceneDetailIds = queryCertScene(certSceneEntity, certDetailPkIds, scene);
        // certdetail_id reads the raw key of the certdetail reference, which equals the detail
        // row's id compared below.
        Set<Long> existSceneOfCertDetail = Arrays.stream(certSceneDetailIds)
                .map(dy -> dy.getLong("certdetail_id"))
                .collect(Collectors.toSet());
        Set<DynamicObject> certDetailOfNeedAdd = Sets.newHashSet();

        for (DynamicObject certDetail : certDetails) {
            if (!existSceneOfCertDetail.contains(certDetail.getLong("id"))) {
                certDetailOfNeedAdd.add(certDetail);
            }
        }
        if (!certDetailOfNeedAdd.isEmpty()) {
            generateCertSceneDetail(certDetailOfNeedAdd.toArray(new DynamicObject[0]), appId, scene);
        }


    }

    /**
     * 生成场景明细
     * @param certDetails 证书明细集合
     * @param appId 用于判断哪个entity
     * @param scene 场景
     */
    private static void generateCertSceneDetail(DynamicObject[] certDetails, String appId, String scene) {
        // One scene row per detail, ids taken in one batch and all sharing one creation time; rows
        // are built and saved here, and the caller decides the transaction.
        String certSceneEntity = getCertEntity(appId, false);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(certSceneEntity);
        long[] pkIds = IDService.get().genLongIds(certDetails.length);
        List<DynamicObject> rows = Lists.newArrayListWithExpectedSize(certDetails.length);
        Date now = new Date();
        for (int i = 0; i < certDetails.length; i++) {
            DynamicObject certDetail = certDetails[i];
            long certDetailPkId = certDetail.getLong("id");
            DynamicObject row = new DynamicObject(entityType);
            row.set("scene", scene);
            row.set("createtime", now);
            row.set("certdetail", certDetailPkId);
            row.set("id", pkIds[i]);
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }




    /**
     * Unknown app ids fail here, before any query or write.
     */
    private static String getScene(String appId) {
        String scene = appToSceneMap.get(appId);
        if (scene == null) {
            throw new KDBizException(MessageFormat.format("appToScene config is error, appid={0}", appId));
        }
        return scene;
    }

    /**
     * 释放证书
     *  1. 找到要需要删除（释放）的证书场景明细
     *  2. 删除（释放）证书场景明细，不用判断证书当中是否带了sha256进入，因为这一步一定是非要去删除的
     *  3. 删除已不被任何场景引用的证书明细
     * @param appId
     * @param formId
     * @param pids
     */
    public static void releaseCert(String appId, String formId, List<Long> pids) {
        checkWhiteList(true);
        String scene = getScene(appId);
        // Finds the persons' details for this app and form, then only their rows for this app's
        // scene; rows of other scenes stay and keep their details alive.
        DynamicObject[] certDetailObjs = queryCertDetail(appId, formId, pids);
        List<Long> certDetailPkIds = fetchPk(certDetailObjs);
        String certSceneEntity = getCertEntity(appId, false);
        DynamicObject[] certSceneDetailObjs = queryCertScene(certSceneEntity, certDetailPkIds, scene);
        List<Long> certSceneDetailIds = fetchPk(certSceneDetailObjs);
        // Scene rows are deleted before the detail cleanup, since that cleanup keeps any detail
        // still referenced; on failure the error is logged and rollback marked, and no exception
        // reaches the caller.
        try (TXHandle td = TX.required()) {
            try {
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(certSceneEntity), certSceneDetailIds.toArray(new Long[0]));
                // 删除证书明细
                deleteCertDetailBySceneCount(appId, certDetailPkIds);
            } catch (Exception e) {
                logger.error(e);
                td.markRollback();
            }
        }
    }

    /**
     * Used for detail and scene arrays alike; the list order follows the array.
     */
    private static List<Long> fetchPk(DynamicObject[] certDetailObjs) {
        return Arrays.stream(certDetailObjs).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据现有证书明细得到证书场景明细
     * @param certSceneEntity
     * @param certDetailPkIds
     * @param scene 场景
     * @return
     */
    private static DynamicObject[] queryCertScene(String certSceneEntity, List<Long> certDetailPkIds, String scene) {
        // Restricts to one scene, so a detail shared by several scenes yields only that scene's
        // row.
        QFilter certDetailFilter = new QFilter("certdetail.id", "in", certDetailPkIds);
        QFilter sceneFilter = new QFilter("scene", "=", scene);
        return BusinessDataServiceHelper.load(
                certSceneEntity,
                "id,scene,certdetail",
                new QFilter[]{certDetailFilter, sceneFilter}
        );
    }

    /**
     * 根据sha256判断是否有伪造数据
     * @param appId 应用标识
     * @param formId 形态标识
     * @param pids personId
     * @param groupId groupId
     * @return
     */
    @NotNull
    private static Set<Long> checkForged(String appId, String formId, List<Long> pids, String groupId) {
        // 1. 先查询多少已经插入数据
        // 针对插入新的人员，这边只会查出一部分人员信息，在save的时候要注意save这边数据库的事务会不会导致更新已经处理成功的数据
        DynamicObject[] details = queryCertDetail(appId, formId, pids);
        // Only persons with an existing detail are checked; persons without one are left out of
        // the result and are not an error.
        boolean isForged = false;
        // 已经分配证书的人员id
        Set<Long> hasCertPid = Sets.newHashSetWithExpectedSize(pids.size());
        for (DynamicObject detail : details) {
            long pid = detail.getLong("pid");
            String pidStr = String.valueOf(pid);
            String shaStr = detail.getString("shastr");
            // The signature is recomputed from pid, group and current account; a stored value that
            // is empty or differs ends the loop and fails the whole call, so one bad row blocks
            // every person in the batch.
            String signData = getSignData(groupId, pidStr);
            if (StringUtils.isEmpty(shaStr) || !StringUtils.equals(signData, shaStr)) {
                isForged = true;
                break;
            }
            // 证书未被伪造部分人员id
            hasCertPid.add(pid);
        }
        if (isForged) {
            String errorMessage = MessageFormat.format(
                    ResManager.loadKDString("“{0}”许可校验异常，请联系管理员。",
                            "SWCCertCommonHelper_0",
                            "swc-hsbp-business",
                            new Object[0]),
                    HRCertCommonHelper.getGroupName(groupId));
            throw new KDBizException(errorMessage);
        }
        return hasCertPid;
    }


    /**
     * 根据infoType计算showMessageType
     * @param infoType
     * @return
     */
    private static String calcShowMessageTypeWithInfoType(String infoType) {
        // 默认显示提示
        String showMessageType = "2";
        // Result is 1 only for FORBIDDEN and 2 for everything else, including null, WARNING and
        // EXCEED; e.g. EXCEED gives 2.
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.WARNING.getName())
                || StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.EXCEED.getName())) {
            showMessageType = "2";
        }
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            // 强制阻断
            showMessageType = "1";
        }
        return showMessageType;
    }

    /**
     * 生成证书明细
     * @param appId
     * @param groupId
     * @param pids
     * @return
     */
    private static DynamicObject[] generateCertDetail(String appId, String groupId, List<Long> pids) {
        String certEntity = getCertEntity(appId, true);

        MainEntityType entityType = EntityMetadataCache.getDataEntityType(certEntity);
        List<DynamicObject> rows = Lists.newArrayListWithExpectedSize(pids.size());
        // One id per person from a single batch call; index i pairs pids.get(i) with pkIds[i].
        long[] pkIds = IDService.get().genLongIds(pids.size());
        for (int i = 0; i < pids.size(); i++) {
            Long pid = pids.get(i);
            DynamicObject row = new DynamicObject(entityType);
            // pid is turned into a String before signing; as a Long, MessageFormat in getSignData
            // would format it with grouping separators in locales that use them (1001 as 1,001),
            // and the signature would not match the string form checked later.
            String pidStr = String.valueOf(pid);
            String signData = getSignData(groupId, pidStr);
            row.set("pid", pid);
            row.set("shastr", signData);
            row.set("groupid", groupId);
            row.set("id", pkIds[i]);
            rows.add(row);
        }
        DynamicObject[] dynamicObjects = rows.toArray(new DynamicObject[0]);
        SaveServiceHelper.save(dynamicObjects);
        // Returns a new array holding the same saved row objects.
        return rows.toArray(new DynamicObject[0]);
    }

    /**
     * 获取签字值
     * @param groupId
     * @param pidStr
     * @return
     */
    private static String getSignData(String groupId, String pidStr) {
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        // Salt is pid-group-account, e.g. pid 1001, group g and account a give 1001-g-a; the
        // account part means rows signed under one account fail checkForged under another.
        String salt = MessageFormat.format("{0}-{1}-{2}", pidStr, groupId, accountId);
        return HRBizCertSignHelper.getSignData(pidStr, salt);
    }

    /**
     * 删除证书（由于证书可能同时被多个场景应用，所以提供这个方法，且只提供给内部使用）
     * @param appId
     * @param groupId
     * @param pids
     */
    private static void deleteCertDetail(String appId, String groupId, List<Long> pids) {
        // Deletes every detail for the persons in the group, whatever scene rows still reference
        // them.
        String certEntity = getCertEntity(appId, true);
        QFilter pidFilter = new QFilter("pid", "in", pids);
        QFilter groupFilter = new QFilter("groupid", "=", groupId);
        DeleteServiceHelper.delete(certEntity, new QFilter[]{pidFilter, groupFilter});
    }

    /**
     * 删除证书名下已经不具备任何一个证书场景引用的证书
     * @param appId appId
     * @param certDetailIds 待删除的证书
     */
    private static void deleteCertDetailBySceneCount(String appId, List<Long> certDetailIds) {
        String certSceneEntity = getCertEntity(appId, false);
        String certEntity = getCertEntity(appId, true);
        QFilter certDetailIdFilter = new QFilter("certdetail.id", "in", certDetailIds);
        // Loads the remaining scene rows of any scene for the candidate details; a detail lands in
        // holdDetailIds if at least one row still references it.
        DynamicObject[] sceneDetail = BusinessDataServiceHelper.load(certSceneEntity, "id,certdetail,scene", new QFilter[]{certDetailIdFilter});
        Set<Long> holdDetailIds = Arrays.stream(sceneDetail)
                .map(dy -> dy.getLong("certdetail_id"))
                .collect(Collectors.toSet());
        // Candidates minus referenced ones, e.g. details {1,2,3} with 2 still referenced leave
        // {1,3} to delete; if nothing is left, nothing is deleted.
        Collection needDeleteDetailIds = CollectionUtils.removeAll(certDetailIds, holdDetailIds);
        if (!needDeleteDetailIds.isEmpty()) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(certEntity), needDeleteDetailIds.toArray());
        }
    }

    /**
     * 查询证书明细
     * @param appId appId
     * @param formId 形态
     * @param pids 人员id列表
     * @return
     */
    public static DynamicObject[] queryCertDetail(String appId, String formId, List<Long> pids) {
        // The group comes from app and form, so a person can hold separate details per group; only
        // the caller's group is returned.
        String certEntity = getCertEntity(appId, true);
        String groupId = getGroupId(appId, formId);
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        QFilter pidFilter = new QFilter("pid", "in", pids);
        DynamicObject[] objects = BusinessDataServiceHelper.load(certEntity, "id,pid,shastr,", new QFilter[]{groupFilter, pidFilter});
        return objects;
    }


    /**
     * 通过现有的appid找到业务实体(如果当前实体需要增加，则需要增加)
     * @param appId
     * @param isMainEntity 是否主实体
     * @return 返回正确的实体
     */
    private static String getCertEntity(String appId, boolean isMainEntity) {
        // Left of the pair is the detail entity, right the scene detail entity; an unknown app id
        // throws instead of querying some other entity.
        Pair<String, String> certEntity = appToCertEntityMap.get(appId);
        if (certEntity == null) {
            throw new KDBizException(MessageFormat.format("current appid not found cert entity, appid is {0}", appId));
        }
        return isMainEntity ? certEntity.getLeft() : certEntity.getRight();
    }

    /**
     * With ignore true it returns at once, which is how every call in this class invokes it;
     * otherwise one of the listed classes must be on the current thread's stack, else it throws.
     */
    private static void checkWhiteList(boolean ignore) {
        if (ignore) {
            return;
        }
        List<String> whiteList = Lists.newArrayList(
                // 任务页签操作
                "kd.swc.hsas.formplugin.web.guide.CalPayrollTaskCalList",
                // 取数、核算、关账重新核算
                "kd.swc.hsas.formplugin.web.calpersonlist.CalPersonCalOperateList",
                // 薪酬密码重置
                "kd.swc.hspp.formplugin.web.login.SalaryPwdInitPlugin");
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        Set<String> stackClass = Arrays.stream(stackTrace)
                .map(StackTraceElement::getClassName)
                .collect(Collectors.toSet());
        boolean exist = false;
        for (String white : whiteList) {
            if (stackClass.contains(white)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            throw new KDBizException(ResManager.loadKDString(
                    "HRLicenseManage error: current call is not allowed.",
                    "SWCCertCommonHelper_2",
                    "swc-hsbp-business",
                    new Object[0]));
        }
    }

    /**
     * 异步重新计算许可组对应证书明细的SHA签名
     *
     * @param groupId 许可组ID
     */
    public static void updateCertDetail(String groupId) {
        String certEntity = groupToCertEntityMap.get(groupId);
        if (certEntity == null) {
            // 标识不符合的补充SHA标记过程不执行
            return;
        }

        // Work runs on the shared pool with the caller's request and operation contexts passed
        // along; this method returns before any row is re-signed.
        SWCUnifiedThreadPoolFactory.SERVICE.execute(() -> {
            Map<String, String> checkCountMap = HRCertCommonHelper.verifyCertCount(groupId);
            // A null or FORBIDDEN quota answer stops the task without touching rows.
            if ((null == checkCountMap) || HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(checkCountMap.get("infoType"))) {
                logger.error("updateCertDetail verifyCertCount return FORBIDDEN");
                return;
            }

            // Keyset paging: each batch loads up to 10000 rows with id above the previous batch's
            // highest, ordered by id, until a batch is empty; e.g. a batch ending at id 500 makes
            // the next start above 500.
            Long maxId = 0L;
            while (true) {
                QFilter groupFilter = QFilter.of("groupid=?", groupId);
                QFilter idFilter = new QFilter("id", ">", maxId);
                DynamicObject[] objects = BusinessDataServiceHelper.load(certEntity, "id,pid,shastr,groupid", new QFilter[]{groupFilter, idFilter}, "id", 10000);
                if (objects == null || objects.length == 0) {
                    break;
                }

                // 记录上一批最大值
                maxId = objects[objects.length - 1].getLong("id");

                for (DynamicObject obj : objects) {
                    // Re-signs from the row's own group and pid strings with the current account,
                    // replacing whatever was stored.
                    String signData = getSignData(obj.getString("groupid"), obj.getString("pid"));
                    obj.set("shastr", signData);
                }

                // 更新入库
                SaveServiceHelper.update(objects);
            }
        }, SWCUnifiedTaskTypeEnum.SWC_CERTUPDATETHREADPOOL.getKey(), RequestContext.get(), OperationContext.get());
    }

    /**
     * 清理重复的证书明细
     *
     * @param appId 应用标识
     */
    public static void clearCertDate(String appId) {
        logger.info("clearCertDate...begin");

        String certEntity = getCertEntity(appId, true);
        String certSceneEntity = getCertEntity(appId, false);

        SWCDataServiceHelper certHelper = new SWCDataServiceHelper(certEntity);
        // Loads every detail row of the app's entity, with no filter.
        DynamicObject[] certArr = certHelper.query("id, pid, groupid", null);
        logger.info("clearCertDate...certArr.length={}", certArr.length);
        Map<String, List<DynamicObject>> certMap = new HashMap<>(10000);
        List<Long> waitDelCerts = new ArrayList<>(10);
        for (DynamicObject cert : certArr) {
            // Rows sharing pid and group count as duplicates, e.g. two rows for pid 7 in group g
            // share the key 7|g.
            String ckey = cert.getString("pid") + '|' + cert.getString("groupid");
            List<DynamicObject> certList = certMap.get(ckey);
            if (certList == null) {
                certList = new ArrayList<>(10);
                certMap.put(ckey, certList);
            }
            certList.add(cert);
        }
        for (List<DynamicObject> certs : certMap.values()) {
            if (certs.size() == 1) {
                continue;
            }
            // Index 0 of each group is kept, so the surviving duplicate is the one the query
            // returned first.
            for (int i = 1; i < certs.size(); i++) {
                waitDelCerts.add(certs.get(i).getLong("id"));
            }
        }
        if (waitDelCerts.isEmpty()) {
            logger.info("clearCertDate...no waitDelCerts");
            return;
        }

        // Detail and scene deletions run in a new transaction; commit is reached only if both
        // succeed, and close runs either way.
        TXHandle txHandle = TX.requiresNew();
        try {
            certHelper.delete(waitDelCerts.toArray());
            SWCDataServiceHelper certSceneHelper = new SWCDataServiceHelper(certSceneEntity);
            // Scene rows that reference the removed details are deleted too, so none is left
            // pointing at a deleted detail.
            QFilter detailFilter = new QFilter("certdetail", "in", waitDelCerts);
            certSceneHelper.deleteByFilter(new QFilter[]{detailFilter});
            txHandle.commit();
        } finally {
            txHandle.close();
        }
        logger.info("clearCertDate...end");
    }
}
