/*
 * Holds the state of one collaboration action during a rule run: the parent rule context, the
 * entry row and its ids, the policies, the triggers, the rule engine results and the assembled
 * field-map and field-rule data. The triggers list, the customised-result map and both data maps
 * have no setters; they start empty and are filled through their getters. ruleEngineResult starts
 * null and is only replaced whole. toMap gives a map of the plain values for classes in this
 * package.
 */
package kd.swc.hsbp.common.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 协作规则中一个协作事务（分录行）的执行上下文
 */
public class CollaActContext {

    private CollaRuleExecuteContext parentCollaRuleExecuteContext;

    private DynamicObject payRollActGrpEntry;

    /** Position of the entry row in the rule. */
    private int index;

    private Long ruleId;

    private Long sceneId;

    private Long policyId;

    private String sceneNumber;

    private String sceneAppNumber;

    private Long payRollActId;

    private String payRollActName;

    /** Policy ids of the action's field rules. */
    private List<Long> policyIds = new ArrayList<>(10);

    /**
     * With no setter, callers add triggers to the list returned by getTriggers, and toMap converts
     * them in list order.
     */
    private List<CollaTriggerEntity> triggers = new ArrayList<>(10);

    /** Rule engine result by "policyId" and "policyId_ruleDesignId". */
    private Map<String, List<Map<String, Object>>> ruleEngineResult;

    /** Customised field-rule results: entity, then field, then type code. */
    private Map<String, Map<String, String>> ruleEngineCustomizedResult = new HashMap<>(16);

    /**
     * Both data maps start empty with a capacity of 16 and are filled only through their getters.
     */
    private Map<String, List<DynamicObject>> fieldMapResultData = new HashMap<>(16);

    private Map<String, List<DynamicObject>> fieldRuleResultData = new HashMap<>(16);

    public CollaRuleExecuteContext getParentCollaRuleExecuteContext() {
        return parentCollaRuleExecuteContext;
    }

    public void setParentCollaRuleExecuteContext(CollaRuleExecuteContext parentCollaRuleExecuteContext) {
        this.parentCollaRuleExecuteContext = parentCollaRuleExecuteContext;
    }

    public DynamicObject getPayRollActGrpEntry() {
        return payRollActGrpEntry;
    }

    public void setPayRollActGrpEntry(DynamicObject payRollActGrpEntry) {
        this.payRollActGrpEntry = payRollActGrpEntry;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneAppNumber() {
        return sceneAppNumber;
    }

    public void setSceneAppNumber(String sceneAppNumber) {
        this.sceneAppNumber = sceneAppNumber;
    }

    public Long getPayRollActId() {
        return payRollActId;
    }

    public void setPayRollActId(Long payRollActId) {
        this.payRollActId = payRollActId;
    }

    public String getPayRollActName() {
        return payRollActName;
    }

    public void setPayRollActName(String payRollActName) {
        this.payRollActName = payRollActName;
    }

    public List<Long> getPolicyIds() {
        return policyIds;
    }

    public void setPolicyIds(List<Long> policyIds) {
        this.policyIds = policyIds;
    }

    public List<CollaTriggerEntity> getTriggers() {
        return triggers;
    }

    public Map<String, List<Map<String, Object>>> getRuleEngineResult() {
        return ruleEngineResult;
    }

    public void setRuleEngineResult(Map<String, List<Map<String, Object>>> ruleEngineResult) {
        this.ruleEngineResult = ruleEngineResult;
    }

    public Map<String, Map<String, String>> getRuleEngineCustomizedResult() {
        return ruleEngineCustomizedResult;
    }

    public Map<String, List<DynamicObject>> getFieldMapResultData() {
        return fieldMapResultData;
    }

    public Map<String, List<DynamicObject>> getFieldRuleResultData() {
        return fieldRuleResultData;
    }

    /**
     * The plain values of the action as a map; triggers become maps (see CollaTriggerEntity.toMap).
     * The parent context, the entry row and the assembled data are left out.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>(16);
        map.put("index", index);
        map.put("ruleId", ruleId);
        map.put("sceneId", sceneId);
        map.put("policyId", policyId);
        map.put("sceneNumber", sceneNumber);
        map.put("sceneAppNumber", sceneAppNumber);
        map.put("payRollActId", payRollActId);
        map.put("payRollActName", payRollActName);
        // The list itself is put into the map, not a copy, so the map and this context share it;
        // the two result maps are shared the same way.
        map.put("policyIds", policyIds);
        // The list is sized to the trigger count, and each trigger's own toMap fills one element
        // in the triggers' order.
        List<Map<String, Object>> triggerMaps = new ArrayList<>(triggers.size());
        for (CollaTriggerEntity trigger : triggers) {
            triggerMaps.add(trigger.toMap());
        }
        map.put("triggers", triggerMaps);
        map.put("ruleEngineResult", ruleEngineResult);
        map.put("ruleEngineCustomizedResult", ruleEngineCustomizedResult);
        return map;
    }
}
