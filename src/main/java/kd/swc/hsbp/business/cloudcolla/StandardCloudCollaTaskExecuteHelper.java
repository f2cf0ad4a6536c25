/*
 * Runs one cross-business collaboration task described by a CollaRuleExecuteContext. It calls a
 * remote rule-engine service once, then builds target DynamicObjects for each action in one of
 * three ways: mapping API rows through an audited field-map scheme, taking verify-bill data, or
 * applying rule-engine results to fields. Trigger plugins then post-process the assembled data and
 * run their execute step inside a requires-new transaction that rolls back when any plugin reports
 * an error. After a commit they get an afterCommit callback. Error and warning lists read from the
 * context are appended to throughout, and whether errorMsgs is empty decides the outcome. That
 * outcome is published as a write-back message on a queue and returned as a success/msg map.
 */
package kd.swc.hsbp.business.cloudcolla;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.enums.CollaRuleErrorCodeEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.swc.hsbp.common.vo.CollaActContext;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;
import kd.swc.hsbp.common.vo.CollaTriggerEntity;

import org.apache.commons.collections4.MapUtils;

public class StandardCloudCollaTaskExecuteHelper {
    private static final Log log = LogFactory.getLog(StandardCloudCollaTaskExecuteHelper.class);

    /**
     * Context for this single run: supplies the actions, API data, rule data source and
     * task-center identifiers, and receives the error code used when the write-back status is
     * chosen.
     */
    private CollaRuleExecuteContext executeInfo;

    /**
     * 错误消息持有者
     */
    private List<String> errorMsgs;

    /**
     * 警告消息持有者
     */
    private List<String> warnMsgs;

    /**
     * executeInfo must not be null here, because its message-list getters are called before any
     * null check runs.
     */
    public StandardCloudCollaTaskExecuteHelper(CollaRuleExecuteContext executeInfo) {
        this.executeInfo = executeInfo;
        errorMsgs = executeInfo.getErrorMsgs();
        warnMsgs = executeInfo.getWarnMsgs();
    }

    /**
     * 执行跨业务协作任务
     *
     * @return 执行结果
     */
    public Map<String, Object> executeCloudCollaTask() {
        // Holds "success" and, when there are errors, "msg" with every error joined by the
        // platform line separator.
        Map<String, Object> result = new HashMap<>(4);
        // Without a context or action-group id nothing runs: an error is recorded and a write-back
        // message is sent, so the method returns success FALSE.
        if (null == executeInfo || null == executeInfo.getPayRollActGrpId()) {
            errorMsgs.add(ResManager.loadKDString("协作规则不存在, 无法执行跨业务协作。", "StandardCloudCollaTaskExecuteHelper_1", "swc-hsbp-business"));
            publishSyncMsg();
        } else {
            CollaActContext payRollAct = null;
            // Warning count at the start of the current action, so a failure prefixes only the
            // warnings that action added.
            int lastSize = warnMsgs.size();
            // Shared data handed to every plugin. The current action and trigger ids are set and
            // cleared as the loops move on.
            Map<String, Object> commonDatas = new HashMap<>();
            try {
                log.info("[colla]: executeCloudCollaTask begin,payRollActGrpId = {}", executeInfo.getPayRollActGrpId());

                List<CollaActContext> collaActContexts = executeInfo.getCollaActContext();

                commonDatas.put("orgId", executeInfo.getOrgId());
                commonDatas.put("orgNumber", executeInfo.getOrgNumber());

                commonDatas.put("isInbound", executeInfo.getInBound());
                commonDatas.put("flowType", executeInfo.getFlowType());
                commonDatas.put("effectTime", executeInfo.getEffectTime());
                commonDatas.put("executeInfo", executeInfo);
                commonDatas.put("executeInfoMap", executeInfo.toMap());

                // The engine is called once for all actions. It returns null when the rule data
                // source is not 0, which fails the precondition check below whenever that check is
                // enabled.
                Map<String, List<Map<String, Object>>> ruleEngineResult = callRuleEngine(executeInfo);

                for (int i = 0; i < collaActContexts.size(); i++) {
                    log.info("[colla]: run {} action,payRollActGrpId = {}", i, executeInfo.getPayRollActGrpId());
                    payRollAct = collaActContexts.get(i);
                    lastSize = warnMsgs.size();

                    // Same "policyId_ruleId" form as the keys built in convertRuleResponseMap,
                    // e.g. policy 10 and rule 20 give "10_20".
                    String key = payRollAct.getPolicyId() + "_" + payRollAct.getRuleId();
                    Long ruleId = payRollAct.getRuleId();

                    commonDatas.put("currentPayRollActId", payRollAct.getPayRollActId());
                    // Only applies when precondition checking is on. It fails if there is no
                    // engine result at all, or if a non-null, non-zero rule id has no matching
                    // key. A null or 0 rule id always passes. On failure the remaining actions are
                    // not assembled and nothing is saved, yet the returned map carries success
                    // TRUE along with the error text.
                    if (executeInfo.isValidPreCondition() && (ruleEngineResult == null
                            || (!ruleEngineResult.containsKey(key) && ruleId != null && ruleId != 0L))) {
                        // 不满足执行条件，则不需要执行了
                        String msg = ResManager.loadKDString("执行前提条件不满足。", "StandardCloudCollaTaskExecuteHelper_0", "swc-hsbp-business");
                        errorMsgs.add(addMsgPrefix(payRollAct.getPayRollActName(), msg));
                        executeInfo.setErrorCode(CollaRuleErrorCodeEnum.CONDITION_ERROR);
                        publishSyncMsg();
                        result.put("success", Boolean.TRUE);
                        result.put("msg", errorMsgs.stream().collect(Collectors.joining(System.lineSeparator())));
                        return result;
                    }
                    // 接收结果
                    payRollAct.setRuleEngineResult(ruleEngineResult);
                    // Builds this action's data and runs its afterAssembleData plugins. Errors
                    // those plugins report do not stop the loop, but they block the later save.
                    assembleDyobjs(payRollAct, commonDatas);
                }

                // 遍历完最后置空
                commonDatas.put("currentPayRollActId", null);

                // Saves only if no error has been collected so far, and always publishes the
                // write-back message.
                beginTransactionSave(executeInfo.getCollaRuleExeResultDatas(), commonDatas);
            } catch (Exception e) {
                // Catches failures from the rule-engine call, assembly or validation. Validation
                // failures include the KDBizException thrown for a deleted, unaudited or disabled
                // field-map scheme.
                log.info("[colla] executeCloudCollaTask error", e);
                // A non-null payRollAct means the failure came once the loop had started. The
                // message is then prefixed with the action name being processed, or with the last
                // action's name after the loop.
                if (payRollAct != null) {
                    errorMsgs.add(addMsgPrefix(payRollAct.getPayRollActName(), e.getMessage()));
                    // 补充警告消息前缀
                    batchAddWarnPrefix(payRollAct.getPayRollActName(), lastSize);
                } else {
                    errorMsgs.add(e.getMessage());
                }
                // DEFAULT_ERROR makes the write-back status "E" rather than the "G" used for a
                // failed precondition.
                executeInfo.setErrorCode(CollaRuleErrorCodeEnum.DEFAULT_ERROR);
                publishSyncMsg();
            }
        }
        // Success is TRUE exactly when errorMsgs stayed empty through assembly, plugins and
        // saving.
        result.put("success", Boolean.TRUE);
        if (!errorMsgs.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("msg", errorMsgs.stream().collect(Collectors.joining(System.lineSeparator())));
        }
        return result;
    }

    /**
     * 补充警告消息的前缀
     */
    private void batchAddWarnPrefix(String payRollActName, int lastSize) {
        // Rewrites in place the warnings added since lastSize. For example, lastSize 2 and size 4
        // turn entries 2 and 3 into "[name]msg". Nothing changes when no warning was added.
        int size = warnMsgs.size();
        if (lastSize >= size) {
            return;
        }

        for (int i = lastSize; i < size; i++) {
            String newValue =
                    ResManager.loadKDString("[{0}]{1}", "StandardCloudCollaTaskExecuteHelper_2", "swc-hsbp-business",
                            payRollActName, warnMsgs.get(i));
            warnMsgs.set(i, newValue);
        }
    }

    /**
     * Works in two passes. First every trigger's data is built, then every trigger's
     * afterAssembleData plugins run, so each plugin sees the complete field-map and field-rule
     * results of the whole action.
     */
    private void assembleDyobjs(CollaActContext payRollAct, Map<String, Object> commonDatas) {
        CollaRuleExecuteContext collaRuleContext = payRollAct.getParentCollaRuleExecuteContext();
        Map<String, List<Map<String, Object>>> originalApiDatas = collaRuleContext.getOriginalApiDatas();

        List<CollaTriggerEntity> triggers = payRollAct.getTriggers();

        CollaRuleExecuteContext parentCollaRuleExecuteContext = payRollAct.getParentCollaRuleExecuteContext();

        Map<String, DynamicObject> payRollActFieldMapRel = parentCollaRuleExecuteContext.getPayRollActFieldMapRel();

        // 执行字段映射和规则映射，获得实体数据
        for (CollaTriggerEntity trigger : triggers) {

            String objectName = trigger.getObjectName();

            // "1" selects field mapping. The scheme is looked up under "actionId|objectName", and
            // a missing entry reaches validateFieldMap as null, which throws.
            if ("1".equals(trigger.getFieldMap())) {
                List<DynamicObject> fieldMapResult = executeFieldMap(originalApiDatas, objectName,
                        payRollActFieldMapRel.get(payRollAct.getPayRollActId() + "|" + objectName));
                log.info("[colla]:assembleDyobjs get field map data success, objectName = {}", objectName);
                payRollAct.getFieldMapResultData().put(objectName, fieldMapResult);
            } else {
                log.info("[colla]:assembleDyobjs get field rule data success, objectName = {}", objectName);
                List<DynamicObject> datas = new ArrayList<>(10);
                // Rule data source 1 takes ready-made rows from the verify bill. Any other source
                // converts the engine results stored on the action.
                if (executeInfo.getRuleDataSource() == 1) {
                    datas = executeFromVerifyBill(objectName);
                } else {
                    datas = executeFieldRule(trigger, payRollAct.getRuleEngineResult(), payRollAct.getRuleEngineCustomizedResult());
                }
                payRollAct.getFieldRuleResultData().put(objectName, datas);
            }

        }

        // 遍历执行组件后置数据组装插件
        int lastSize = warnMsgs.size();
        // The collected execute-result datas are passed alongside the per-action results, so
        // plugins can read or fill data shared by all actions.
        for (CollaTriggerEntity trigger : triggers) {
            List<AbstractCloudCollaExecutePlugin> plugins = trigger.getPlugins();
            String objectName = trigger.getObjectName();
            commonDatas.put("currentTriggerId", trigger.getTriggerId());
            for (AbstractCloudCollaExecutePlugin plugin : plugins) {
                List<String> executeMsg =
                        plugin.afterAssembleData(payRollAct.getFieldMapResultData(), payRollAct.getFieldRuleResultData(),
                                executeInfo.getCollaRuleExeResultDatas(), commonDatas,
                                formatRuleEngineMap(payRollAct.getRuleEngineResult()), objectName);
                // Any message a plugin returns is treated as an error. Prefixed with the action
                // name, it later prevents the transactional save.
                if (!CollectionUtils.isEmpty(executeMsg)) {
                    errorMsgs.addAll(batchAddMsgPrefix(payRollAct.getPayRollActName(), executeMsg));
                }
            }
        }
        // 清空当前触发器
        commonDatas.put("currentTriggerId", null);

        // 补充警告消息前缀
        batchAddWarnPrefix(payRollAct.getPayRollActName(), lastSize);
    }

    /**
     * 执行来自核实单据数据 ruleDataSource=1
     *
     * @param objectName
     * @return
     */
    private List<DynamicObject> executeFromVerifyBill(String objectName) {
        // Returns the list stored under objectName, or an empty list when the map or the key is
        // missing. An empty map is only logged, not treated as an error.
        Map<String, Object> verifyBillData = executeInfo.getVerifyBillData();
        if (CollectionUtils.isEmpty(verifyBillData)) {
            log.info("[colla] verifyBillData is null, objectName = {} ,payRollActGrpId ={}", objectName, executeInfo.getPayRollActGrpId());
        }
        return (List<DynamicObject>) MapUtils.getObject(verifyBillData, objectName, Collections.emptyList());
    }

    /**
     * Formats "[action]message" through the same resource key used for warning prefixes.
     */
    private String addMsgPrefix(String actionName, String msg) {
        return ResManager.loadKDString("[{0}]{1}", "StandardCloudCollaTaskExecuteHelper_2", "swc-hsbp-business", actionName,
                msg);
    }

    /**
     * A null or empty input gives an empty list. Otherwise each message gets the "[action]"
     * prefix, in the original order.
     */
    private List<String> batchAddMsgPrefix(String actionName, List<String> msgs) {
        List<String> result = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(msgs)) {
            return result;
        }
        for (String msg : msgs) {
            result.add(ResManager.loadKDString("[{0}]{1}", "StandardCloudCollaTaskExecuteHelper_2", "swc-hsbp-business",
                    actionName, msg));
        }
        return result;
    }

    /**
     * 组装目标字段与API字段的映射关系
     *
     * @param fieldMap    映射关系
     * @param entryentity 字段映射方案分录
     * @param isCustomAPI 是否自定义API
     */
    private void assembleFieldMap(Map<String, String> fieldMap, DynamicObject entryentity, boolean isCustomAPI) {

        // Version and status fields are mapped to themselves first, so API rows carrying those
        // keys copy straight across. Configured entries are put afterwards and can override them.
        DynamicObjectCollection subEntryentities = entryentity.getDynamicObjectCollection("fieldmapdetail");

        fieldMap.put("bsed", "bsed");
        fieldMap.put("bsled", "bsled");
        fieldMap.put("boid", "boid");
        fieldMap.put("iscurrentversion", "iscurrentversion");
        fieldMap.put("datastatus", "datastatus");
        fieldMap.put("ismodify", "ismodify");
        fieldMap.put("sourcevid", "sourcevid");
        fieldMap.put("firstbsed", "firstbsed");
        fieldMap.put("changebsed", "changebsed");
        fieldMap.put("bred", "bred");
        fieldMap.put("brled", "brled");
        fieldMap.put("brfd", "brfd");
        for (DynamicObject subEntryentity : subEntryentities) {
            String key = subEntryentity.getString("targetobjectfield");

            String value = subEntryentity.getString("subscibeapifield");

            // For a non-custom API the source key is qualified by object, e.g. object "emp" and
            // field "name" give "emp.name". A custom API uses the bare field name.
            if (!isCustomAPI) {
                value = subEntryentity.getString("subscibeobject") + '.' + subEntryentity.getString("subscibeapifield");
            }

            // When two entries target the same field, the later one wins.
            fieldMap.put(key, value);
        }

    }

    /**
     * 根据API提数结果，字段映射结果
     *
     * @param apiDatas       API提数结果据
     * @param entityObjectId 实体对象标识
     * @return
     */
    private List<DynamicObject> executeFieldMap(Map<String, List<Map<String, Object>>> apiDatas, String entityObjectId,
                                                DynamicObject fieldMapDyobj) {
        // An empty list is returned when there is no API data, no matching entry, no API number,
        // or no rows for that API.
        List<DynamicObject> result = new ArrayList<>(10);
        if (apiDatas == null || apiDatas.isEmpty()) {
            log.info("[colla]: the api data of [{}] is null.map data fail.", entityObjectId);
            return result;
        }

        // validateFieldMap throws for a bad scheme instead of returning false, so the early return
        // here is never taken with a failing scheme.
        if (!validateFieldMap(entityObjectId, fieldMapDyobj)) {
            return result;
        }

        Map<String, String> fieldMap = new HashMap<>(16);

        DynamicObjectCollection entryentities = fieldMapDyobj.getDynamicObjectCollection("entryentity");

        String apiNumber = null;
        // Only the first entry whose entity object matches is used; later matching entries are
        // ignored.
        for (DynamicObject entryentity : entryentities) {
            if (SWCStringUtils.equals(entryentity.getString("entityobject.id"), entityObjectId)) {

                // API deploy type "2" marks a custom API, whose field names are not
                // object-qualified.
                assembleFieldMap(fieldMap, entryentity, "2".equals(entryentity.getString("apideploy.type")));
                apiNumber = entryentity.getString("apideploy.number");
                break;
            }
        }

        if (SWCStringUtils.isEmpty(apiNumber)) {
            return result;
        }

        // API rows are grouped by API number, and only the rows of the mapped API are read.
        List<Map<String, Object>> singleApiDatas = apiDatas.get(apiNumber);

        if (CollectionUtils.isEmpty(singleApiDatas)) {
            return result;
        }

        // 目标对象ORM帮助类
        SWCDataServiceHelper targetOrm = new SWCDataServiceHelper(entityObjectId);
        // Each API row yields one new target object.
        for (Map<String, Object> apiData : singleApiDatas) {

            DynamicObject targetObject = targetOrm.generateEmptyDynamicObject();

            DynamicObjectType dyobjType = targetObject.getDynamicObjectType();

            // Defaults go in before mapping, so mapped values overwrite them while unmapped fields
            // keep them.
            setComboDefValue(targetObject, dyobjType);

            log.info("[colla]: start map data. entityObjectId = {}", entityObjectId);

            DataEntityPropertyCollection properties = targetObject.getDataEntityType().getProperties();
            // 字段映射
            for (Map.Entry<String, String> fieldMapEntry : fieldMap.entrySet()) {

                // 目标对象外部字段
                String fieldKey = fieldMapEntry.getKey();

                Object fieldVal = apiData.get(fieldMapEntry.getValue());

                // Null values and keys missing on the target entity are skipped, leaving the
                // default in place.
                if (null != fieldVal && properties.containsKey(fieldKey)) {
                    DynamicProperty dynamicProp = dyobjType.getProperty(fieldKey);
                    // A basedata field gets an empty object of the referenced entity with only its
                    // id set, e.g. value 123 becomes a reference to id 123 without loading that
                    // record.
                    if (dynamicProp instanceof BasedataProp) {
                        String basedataEntityId = ((BasedataProp) dynamicProp).getBaseEntityId();
                        // 基础资料ORM帮助类
                        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(basedataEntityId);
                        DynamicObject emptyDyobj = serviceHelper.generateEmptyDynamicObject();
                        emptyDyobj.set("id", fieldVal);

                        targetObject.set(fieldKey, emptyDyobj);
                        continue;
                    }
                    targetObject.set(fieldKey, fieldVal);
                }
            }

            result.add(targetObject);
        }

        return result;
    }

    /**
     * 设置下拉字段默认值
     *
     * @param dyobj     数据
     * @param dyobjType 数据类型
     */
    private void setComboDefValue(DynamicObject dyobj, DynamicObjectType dyobjType) {
        // 开头默认设置内置字段
        Map<String, IDataEntityProperty> fields = ((MainEntityType) dyobjType).getAllFields();
        // One timestamp is shared by the creation-date and modification-date fields. The cast
        // above requires the type to be a MainEntityType, or a ClassCastException follows.
        Date date = new Date();
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : fields.entrySet()) {
            IDataEntityProperty entityProp = fieldEntry.getValue();
            // 下拉字段默认
            if (entityProp instanceof ComboProp) {
                // Combo fields get their configured default value, which may itself be null.
                Object defVal = ((ComboProp) entityProp).getDefValue();
                dyobj.set(fieldEntry.getKey(), defVal);

            } else if (entityProp instanceof CreateDateProp || entityProp instanceof ModifyDateProp) {
                // 创建日期，修改默认设置当前日期
                dyobj.set(fieldEntry.getKey(), date);
            }
        }
    }

    /**
     * 校验模板和字段映射配置项
     *
     * @param entityNumber
     * @param fieldMapDyobj
     * @return
     */
    private boolean validateFieldMap(String entityNumber, DynamicObject fieldMapDyobj) {
        // An empty object is built only to read the entity's display name, or its alias when there
        // is none, for the messages below.
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper(entityNumber);
        DynamicObject entity = swcDataServiceHelper.generateEmptyDynamicObject();
        IDataEntityType dataEntityType = entity.getDataEntityType();
        LocaleString displayName = dataEntityType.getDisplayName();

        String name = displayName == null ? dataEntityType.getAlias() : displayName.getLocaleValue();

        // Each check throws KDBizException, in this order: scheme missing, status not "C", enable
        // not "1". The method therefore never returns false.
        if (null == fieldMapDyobj) {
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString(
                    "实体 “{0}”，字段映射方案已被删除。", "HSASCloudCollaRuleConstructHelper_1", "swc-hsas-business",
                    new Object[]{name})), new Object[0]);
        }

        if (!SWCStringUtils.equals(fieldMapDyobj.getString("status"), "C")) {
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString(
                    "实体 “{0}”，字段映射方案“{1}”数据状态不是已审核。",
                    "HSASCloudCollaRuleConstructHelper_2", "swc-hsas-business", new Object[]{name, fieldMapDyobj.getString("name")})),
                    new Object[0]);
        }

        if (!SWCStringUtils.equals(fieldMapDyobj.getString("enable"), "1")) {
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString(
                    "实体 “{0}”，字段映射方案“{1}”已被禁用。",
                    "HSASCloudCollaRuleConstructHelper_3", "swc-hsas-business", new Object[]{name, fieldMapDyobj.getString("name")})),
                    new Object[0]);
        }
        return true;
    }

    /**
     * 调用规则引擎
     *
     * @param executeInfo 协作规则执行上下文
     */
    @Deprecated
    private Map<String, List<Map<String, Object>>> callRuleEngine(CollaRuleExecuteContext executeInfo)
            throws Exception {
        // Only rule data source 0 calls the engine. Any other source returns null, and callers
        // such as executeFieldRule are then not given engine results.
        if (executeInfo.getRuleDataSource() != 0) {
            return null;
        }
        // With no actions the empty map has no "200" response code, so the conversion throws an
        // Exception whose message is "null".
        Map<String, Object> resultMap = callRuleEngineOriginal(executeInfo);
        return convertRuleResponseMap(resultMap);
    }

    /**
     * 调用规则引擎，返回原始结果
     *
     * @param executeInfo
     * @return
     */
    public Map<String, Object> callRuleEngineOriginal(CollaRuleExecuteContext executeInfo) {
        // All actions share one engine call. The scene and application are taken from the first
        // action only.
        List<CollaActContext> collaActContext = executeInfo.getCollaActContext();
        if (CollectionUtils.isEmpty(collaActContext)) {
            return Collections.emptyMap();
        }
        CollaActContext actContext = collaActContext.get(0);

        // 调用规则引擎
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("tenantId", "");
        requestMap.put("cloudId", "/U+QDTL900//");
        // A blank scene app number falls back to "hsas".
        requestMap.put("bizApp", SWCStringUtils.isNotEmpty(actContext.getSceneAppNumber()) ?
                actContext.getSceneAppNumber() : "hsas");
        requestMap.put("sceneNumber", actContext.getSceneNumber());
        requestMap.put("buNumber", executeInfo.getOrgNumber());
        requestMap.put("inputParams", getRuleEngineInputParams(executeInfo));
        // Asks the engine to evaluate the policies of every action in one request.
        requestMap.put("executePolicyIds", getPolicyIds(executeInfo));
        // Calls the rule service by application, service and method name. The reply is cast to a
        // map without checking.
        return (Map<String, Object>) SWCMServiceUtils.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngineForOriginal", new Object[]{requestMap});
    }

    private List<Long> getPolicyIds(CollaRuleExecuteContext executeInfo) {
        List<Long> result = new ArrayList<>(10);
        List<CollaActContext> collaActContext = executeInfo.getCollaActContext();
        if (CollectionUtils.isEmpty(collaActContext)) {
            return result;
        }
        // Each action adds its own policy list and then its main policy id. Duplicates are kept,
        // e.g. actions with [1,2]+3 and [4]+3 give [1,2,3,4,3].
        collaActContext.stream().forEach(item -> {
            result.addAll(item.getPolicyIds());
            result.add(item.getPolicyId());
        });
        return result;
    }

    /**
     * 获取规则引擎入参
     *
     * @param collaRuleContext
     * @return
     */
    private Map<String, Object> getRuleEngineInputParams(CollaRuleExecuteContext collaRuleContext) {
        // Builds a flat parameter map: one representative record per dataset, then message-entity
        // values for keys still absent.
        Map<String, Object> result = new HashMap<>(16);
        Map<String, List<Object>> convertedApiDatas = collaRuleContext.getConvertedApiDatas();
        if (CollectionUtils.isEmpty(convertedApiDatas)) {
            return result;
        }
        // A Map record is flattened with dots turned into underscores, e.g. "emp.name" becomes
        // "emp_name". A DynamicObject is stored under its entity name, and anything else,
        // including null, under the dataset key. When two datasets produce the same key, the last
        // one written wins.
        convertedApiDatas.forEach((key, dataList) -> {
            Object tempResult = pickRuleEngineDataFromList(dataList);
            if (tempResult instanceof Map) {
                ((Map<String, Object>) tempResult).forEach((resultKey, resultValue) -> {
                    result.put(resultKey.replaceAll("\\.", "_"), resultValue);
                });
            } else if (tempResult instanceof DynamicObject) {
                result.put(((DynamicObject) tempResult).getDataEntityType().getName(), tempResult);
            } else {
                result.put(key, tempResult);
            }
        });

        // putIfAbsent lets values from API data take precedence over message-entity values with
        // the same key.
        Map<String, Object> msgEntity = collaRuleContext.getMsgEntity();
        if (!CollectionUtils.isEmpty(msgEntity)) {
            msgEntity.forEach((key, value) -> {
                result.putIfAbsent(key, value);
            });
        }
        return result;
    }

    /**
     * A null or empty list gives null.
     */
    private Object pickRuleEngineDataFromList(List<Object> dataList) {
        if (CollectionUtils.isEmpty(dataList)) {
            return null;
        }

        Object firstData = dataList.get(0);
        if (firstData instanceof Map) {
            return firstData;
        }

        if (firstData instanceof DynamicObject) {
            IDataEntityType dataEntityType = ((DynamicObject) firstData).getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();

            // For versioned entities the current version is preferred, e.g. rows [v1 false, v2
            // true] give v2. When no row is current, or rows are neither maps nor DynamicObjects,
            // the first row is returned.
            boolean isContainCurrentVersion = properties.containsKey("iscurrentversion");
            if (!isContainCurrentVersion) {
                return firstData;
            }
            for (Object data : dataList) {
                DynamicObject tempData = (DynamicObject) data;
                if (tempData.getBoolean("iscurrentversion")) {
                    return tempData;
                }
            }
        }

        return firstData;
    }

    private Map<String, List<Map<String, Object>>> convertRuleResponseMap(Map<String, Object> resultMap)
            throws Exception {
        Map<String, List<Map<String, Object>>> ruleResponseMap = new HashMap<>(16);
        // String.valueOf lets an Integer 200 and the string "200" both pass. A missing code
        // becomes "null" and fails.
        String responseCode = String.valueOf(resultMap.get("responseCode"));
        if (!"200".equals(responseCode)) {
            // The exception message comes from errorMsg, or from responseDesc when errorMsg is
            // absent.
            Object errorMsg = resultMap.get("errorMsg");
            if (errorMsg == null) {
                errorMsg = resultMap.get("responseDesc");
            }
            throw new Exception(String.valueOf(errorMsg));
        }

        List<Map<String, Object>> policys = (List<Map<String, Object>>) resultMap.get("policyResults");
        if (CollectionUtils.isEmpty(policys)) {
            return ruleResponseMap;
        }

        // Keys are "policyId" for all results of a policy and "policyId_ruleDesignId" per rule.
        // For example, policy 5 with rules 7 and 8, one result each, gives "5_7"→[r1], "5_8"→[r2],
        // "5"→[r1,r2].
        for (Map<String, Object> policy : policys) {
            String policyId = String.valueOf(policy.get("policyId"));
            List<Map<String, Object>> matchRules = (List<Map<String, Object>>) policy.get("ruleResults");
            List<Map<String, Object>> defaultResult = (List<Map<String, Object>>) policy.get("defaultResults");
            // With no matched rules but some defaults, only the policy key is stored and it holds
            // the defaults. With an empty rule list and no defaults, the policy maps to an empty
            // list.
            if (CollectionUtils.isEmpty(matchRules) && !CollectionUtils.isEmpty(defaultResult)) {
                ruleResponseMap.put(String.valueOf(policyId), defaultResult);
                continue;
            }
            List<Map<String, Object>> matchResultsAll = new ArrayList<>(10);
            for (Map<String, Object> matchRule : matchRules) {
                String ruledesignid = String.valueOf(matchRule.get("ruleDesignId"));
                List<Map<String, Object>> matchResults = (List<Map<String, Object>>) matchRule.get("matchResults");
                String key = policyId + '_' + ruledesignid;
                ruleResponseMap.put(key, matchResults);
                matchResultsAll.addAll(matchResults);

            }
            ruleResponseMap.put(String.valueOf(policyId), matchResultsAll);
        }

        return ruleResponseMap;
    }

    private void beginTransactionSave(Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonDatas) {
        // Saving is skipped when assembly or afterAssembleData already recorded errors. The
        // finally clause sends the write-back message either way.
        try {
            log.info("[colla] beginTransactionSave errorMsgs = {}", errorMsgs);
            if (CollectionUtils.isEmpty(errorMsgs)) {
                transactionSaveRequireNew(assembleSaveData, commonDatas);
            }
        } finally {
            log.info("[colla] beginTransactionSave finally errorMsgs = {}", errorMsgs);
            publishSyncMsg();
        }

    }

    /**
     * 在新事务中执行组件插件，出错时回滚
     *
     * @param assembleSaveData
     */
    private void transactionSaveRequireNew(Map<String, List<DynamicObject>> assembleSaveData
            , Map<String, Object> commonDatas/*自定义公共数据*/) {
        // Any failure clears this flag, and the finally block then marks the transaction for
        // rollback.
        boolean isSaveSuccess = true;
        // Opens a transaction independent of any caller transaction, so a rollback here undoes
        // only the plugins' work.
        TXHandle saveTx = TX.requiresNew();
        CollaActContext tempPayRollAct = null;
        try {
            List<CollaActContext> collaActContext = executeInfo.getCollaActContext();
            for (CollaActContext payRollAct : collaActContext) {
                commonDatas.put("currentPayRollActId", payRollAct.getPayRollActId());
                tempPayRollAct = payRollAct;
                int lastSize = warnMsgs.size();
                List<CollaTriggerEntity> triggers = payRollAct.getTriggers();
                for (CollaTriggerEntity trigger : triggers) {
                    commonDatas.put("currentTriggerId", trigger.getTriggerId());
                    List<AbstractCloudCollaExecutePlugin> plugins = trigger.getPlugins();
                    String objectName = trigger.getObjectName();
                    // Each plugin gets the assembled data for its object plus the flattened rule
                    // map. A non-empty return stops all remaining plugins and actions and skips
                    // the commit.
                    for (AbstractCloudCollaExecutePlugin plugin : plugins) {
                        List<String> execute = plugin.execute(executeInfo.getCollaRuleExeResultDatas().get(objectName),
                                formatRuleEngineMap(payRollAct.getRuleEngineResult()));
                        if (!CollectionUtils.isEmpty(execute)) {
                            errorMsgs.addAll(batchAddMsgPrefix(payRollAct.getPayRollActName(), execute));
                            isSaveSuccess = false;
                            // This return still runs the finally block, which marks rollback and
                            // closes the transaction before anything is committed.
                            return;
                        }
                    }
                }
                commonDatas.put("currentTriggerId", null);

                // 补充警告消息前缀
                batchAddWarnPrefix(payRollAct.getPayRollActName(), lastSize);
            }

            // Cleared so plugins running after the loop do not see a stale action id.
            commonDatas.put("currentPayRollActId", null);

            // 所有新增逻辑执行后再提交
            saveTx.commit();

            // Runs only after a successful commit. Its own failures are swallowed, so they can
            // neither roll back nor add errors.
            afterCommit(collaActContext);
        } catch (Exception e) {
            // Exceptions before the commit roll everything back. The message carries the name of
            // the action being processed, or the last action's name if the loop had finished.
            isSaveSuccess = false;
            String msg;
            if (tempPayRollAct != null) {
                msg = addMsgPrefix(tempPayRollAct.getPayRollActName(), e.getMessage());
            } else {
                msg = e.getMessage();
            }
            errorMsgs.add(msg);
            log.error(msg, e);
        } finally {
            // Rollback is marked only on failure. close always runs, ending the transaction on
            // every path.
            if (!isSaveSuccess) {
                saveTx.markRollback();
            }
            saveTx.close();
        }
    }

    /**
     * 事务提交后执行组件插件的提交后逻辑
     *
     * @param collaActContext
     */
    private void afterCommit(List<CollaActContext> collaActContext) {
        // The try wraps both loops, so the first plugin failure skips all later afterCommit calls.
        // The failure is only logged, and the task still counts as successful.
        CollaActContext tempPayRollAct = null;
        try {
            for (CollaActContext payRollAct : collaActContext) {
                tempPayRollAct = payRollAct;
                int lastSize = warnMsgs.size();
                List<CollaTriggerEntity> triggers = payRollAct.getTriggers();
                for (CollaTriggerEntity trigger : triggers) {
                    List<AbstractCloudCollaExecutePlugin> plugins = trigger.getPlugins();
                    String objectName = trigger.getObjectName();
                    for (AbstractCloudCollaExecutePlugin plugin : plugins) {
                        plugin.afterCommit(executeInfo.getCollaRuleExeResultDatas().get(objectName),
                                formatRuleEngineMap(payRollAct.getRuleEngineResult()));
                    }
                }

                // 补充警告消息前缀
                batchAddWarnPrefix(payRollAct.getPayRollActName(), lastSize);
            }
        } catch (Exception ex) {
            // 此处忽略异常
            log.info("[colla] afterCommit error.", ex);
        }
    }

    /**
     * 将规则引擎结果转为字段与值的映射，每组结果只取第一条
     *
     * @param fieldRuleResultData
     * @return
     */
    private Map<String, Object> formatRuleEngineMap(Map<String, List<Map<String, Object>>> fieldRuleResultData) {

        // Verify-bill mode passes the bill data through unchanged instead of engine results.
        if (executeInfo.getRuleDataSource() == 1) {
            return executeInfo.getVerifyBillData();
        }

        Map<String, Object> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(fieldRuleResultData)) {
            return result;
        }

        // Each entry contributes its first result as field→value, e.g.
        // "5"→[{field:"salary",value:100},…] gives salary→100. Both policy keys and "policy_rule"
        // keys are read, so a field seen in several entries keeps the last value written.
        fieldRuleResultData.forEach((policyId, ruleResults) -> {
            if (CollectionUtils.isEmpty(ruleResults)) {
                return;
            }
            Map<String, Object> ruleResult = ruleResults.get(0);
            String key = (String) ruleResult.get("field");
            Object value = ruleResult.get("value");
            result.put(key, value);
        });
        return result;
    }

    /**
     * 发布跨业务协作任务回写消息
     */
    private void publishSyncMsg() {
        // Builds the write-back payload from the current message lists, then publishes it, so it
        // reflects every message recorded up to this call.
        log.info("跨业务协作 ---> 开始反写协作任务管理 <---");
        Map<String, Object> assembleMsgData = assembleMsgData();
        publishSyncMsg(assembleMsgData);
        log.info("跨业务协作 ---> 结束反写协作任务管理 <---");
    }

    /**
     * 发布同步消息到消息队列
     *
     * @param messageData
     */
    private void publishSyncMsg(Map<String, Object> messageData) {
        // A simple publisher to the "swc" region queue. It is closed in finally even when publish
        // throws, and the exception still propagates.
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("swc", "hpdi_opsync_queue");
        try {
            publisher.publish(messageData);
        } finally {
            publisher.close();
        }
    }

    private Map<String, Object> assembleMsgData() {
        Map<String, Object> messageData = new HashMap<>(16);

        // The tag and entity tell the consumer which task-center record type to write back.
        messageData.put("tag", "writebacktaskcenter");

        messageData.put("entity", executeInfo.getTaskCenterClass());

        Map<String, Object> collaData = new HashMap<>(16);

        collaData.put("id", executeInfo.getTaskCenterId());

        collaData.put("entryentity.id", executeInfo.getTaskCenterEntryId());

        CollaRuleErrorCodeEnum errorCode = executeInfo.getErrorCode();
        // Status G marks a failed precondition, E any other error, and D success, which also
        // stores the engine result as JSON.
        if (!errorMsgs.isEmpty()) {
            collaData.put("entryentity.taskexecutestatusent",
                    CollaRuleErrorCodeEnum.CONDITION_ERROR == errorCode ? "G" : "E");

            collaData.put("entryentity.result", null);
        } else {
            collaData.put("entryentity.taskexecutestatusent", "D");

            collaData.put("entryentity.result", toJson(executeInfo.getResult()));
        }

        // Warnings come before errors, joined into one text with line separators. It is empty when
        // neither list has entries.
        List<String> msg = new ArrayList<>(10);
        if (!CollectionUtils.isEmpty(warnMsgs)) {
            msg.addAll(warnMsgs);
        }
        if (!CollectionUtils.isEmpty(errorMsgs)) {
            msg.addAll(errorMsgs);
        }

        collaData.put("entryentity.executefailmsgent", String.join(System.lineSeparator(), msg));

        collaData.put("entryentity.taskexecutetime", new Date());

        // Records the user of the current request as the executor.
        collaData.put("entryentity.taskexecuser", RequestContext.get().getCurrUserId());

        collaData.put("entryentity.taskexecmanner", executeInfo.getTaskExecManner());

        messageData.put("data", collaData);

        return messageData;
    }

    private String toJson(Map<String, List<Map<String, Object>>> data) {
        // A null or empty result is written as an empty string rather than as JSON.
        if (CollectionUtils.isEmpty(data)) {
            return "";
        }
        return SerializationUtils.toJsonString(data);
    }

    /**
     * 根据配置中的字段规则，将规则引擎的匹配结果映射到实体的字段值。
     *
     * @param trigger                    触发对象
     * @param ruleEngineResult           规则引擎返回结果
     * @param ruleEngineCustomizedResult 自定义结果持有者
     */
    private List<DynamicObject> executeFieldRule(CollaTriggerEntity trigger,
                                                 Map<String, List<Map<String, Object>>> ruleEngineResult,
                                                 Map<String, Map<String, String>> ruleEngineCustomizedResult) {
        // Produces at most one object: none when objectName is empty, otherwise a single new
        // object of that entity.
        List<DynamicObject> result = new ArrayList<>(10);
        String objectName = trigger.getObjectName();
        if (SWCStringUtils.isEmpty(objectName)) {
            return result;
        }
        SWCDataServiceHelper objectOrm = new SWCDataServiceHelper(objectName);
        DynamicObject dyObj = objectOrm.generateEmptyDynamicObject();

        // Added before any rules run, so even without rules a blank object with defaults is
        // returned.
        result.add(dyObj);

        Map<String, Long> fieldRules = trigger.getFieldRules();
        if (CollectionUtils.isEmpty(fieldRules)) {
            // 不执行字段规则映射
            return result;
        }
        Set<Map.Entry<String, Long>> entrySet = fieldRules.entrySet();
        // Each entry maps a property to a policy id. Only the first result under that policy id
        // string is used, and a policy with no results leaves the property untouched.
        for (Map.Entry<String, Long> rule : entrySet) {
            String propertyName = rule.getKey();
            Long frPolicyId = rule.getValue();
            List<Map<String, Object>> ruleResponseArray = ruleEngineResult.get(String.valueOf(frPolicyId));
            if (ruleResponseArray == null || ruleResponseArray.size() == 0) {
                continue;
            }
            // Property metadata; it is null when the entity lacks the property, in which case the
            // raw value is set unconverted.
            Object type = dyObj.getDataEntityType().getProperties().get(propertyName);
            Map<String, Object> ruleResult = ruleResponseArray.get(0);
            String field = MapUtils.getString(ruleResult, "field");
            // "result_customize" values are not set on the object. They are kept as strings per
            // object and property in the customized-result holder for later use.
            if ("result_customize".equalsIgnoreCase(field)) {
                Map<String, String> tempMap = ruleEngineCustomizedResult.computeIfAbsent(objectName, (item) -> new HashMap<>(16));
                tempMap.put(propertyName, MapUtils.getString(ruleResult, "value"));
                continue;
            }

            Object value = MapUtils.getObject(ruleResult, "value");
            Object convertValue = value;
            // Converts by property type. Basedata, date, long and integer properties each have a
            // parser, and other types take the value as is.
            if (type instanceof BasedataProp) {
                convertValue = parseDynamicObjectValue(dyObj, propertyName, (BasedataProp) type, value);
            } else if (type instanceof DateTimeProp) {
                convertValue = parseDateValue(propertyName, value);
            } else if (type instanceof BigIntProp) {
                // BigIntProp 会抛出整形转换
                convertValue = parseBigIntValue(value);
            } else if (type instanceof IntegerProp) {
                convertValue = parseIntegerValue(value);
            }

            // A null result, from "null", parse failures or a missing basedata record, leaves the
            // property unset.
            if (convertValue == null) {
                continue;
            }
            dyObj.set(propertyName, convertValue);
        }

        return result;
    }

    /**
     * 字符串数值转为整数
     *
     * @param value
     * @return
     */
    private Object parseIntegerValue(Object value) {
        // The literal "null" counts as no value. Strings go through BigDecimal, so "12.7" becomes
        // 12 because intValue truncates, while a non-numeric string throws NumberFormatException.
        // Non-string values pass through unchanged.
        if (value == null || "null".equals(value)) {
            return null;
        } else if (value instanceof String) {
            BigDecimal temp = new BigDecimal(String.valueOf(value));
            return temp.intValue();
        } else {
            return value;
        }

    }

    /**
     * 字符串数值转为长整数
     *
     * @param value
     * @return
     */
    private Object parseBigIntValue(Object value) {
        // Same rules as parseIntegerValue but yields a long, e.g. "12.7" becomes 12L.
        if (value == null || "null".equals(value)) {
            return null;
        } else if (value instanceof String) {
            BigDecimal temp = new BigDecimal(String.valueOf(value));
            return temp.longValue();
        } else {
            return value;
        }
    }

    /**
     * A ParseException is logged and added to errorMsgs, which later blocks the save. Null is
     * returned, so the field is skipped.
     */
    private Date parseDateValue(String propertyName, Object value) {
        Date parseDate = null;
        try {
            if (value == null || "null".equals(value)) {
                log.info("value is null propertyName: {}", propertyName);
            } else {
                parseDate = SWCDateTimeUtils.parseDate(String.valueOf(value));
            }
        } catch (ParseException e) {
            log.error("propertyName: {}, value:{}", propertyName, value);
            log.error(e);
            errorMsgs.add(e.getMessage());
        }
        return parseDate;
    }

    private DynamicObject parseDynamicObjectValue(DynamicObject dyobj, String propertyName, BasedataProp type,
                                                  Object value) {
        // Turns an id value into a loaded basedata record, or returns null after recording why
        // none applies.
        String baseEntityId = type.getBaseEntityId();
        // 基础资料ORM帮助类
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
        String stringValue = String.valueOf(value);
        // A null or "null" value explicitly clears the property on dyobj before returning null.
        if (value == null || "null".equals(stringValue)) {
            dyobj.set(propertyName, null);
            return null;
        }
        // A comma means several ids were configured, which a single basedata field cannot take, so
        // a configuration error is recorded.
        if (SWCStringUtils.isNotEmpty(stringValue) && stringValue.contains(",")) {
            errorMsgs.add(ResManager.loadKDString("实体 “{0}”，{1}字段规则配置错误。",
                    "StandardCloudCollaTaskExecuteHelper_3", "swc-hsbp-business",
                    dyobj.getDataEntityType().getDisplayName().getLocaleValue(), type.getDisplayName()));
            return null;
        }

        // Id 0 means no reference and is skipped silently. A non-numeric string throws
        // NumberFormatException here.
        if (0 == Long.parseLong(stringValue)) {
            return null;
        }

        // Loads the record by id with the select properties chosen for that entity. A missing
        // record becomes an error, not an exception.
        DynamicObject dy = serviceHelper.queryOne(SWCHisBaseDataHelper.getSelectProperties(baseEntityId), stringValue);
        if (dy == null) {
            errorMsgs.add(ResManager.loadKDString("实体 “{0}”，协作规则配置的{1}不存在。",
                    "StandardCloudCollaTaskExecuteHelper_4", "swc-hsbp-business",
                    dyobj.getDataEntityType().getDisplayName().getLocaleValue(), type.getDisplayName()));
            return null;
        }
        return dy;
    }
}
