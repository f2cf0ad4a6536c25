/*
 * Carries one collaboration rule run from its inputs to its outputs. Callers set the inputs and
 * the task-center data through setters, and each action adds its context to the list from
 * getCollaActContext. Rows to save go into the map from getCollaRuleExeResultDatas, and messages
 * go into the lists from getErrorMsgs and getWarnMsgs. Those four collections are created with the
 * object and have no setters, so they are never null and are filled through the returned
 * references. Nothing here is synchronized, so sharing one instance across threads needs outside
 * locking. toMap turns the plain inputs and the action list into an ordered map for plug-ins.
 */
package kd.swc.hsbp.common.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.enums.CollaRuleErrorCodeEnum;

/**
 * 协作规则执行上下文：一次协作规则执行的入参、各协作事务上下文、待保存数据、执行结果与消息
 */
public class CollaRuleExecuteContext {

    private Long payRollActGrpId;

    private Long orgId;

    private String orgNumber;

    /**
     * Boxed, so it may stay null; toMap then puts null under "inBound".
     */
    private Boolean inBound;

    private String flowType;

    private Date effectTime;

    private Long taskCenterId;

    private Long taskCenterEntryId;

    private String taskCenterClass;

    private String taskExecManner;

    /** Results of the steps run before this one. */
    private List<Map<String, Object>> preExeResult;

    private Map<String, Object> msgEntity;

    /**
     * Neither API data map is put into toMap, so plug-ins reading that map do not see them.
     */
    private Map<String, List<Object>> convertedApiDatas;

    private Map<String, List<Map<String, Object>>> originalApiDatas;

    /**
     * Maps an API id to its number; toMap does not export it either.
     */
    private Map<Long, String> apiIdNumberMap;

    /** 0: data from the rule engine; 1: data from the verify bill. */
    private Integer ruleDataSource = 0;

    /** Verify bill data by entity (ruleDataSource 1). */
    private Map<String, Object> verifyBillData;

    private Map<String, Object> batchTaskCenterData;

    /**
     * The wildcard types let any map be stored, but entries can only be read back as Object; toMap
     * passes it on unchanged.
     */
    private Map<?, ?> recordDetails;

    /** Field mapping scheme by "payRollActId|entity". */
    private Map<String, DynamicObject> payRollActFieldMapRel;

    /** Whether the rule engine must have matched every action before anything runs. */
    private boolean validPreCondition;

    /**
     * Has no setter: actions are added through getCollaActContext, and toMap walks this list in
     * its order.
     */
    private List<CollaActContext> collaActContext = new ArrayList<>(10);

    /** Data to save, by entity. */
    private Map<String, List<DynamicObject>> collaRuleExeResultDatas = new HashMap<>(16);

    /** Result written back to the task center, by entity. */
    private Map<String, List<Map<String, Object>>> result;

    /** Data handed to the next step. */
    private Map<String, Object> exeResult = new HashMap<>(16);

    /**
     * Null until set; nothing in this class derives it from errorMsgs.
     */
    private CollaRuleErrorCodeEnum errorCode;

    /**
     * Like warnMsgs, it is created here with no setter, so it is never null and messages are
     * appended through the getter.
     */
    private List<String> errorMsgs = new ArrayList<>(10);

    private List<String> warnMsgs = new ArrayList<>(10);

    public Long getPayRollActGrpId() {
        return payRollActGrpId;
    }

    public void setPayRollActGrpId(Long payRollActGrpId) {
        this.payRollActGrpId = payRollActGrpId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public Boolean getInBound() {
        return inBound;
    }

    public void setInBound(Boolean inBound) {
        this.inBound = inBound;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public Date getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Date effectTime) {
        this.effectTime = effectTime;
    }

    public Long getTaskCenterId() {
        return taskCenterId;
    }

    public void setTaskCenterId(Long taskCenterId) {
        this.taskCenterId = taskCenterId;
    }

    public Long getTaskCenterEntryId() {
        return taskCenterEntryId;
    }

    public void setTaskCenterEntryId(Long taskCenterEntryId) {
        this.taskCenterEntryId = taskCenterEntryId;
    }

    public String getTaskCenterClass() {
        return taskCenterClass;
    }

    public void setTaskCenterClass(String taskCenterClass) {
        this.taskCenterClass = taskCenterClass;
    }

    public String getTaskExecManner() {
        return taskExecManner;
    }

    public void setTaskExecManner(String taskExecManner) {
        this.taskExecManner = taskExecManner;
    }

    public List<Map<String, Object>> getPreExeResult() {
        return preExeResult;
    }

    public void setPreExeResult(List<Map<String, Object>> preExeResult) {
        this.preExeResult = preExeResult;
    }

    public Map<String, Object> getMsgEntity() {
        return msgEntity;
    }

    public void setMsgEntity(Map<String, Object> msgEntity) {
        this.msgEntity = msgEntity;
    }

    public Map<String, List<Object>> getConvertedApiDatas() {
        return convertedApiDatas;
    }

    public void setConvertedApiDatas(Map<String, List<Object>> convertedApiDatas) {
        this.convertedApiDatas = convertedApiDatas;
    }

    public Map<String, List<Map<String, Object>>> getOriginalApiDatas() {
        return originalApiDatas;
    }

    public void setOriginalApiDatas(Map<String, List<Map<String, Object>>> originalApiDatas) {
        this.originalApiDatas = originalApiDatas;
    }

    public Map<Long, String> getApiIdNumberMap() {
        return apiIdNumberMap;
    }

    public void setApiIdNumberMap(Map<Long, String> apiIdNumberMap) {
        this.apiIdNumberMap = apiIdNumberMap;
    }

    /**
     * An unset source counts as 0 (rule engine).
     */
    public int getRuleDataSource() {
        // Unboxing a null Integer would throw NullPointerException, so after
        // setRuleDataSource(null) this reads back as 0, the same as the field's initial value.
        return ruleDataSource == null ? 0 : ruleDataSource;
    }

    public void setRuleDataSource(Integer ruleDataSource) {
        this.ruleDataSource = ruleDataSource;
    }

    public Map<String, Object> getVerifyBillData() {
        return verifyBillData;
    }

    public void setVerifyBillData(Map<String, Object> verifyBillData) {
        this.verifyBillData = verifyBillData;
    }

    public Map<String, Object> getBatchTaskCenterData() {
        return batchTaskCenterData;
    }

    public void setBatchTaskCenterData(Map<String, Object> batchTaskCenterData) {
        this.batchTaskCenterData = batchTaskCenterData;
    }

    public Map<?, ?> getRecordDetails() {
        return recordDetails;
    }

    public void setRecordDetails(Map<?, ?> recordDetails) {
        this.recordDetails = recordDetails;
    }

    public Map<String, DynamicObject> getPayRollActFieldMapRel() {
        return payRollActFieldMapRel;
    }

    public void setPayRollActFieldMapRel(Map<String, DynamicObject> payRollActFieldMapRel) {
        this.payRollActFieldMapRel = payRollActFieldMapRel;
    }

    public boolean isValidPreCondition() {
        return validPreCondition;
    }

    public void setValidPreCondition(boolean validPreCondition) {
        this.validPreCondition = validPreCondition;
    }

    /**
     * Returns the live list, so an action added here shows up in the next toMap call.
     */
    public List<CollaActContext> getCollaActContext() {
        return collaActContext;
    }

    /**
     * Live map with no setter; callers put each entity's rows under that entity's key.
     */
    public Map<String, List<DynamicObject>> getCollaRuleExeResultDatas() {
        return collaRuleExeResultDatas;
    }

    public Map<String, List<Map<String, Object>>> getResult() {
        return result;
    }

    public void setResult(Map<String, List<Map<String, Object>>> result) {
        this.result = result;
    }

    public Map<String, Object> getExeResult() {
        return exeResult;
    }

    /**
     * Unlike the other result collections, this one can be replaced, even with null, after which
     * getExeResult returns null.
     */
    public void setExeResult(Map<String, Object> exeResult) {
        this.exeResult = exeResult;
    }

    public CollaRuleErrorCodeEnum getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(CollaRuleErrorCodeEnum errorCode) {
        this.errorCode = errorCode;
    }

    public List<String> getErrorMsgs() {
        return errorMsgs;
    }

    public List<String> getWarnMsgs() {
        return warnMsgs;
    }

    /**
     * The plain values of the context as a map for plug-ins: the inputs, the task-center data and
     * "collaActContext" as a list of action maps (each with "payRollActId",
     * "ruleEngineCustomizedResult" and "triggers", whose maps hold "objectName" and "fields").
     */
    public Map<String, Object> toMap() {
        // LinkedHashMap keeps keys in the order they are put, so plug-ins see the inputs first and
        // "collaActContext" last. The 16 entries stay under the resize threshold of 24, which is
        // 32 times the default load factor of 0.75.
        Map<String, Object> map = new LinkedHashMap<>(32);
        map.put("payRollActGrpId", payRollActGrpId);
        map.put("orgId", orgId);
        map.put("orgNumber", orgNumber);
        map.put("inBound", inBound);
        map.put("flowType", flowType);
        map.put("effectTime", effectTime);
        map.put("taskCenterId", taskCenterId);
        map.put("taskCenterEntryId", taskCenterEntryId);
        map.put("taskCenterClass", taskCenterClass);
        map.put("taskExecManner", taskExecManner);
        // Goes through the getter, so an unset or null source is exported as 0 and never as null.
        map.put("ruleDataSource", getRuleDataSource());
        // Reference values such as preExeResult and msgEntity are put as the same objects, so a
        // plug-in that changes them changes the context's own data.
        map.put("preExeResult", preExeResult);
        map.put("msgEntity", msgEntity);
        map.put("batchTaskCenterData", batchTaskCenterData);
        map.put("recordDetails", recordDetails);
        // Built anew on each call from each action's own toMap, in list order; an empty action
        // list gives an empty list, not null.
        List<Map<String, Object>> actMaps = new ArrayList<>(collaActContext.size());
        for (CollaActContext act : collaActContext) {
            actMaps.add(act.toMap());
        }
        map.put("collaActContext", actMaps);
        return map;
    }
}
