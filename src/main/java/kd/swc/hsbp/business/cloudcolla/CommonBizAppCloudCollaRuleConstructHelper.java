/*
 * Builds the execution context for one cross-business collaboration rule group from a parameter
 * map. It loads the rule group record and requires it to be audited and enabled, then copies the
 * map's task, organisation and API data into a CollaRuleExecuteContext. It then adds one
 * CollaActContext per rule entry, holding that entry's policy ids and its trigger entities. Lookup
 * maps for field rules, field-map schemes and triggers are built once before the entry loop, so
 * the loop itself runs no queries. Any exception during construction publishes a message that
 * marks the task-center entry as failed, then rethrows as KDBizException.
 */
package kd.swc.hsbp.business.cloudcolla;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.swc.hsbp.common.vo.CollaActContext;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;
import kd.swc.hsbp.common.vo.CollaTriggerEntity;

import org.apache.commons.collections4.MapUtils;

/**
 * 协作规则执行上下文构造
 */
public class CommonBizAppCloudCollaRuleConstructHelper {
    private static final Log log = LogFactory.getLog(CommonBizAppCloudCollaRuleConstructHelper.class);

    /**
     * The constructor is private, so the only instance is the one created by the holder class
     * below.
     */
    private CommonBizAppCloudCollaRuleConstructHelper() {
    }

    /**
     * The JVM initializes this holder class the first time INSTANCE is read, so the singleton is
     * created lazily and exactly once, with class-initialization locking making that thread-safe.
     */
    private static final class load {
        private static final CommonBizAppCloudCollaRuleConstructHelper INSTANCE = new CommonBizAppCloudCollaRuleConstructHelper();
    }

    /**
     * The helper keeps no per-call state in fields (only the static logger), so the one shared
     * instance can serve concurrent callers.
     */
    public static CommonBizAppCloudCollaRuleConstructHelper getInstance() {
        return load.INSTANCE;
    }

    // 根据参数map构造云业务协作执行上下文，构造失败时反写协作任务管理
    public CollaRuleExecuteContext constructCollaRuleExecuteContext(Map<String, Object> paramMap) {
        // These four values are read before the try block because the catch block needs them to
        // address the failure writeback to the right task-center record and entry.
        Long taskCenterId = (Long) paramMap.get("taskCenterId");
        Long centerEntId = (Long) paramMap.get("centerEntId");
        String taskExecManner = (String) paramMap.get("taskExecManner");
        String taskCenterClass = MapUtils.getString(paramMap, "taskCenterClass");
        // When executeAppSet is absent it defaults to an empty set, and getTriggerPlugins then
        // drops every plugin because no app id matches.
        Set<String> executeAppSet = (Set<String>) MapUtils.getObject(paramMap , "executeAppSet" , Collections.emptySet());
        log.info("[colla]:HSASCloudCollaExecuteHelper.constructHSASCloudCollaExecuteInfo begin. taskCenterId={} centerEntId={}", taskCenterId, centerEntId);
        try {
            Long payRollActGrpId = MapUtils.getLong(paramMap, "payRollActGrpId");
            String payRollActGrpClass = MapUtils.getString(paramMap, "payRollActGrpClass");
            Map<String, List<Map<String, Object>>> apiDataCombos = (Map<String, List<Map<String, Object>>>) paramMap.get("apiResult");
            Map<String, List<Object>> convertedApiDatas = (Map<String, List<Object>>) paramMap.get("convertedApiResult");
            String orgNumber = (String) paramMap.get("orgNumber");
            // orgId is parsed through its string form, so it may arrive as a Long, an Integer or a
            // numeric String. A missing value becomes the text "null", whose parse fails inside
            // the try and takes the failure path.
            Long orgId = Long.valueOf(String.valueOf(paramMap.get("orgId")));
            Boolean isInbound = (Boolean) paramMap.get("isInbound");
            String flowType = (String) paramMap.get("flowType");
            Date effectTime = (Date) paramMap.get("effectTime");
            Map<Long, String> apiIdNumberMap = (Map<Long, String>) paramMap.get("apiIdNumberMap");
            // This returns null when the class name is empty or the id is null or 0, which leads
            // to the "rule does not exist" exception on the next line.
            DynamicObject payRollActGrpDyObj = getPayRollActGrpDyobj(payRollActGrpClass, payRollActGrpId);
            if (payRollActGrpDyObj == null) {
                throw new KDBizException(ResManager.loadKDString("协作规则不存在，请检查薪资核算的协作规则数据。", "CommonBizAppCloudCollaRuleConstructHelper_6", "swc-hsbp-business", new Object[0]));
            }

            // Status "C" means audited and enable "1" means usable. A KDBizException thrown by any
            // of these checks is caught below, so the task center is also marked failed.
            if (!"C".equals(payRollActGrpDyObj.getString("status"))) {
                throw new KDBizException(ResManager.loadKDString("协作规则不是已审核，请检查薪资核算的协作规则数据。", "CommonBizAppCloudCollaRuleConstructHelper_7", "swc-hsbp-business", new Object[0]));
            }
            if (!"1".equals(payRollActGrpDyObj.getString("enable"))) {
                throw new KDBizException(ResManager.loadKDString("协作规则不可用，请检查薪资核算的协作规则数据。", "CommonBizAppCloudCollaRuleConstructHelper_8", "swc-hsbp-business", new Object[0]));
            }

            // Scene and policy values are read once from the group header and then copied into
            // every entry context in the loop.
            long sceneId = payRollActGrpDyObj.getLong("scene.id");
            String sceneNumber = payRollActGrpDyObj.getString("scene.number");
            long policyId = payRollActGrpDyObj.getLong("policy.id");
            String sceneBizAppNumber = payRollActGrpDyObj.getString("scene.bizappid.number");
            // 开始封装协作上下文信息
            CollaRuleExecuteContext collaRuleExecuteInfo = new CollaRuleExecuteContext();
            collaRuleExecuteInfo.setPayRollActGrpId(payRollActGrpId);
            collaRuleExecuteInfo.setOrgNumber(orgNumber);
            collaRuleExecuteInfo.setOrgId(orgId);
            collaRuleExecuteInfo.setInBound(isInbound);
            collaRuleExecuteInfo.setFlowType(flowType);
            collaRuleExecuteInfo.setEffectTime(effectTime);
            collaRuleExecuteInfo.setTaskCenterEntryId((Long) paramMap.get("centerEntId"));
            collaRuleExecuteInfo.setTaskCenterId((Long) paramMap.get("taskCenterId"));
            collaRuleExecuteInfo.setTaskCenterClass(taskCenterClass);
            collaRuleExecuteInfo.setTaskExecManner((String) paramMap.get("taskExecManner"));
            collaRuleExecuteInfo.setPreExeResult((List) paramMap.get("preExeResult"));
            collaRuleExecuteInfo.setMsgEntity((Map) paramMap.get("msgEntity"));
            collaRuleExecuteInfo.setConvertedApiDatas(convertedApiDatas);
            collaRuleExecuteInfo.setOriginalApiDatas(apiDataCombos);
            collaRuleExecuteInfo.setApiIdNumberMap(apiIdNumberMap);
            collaRuleExecuteInfo.setRuleDataSource((Integer)paramMap.get("ruleDataSource"));
            collaRuleExecuteInfo.setVerifyBillData((Map)paramMap.get("verifyBillData"));
            // batchTaskCenterData and recordDetails default to empty maps when absent, while the
            // other optional keys copied above stay null if missing.
            collaRuleExecuteInfo.setBatchTaskCenterData((Map)MapUtils.getObject(paramMap , "batchTaskCenterData" , Collections.emptyMap()));
            collaRuleExecuteInfo.setRecordDetails(MapUtils.getMap(paramMap, "recordDetails", Collections.emptyMap()));
            log.info("[colla] collaRuleExecuteInfo.setRecordDetails = {}" , JSON.toJSON(collaRuleExecuteInfo.getRecordDetails()));
            // 构造payactid的映射map，避免嵌套遍历
            getPayActDyObjMap(payRollActGrpDyObj);
            // 构造字段规则map，避免循环内重复进行转换
            Map<String, DynamicObject> fieldRuleDataMap = getFieldRuleMap(payRollActGrpDyObj);
            // 获取事务协作分录对应字段映射集合
            Map<String, DynamicObject> payRollActFieldMapRel = getPayRollActFieldMapRel(payRollActGrpDyObj);
            // Keys here have the form payrollactId|baseDataId and map to field-map scheme records,
            // for example "101|A".
            collaRuleExecuteInfo.setPayRollActFieldMapRel(payRollActFieldMapRel);
            // 构造所有触发器id与触发器对象的映射，避免循环内重复查询
            Map<Long, DynamicObject> allTriggerObjectMap = getAllTriggerObjectMap(payRollActGrpDyObj);

            DynamicObjectCollection payRollActGrpEntryEntity = payRollActGrpDyObj.getDynamicObjectCollection("entryentity");
            // With no entries, the context is returned carrying only the header data and an empty
            // act-context list.
            if (CollectionUtils.isEmpty(payRollActGrpEntryEntity)) {
                return collaRuleExecuteInfo;
            }
            for (int i = 0; i < payRollActGrpEntryEntity.size(); i++) {
                DynamicObject payRollActGrpEntry = payRollActGrpEntryEntity.get(i);
                // Each act context keeps a back-reference to the parent context and its position i
                // in the entry list, so later steps can find both the owning rule and the entry
                // order.
                CollaActContext collaActContext = new CollaActContext();
                collaActContext.setParentCollaRuleExecuteContext(collaRuleExecuteInfo);
                collaRuleExecuteInfo.getCollaActContext().add(collaActContext);
                collaActContext.setPayRollActGrpEntry(payRollActGrpEntry);
                collaActContext.setIndex(i);

                collaActContext.setRuleId(payRollActGrpEntry.getLong("ruledesign.id"));
                collaActContext.setSceneId(sceneId);
                collaActContext.setPolicyId(policyId);
                collaActContext.setSceneNumber(sceneNumber);
                collaActContext.setSceneAppNumber(sceneBizAppNumber);
                collaActContext.setPayRollActId(payRollActGrpEntry.getLong( "payrollact.id"));
                // The localized name is stored through String.valueOf, so a missing name becomes
                // the text "null".
                collaActContext.setPayRollActName(String.valueOf(payRollActGrpEntry.getLocaleString("payrollact.name")));
                // 封装协作分录中所有字段规则的策略id
                collaActContext.setPolicyIds(assemblyFieldRulePolicysData(payRollActGrpEntry.getDynamicObjectCollection("fieldrulesubentryentity")));
                // Triggers are taken from the payroll act's own entry list, not from the rule
                // group entry. Field rules are matched using the act id together with the trigger
                // id.
                collaActContext.getTriggers().addAll(
                        assemblyTriggerData(fieldRuleDataMap, allTriggerObjectMap,
                                payRollActGrpEntry.getDynamicObject("payrollact"), executeAppSet));

            }
            return collaRuleExecuteInfo;
        } catch (Exception e) {
            // Every failure in construction ends here, including plugin instantiation errors and
            // status checks. The exception is logged, a failure writeback is published, and the
            // exception is rethrown wrapped with its original message.
            log.error(e);
            publishSyncMsg(taskCenterClass, taskCenterId, centerEntId, e.getMessage(), taskExecManner);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * Returns one policy id per field-rule row in row order, with duplicates kept. A null or empty
     * collection returns an empty list.
     */
    private List<Long> assemblyFieldRulePolicysData(DynamicObjectCollection fieldRuleEntry) {
        List<Long> policyIds = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(fieldRuleEntry)) {
            return policyIds;
        }

        return fieldRuleEntry.stream().map(data -> data.getLong("frfieldrule.policy.id")).
                collect(Collectors.toList());
    }


    /**
     * 字段映射是否校验通过
     * @param itemEntityName 实体标识
     * @param fieldMapDyobj 字段映射方案
     * @return 字段映射是否正常
     */
    private boolean validateFieldMap(String itemEntityName, DynamicObject fieldMapDyobj) {
        boolean isQualified = true;
        // An empty object of the entity is created only to read its type metadata, so error
        // messages can show the entity's display name, falling back to its alias when there is
        // none.
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper(itemEntityName);
        DynamicObject entity = swcDataServiceHelper.generateEmptyDynamicObject();
        IDataEntityType dataEntityType = entity.getDataEntityType();
        LocaleString displayName = dataEntityType.getDisplayName();
        String name = null == displayName ? dataEntityType.getAlias() : displayName.getLocaleValue();
        // 字段映射不存在时
        if (null == fieldMapDyobj) {
            isQualified = false;
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 “{0}”，字段映射方案已被删除。", "CommonBizAppCloudCollaRuleConstructHelper_1", "swc-hsbp-business", name)));
        }
        // 未审核时
        if (!SWCStringUtils.equals(fieldMapDyobj.getString("status"), "C")) {
            isQualified = false;
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 “{0}”，字段映射方案{1}数据状态不是已审核。", "CommonBizAppCloudCollaRuleConstructHelper_2", "swc-hsbp-business", name, fieldMapDyobj.getString("name"))));
        }

        // 字段映射被禁用时
        if (!SWCStringUtils.equals(fieldMapDyobj.getString("enable"), "1")) {
            isQualified = false;
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("实体 “{0}”，字段映射方案{1}已被禁用。", "CommonBizAppCloudCollaRuleConstructHelper_3", "swc-hsbp-business", name, fieldMapDyobj.getString("name"))));
        }
        return isQualified;
    }

    /**
     * Produces one CollaTriggerEntity per trigger row of the payroll act whose trigger id was
     * found by getAllTriggerObjectMap. Trigger ids that are not found are skipped, and a trigger
     * listed twice yields two entities.
     */
    private List<CollaTriggerEntity> assemblyTriggerData(Map<String, DynamicObject> fieldRuleDataMap, Map<Long, DynamicObject> allTriggerObjectMap, DynamicObject payRollAct, Set<String> executeAppSet) {
        DynamicObjectCollection triggerCollaDyobjs = payRollAct.getDynamicObjectCollection("entryentity");
        long payRollActId = payRollAct.getLong("id");
        List<CollaTriggerEntity> result = new ArrayList<>(10);
        // 封装协作事务关联的触发器数据
        for (DynamicObject triggerCollaDyobj : triggerCollaDyobjs) {
            // 封装触发器所有数据
            Long triggerCollaId = triggerCollaDyobj.getLong("triggercolla.id");
            DynamicObject triggerObject = allTriggerObjectMap.get(triggerCollaId);
            if (triggerObject == null) {
                continue;
            }
            CollaTriggerEntity triggerEntity = new CollaTriggerEntity();
            result.add(triggerEntity);
            triggerEntity.setTriggerId(triggerCollaId);
            // The "ismustfieldmapping" value is stored as the raw string flag that decides whether
            // a field-map scheme must be looked up for this trigger.
            triggerEntity.setFieldMap(triggerObject.getString("ismustfieldmapping"));  // 是否要查询字段映射方案
            triggerEntity.setObjectName(triggerObject.getString("entityobject.number"));  // 实体对象标识
            DynamicObjectCollection paramEntryEntity = triggerObject.getDynamicObjectCollection("paramentryentity");
            // Field rules are keyed by field key. Only fields with a matching rule that has a
            // non-zero policy appear here, while the field list below holds every parameter field.
            triggerEntity.getFieldRules().putAll(getFieldRulePolicyMap(fieldRuleDataMap, payRollActId, triggerCollaId, paramEntryEntity));
            triggerEntity.getFields().addAll(paramEntryEntity.stream().map(item -> item.getString("fieldkey")).collect(Collectors.toList()));// 填充存在的字段
            DynamicObjectCollection pluginEntryEntity = triggerObject.getDynamicObjectCollection("pluginentryentity");
            triggerEntity.getPlugins().addAll(getTriggerPlugins(pluginEntryEntity, executeAppSet));  // 填充存在的插件
        }
        return result;
    }
    // 封装需执行应用下的自定义插件（AbstractCloudCollaExecutePlugin的实现类）
    private List<AbstractCloudCollaExecutePlugin> getTriggerPlugins(DynamicObjectCollection pluginEntryEntity, Set<String> executeAppSet) {
        List<AbstractCloudCollaExecutePlugin> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(pluginEntryEntity)) {
            return result;
        }
        for (DynamicObject pluginEntry : pluginEntryEntity) {
            String pluginPath = pluginEntry.getString("pluginpath");
            String pluginApp = pluginEntry.getString("pluginapp.id");
            // The plugin's app id, read as a string, must appear in executeAppSet. Plugins
            // registered for other apps are left out of this run.
            if (!executeAppSet.contains(pluginApp)) {
                continue;
            }
            // A new plugin instance is created for each trigger on every call, so plugin instances
            // hold no state across executions.
            AbstractCloudCollaExecutePlugin triggerPluginClass = getTriggerPluginClass(pluginPath);
            result.add(triggerPluginClass);
        }
        return result;
    }

    /**
     * 字段规则策略取值
     * @param fieldRuleDataMap 协作规则字段规则数据
     * @param payRollActId 事务分录父对象pkId
     * @param triggerCollaId 事务协作分录triggerCollaId
     * @param paramEntryEntity 触发器字段数据集合
     * @return 触发器中每个字段对应的字段规则策略id
     */
    private Map<String, Long> getFieldRulePolicyMap(Map<String, DynamicObject> fieldRuleDataMap, long payRollActId, Long triggerCollaId, DynamicObjectCollection paramEntryEntity) {
        // Rebuilds the getFieldRuleMap key for each parameter field. For example, act 101, trigger
        // 7 and field "amount" with a rule whose policy is 55 give "amount" -> 55. A missing rule
        // or a policy id of 0 adds nothing, and a repeated field key keeps the later value.
        Map<String, Long> result = new HashMap<>();
        if (CollectionUtils.isEmpty(paramEntryEntity)) {
            return result;
        }
        for (DynamicObject dynamicObject : paramEntryEntity) {
            String fieldKey = dynamicObject.getString("fieldkey");
            String key = payRollActId + "_" + triggerCollaId + "_" + fieldKey;
            DynamicObject policy = fieldRuleDataMap.get(key);
            if (policy == null) {
                continue;
            }
            long tempPolicyId = policy.getLong("frfieldrule.policy.id");
            if (tempPolicyId == 0) {
                continue;
            }
            result.put(fieldKey, tempPolicyId);
        }
        return result;
    }

    private AbstractCloudCollaExecutePlugin getTriggerPluginClass(String classPath) {
        // An empty class path yields null without any reflection.
        if (SWCStringUtils.isEmpty(classPath)) {
            return null;
        }
        try {
            // The class is loaded by its fully qualified name and created through its public
            // no-argument constructor, then cast to the plugin base type.
            AbstractCloudCollaExecutePlugin cloudCollaExecutePlugin = (AbstractCloudCollaExecutePlugin) Class.forName(classPath).newInstance();

            return cloudCollaExecutePlugin;
        } catch (KDBizException e) {
            log.error(e);
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("导入插件{0}无法实例化：{1}", "CommonBizAppCloudCollaRuleConstructHelper_9", "swc-hsbp-business", classPath, e.getMessage())));
        } catch (Throwable e) {
            log.error(e);
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("导入插件{0}无法实例化：详情请查日志分析", "CommonBizAppCloudCollaRuleConstructHelper_10", "swc-hsbp-business", classPath)));
        }
    }

    private void publishSyncMsg(String taskCenterClass, Long taskCenterId, Long centerEntId, String errorMsg, String taskExecManner) {
        log.info("[colla]:跨业务协作 ---> 开始反写协作任务管理 <---");
        // Builds the failure payload and sends it, with log lines around the writeback marking its
        // start and end.
        publishSyncMsg(assembleMsgData(taskCenterClass, taskCenterId, centerEntId, errorMsg, taskExecManner));
        log.info("[colla]:跨业务协作 ---> 结束反写协作任务管理 <---");
    }

    /**
     * The payload carries tag "writebacktaskcenter", the task-center entity name, and field-path
     * to value pairs. These set the entry's status to "E" and record the error text, the current
     * time, the current user and the execution manner.
     */
    private Map<String, Object> assembleMsgData(String taskCenterClass, Long taskCenterId, Long centerEntId, String errorMsg, String taskExecManner) {

        Map<String, Object> messageData = new HashMap<>(16);
        messageData.put("tag", "writebacktaskcenter");
        messageData.put("entity", taskCenterClass);

        Map<String, Object> collaData = new HashMap<>(16);
        collaData.put("id", taskCenterId);
        collaData.put("entryentity.id", centerEntId);
        collaData.put("entryentity.taskexecutestatusent", "E");
        // String.join with a single element returns that element unchanged, and a null exception
        // message is written as the text "null".
        collaData.put("entryentity.executefailmsgent", String.join(System.lineSeparator(), errorMsg));
        collaData.put("entryentity.taskexecutetime", new Date());
        collaData.put("entryentity.taskexecuser", RequestContext.get().getCurrUserId());
        collaData.put("entryentity.taskexecmanner", taskExecManner);
        messageData.put("data", collaData);

        return messageData;
    }

    private void publishSyncMsg(Map<String, Object> messageData) {
        // A publisher is opened on the "swc" region's "hpdi_opsync_queue" for each message. The
        // finally block closes it even when publish throws.
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("swc", "hpdi_opsync_queue");
        try {
            publisher.publish(messageData);
        } finally {
            publisher.close();
        }

    }


    /**
     * Flattens every field-rule sub-entry of every act entry into one map keyed
     * payrollactId_triggerId_fieldKey. A later row with the same key replaces an earlier one, and
     * no entries gives an empty map.
     */
    private Map<String, DynamicObject> getFieldRuleMap(DynamicObject payActGrpDyObj) {
        Map<String, DynamicObject> fieldRuleMap = new HashMap<>(16);
        DynamicObjectCollection payActEntities = payActGrpDyObj.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(payActEntities)) {
            return fieldRuleMap;
        }
        String key = null;
        for (DynamicObject act : payActEntities) {
            act.get("fieldrulesubentryentity");
            DynamicObjectCollection fieldRuleEntits = act.getDynamicObjectCollection("fieldrulesubentryentity");
            if (CollectionUtils.isEmpty(fieldRuleEntits)) {
                continue;
            }
            for (DynamicObject rule : fieldRuleEntits) {
                key = rule.getLong("frpayrollact.id") + "_" + rule.getLong("frtriggercolla.id") + "_" + rule.getString("frfieldkey");
                fieldRuleMap.put(key, rule);
            }
        }
        return fieldRuleMap;
    }

    /**
     * Maps each entry's payroll act id to its entry row. When an act appears twice, the later row
     * wins.
     */
    private Map<Long, DynamicObject> getPayActDyObjMap(DynamicObject payActGrpDyObj) {
        Map<Long, DynamicObject> payActDyObjMap = new HashMap<>(16);
        DynamicObjectCollection payActGrpEntits = payActGrpDyObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject actGrp : payActGrpEntits) {
            payActDyObjMap.put(actGrp.getLong("payrollact.id"), actGrp);
        }
        return payActDyObjMap;
    }


    /**
     * Works in three steps: it collects actId|baseDataId -> fieldMapId pairs and the set of scheme
     * ids, loads all schemes in one IN query, then resolves each pair to its scheme record. For
     * example, act 101 with scheme 9 covering base data "A" and "B" gives "101|A" and "101|B",
     * both mapping to record 9.
     */
    private Map<String, DynamicObject> getPayRollActFieldMapRel(DynamicObject payActGrpDyobj) {
        Map<String, DynamicObject> payRollActFieldMapRel = new HashMap<>(16);
        Map<String, Long> payRollActFieldMapIdRel = new HashMap<>(16);
        Set<Long> fieldMapIds = new HashSet<>(16);
        DynamicObjectCollection entryentities = payActGrpDyobj.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryentities)) {
            return payRollActFieldMapRel;
        }
        for (DynamicObject entryentity : entryentities) {
            DynamicObjectCollection subentryentitys = entryentity.getDynamicObjectCollection("subentryentity");
            if (CollectionUtils.isEmpty(subentryentitys)) {
                continue;
            }
            // 一个协作分录下多个字段映射方案
            for (DynamicObject subentryentity : subentryentitys) {
                long fieldMapId = subentryentity.getLong("fieldmap.id");
                // Sub-rows without a scheme (id 0), without mapped objects, or with an empty
                // base-data id contribute nothing. A key repeated across sub-rows keeps the last
                // scheme id.
                if (fieldMapId == 0) {
                    continue;
                }
                DynamicObjectCollection fieldMapObjs = subentryentity.getDynamicObjectCollection("actgfieldmapobj");
                if (CollectionUtils.isEmpty(fieldMapObjs)) {
                    continue;
                }
                for (DynamicObject fieldMapObj : fieldMapObjs) {
                    String baseDataId = fieldMapObj.getString("fbasedataid_id");
                    if (StringUtils.isEmpty(baseDataId)) {
                        continue;
                    }
                    // 事务协作分录中用到的所有字段映射id存进去
                    payRollActFieldMapIdRel.put(String.join("|", entryentity.getString("payrollact.id"), baseDataId), fieldMapId);
                    fieldMapIds.add(fieldMapId);
                }

            }

        }
        Map<Long, DynamicObject> fieldMapRel = new HashMap<>(16);
        if (!fieldMapIds.isEmpty()) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_fieldmap");
            // Only the listed scheme fields are loaded. The query runs only when at least one
            // scheme id was collected.
            DynamicObject[] fieldMapDyobjs = serviceHelper.query("enable,name,number,status,apideploy.type,entityobject,targetobjectfield,subscibeapifield,subscibeobject", new QFilter[]{new QFilter("id", "in", fieldMapIds)});
            for (DynamicObject fieldMapDyobj : fieldMapDyobjs) {
                fieldMapRel.put(fieldMapDyobj.getLong("id"), fieldMapDyobj);
            }
        }
        // The relation is filled only when both pairs and loaded schemes exist. Otherwise an empty
        // map is returned.
        if (!payRollActFieldMapIdRel.isEmpty() && !fieldMapRel.isEmpty()) {
            payRollActFieldMapIdRel.forEach((payRollActId, fieldMapId) -> {
                payRollActFieldMapRel.put(payRollActId, fieldMapRel.get(fieldMapId));
            });
        }

        return payRollActFieldMapRel;

    }

    /**
     * Collects trigger ids from every act's trigger rows, with duplicates allowed, then loads them
     * by primary key in one query and indexes the results by id. Ids the query does not return are
     * simply absent and are skipped later.
     */
    private Map<Long, DynamicObject> getAllTriggerObjectMap(DynamicObject payActGrpDyobj) {
        DynamicObjectCollection entryentities = payActGrpDyobj.getDynamicObjectCollection("entryentity");
        List<Long> triggerCollaIds = new ArrayList<>(10);
        Map<Long, DynamicObject> result = new HashMap<>(16);
        // 收集协作规则用到的全部触发器id
        for (DynamicObject entryentity : entryentities) {
            DynamicObject payRollActDyobj = entryentity.getDynamicObject("payrollact");
            DynamicObjectCollection triggerCollaDyobjs = payRollActDyobj.getDynamicObjectCollection("entryentity");
            for (DynamicObject triggerCollaDyobj : triggerCollaDyobjs) {
                Long triggerCollaId = triggerCollaDyobj.getLong("triggercolla.id");
                triggerCollaIds.add(triggerCollaId);
            }
        }
        if (CollectionUtils.isEmpty(triggerCollaIds)) {
            return result;
        }
        SWCDataServiceHelper triggerCollaOrm = new SWCDataServiceHelper("hsbs_triggercolla");
        DynamicObject[] triggers = triggerCollaOrm.query((Object[]) triggerCollaIds.toArray(new Long[0]));
        for (DynamicObject trigger : triggers) {
            result.put(trigger.getLong("id"), trigger);
        }
        return result;
    }

    private DynamicObject getPayRollActGrpDyobj(String payRollActGrpClass, Long payActGrpId) {
        // A null or empty entity name or a zero or null id returns null instead of querying.
        // Otherwise a single record is loaded using the property list that SWCHisBaseDataHelper
        // provides for that entity.
        if (SWCStringUtils.isEmpty(payRollActGrpClass) || payActGrpId == null || payActGrpId.longValue() == 0) {
            return null;
        }
        return new SWCDataServiceHelper(payRollActGrpClass).queryOne(SWCHisBaseDataHelper.getSelectProperties(payRollActGrpClass), payActGrpId);
    }

}
