package kd.swc.hsbp.common.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 跨业务协作触发器插件。协作规则按类名创建实现类（需有公开的无参构造），依次回调：
 * 数据组装后 afterAssembleData、保存事务内 execute、事务提交后 afterCommit。
 * Every callback does nothing by default; a returned non-empty message list counts as errors.
 */
public abstract class AbstractCloudCollaExecutePlugin {

    /**
     * Called after the field map and field rule data of an action are built, once per trigger.
     *
     * @param fieldMapResultData      field-map data of the action, by entity
     * @param fieldRuleResultData     field-rule data of the action, by entity
     * @param collaRuleExeResultDatas data to save, by entity; the plugin fills it
     * @param commonDatas             shared data of the run (org, flow type, executeInfo, ...)
     * @param ruleEngineResult        rule engine result as field to value
     * @param objectName              entity of the trigger
     * @return error messages; empty when none
     */
    public List<String> afterAssembleData(Map<String, List<DynamicObject>> fieldMapResultData,
            Map<String, List<DynamicObject>> fieldRuleResultData, Map<String, List<DynamicObject>> collaRuleExeResultDatas,
            Map<String, Object> commonDatas, Map<String, Object> ruleEngineResult, String objectName) {
        return new ArrayList<>(0);
    }

    /**
     * Called inside the save transaction with the trigger entity's data to save.
     *
     * @return error messages; a non-empty list rolls the transaction back
     */
    public List<String> execute(List<DynamicObject> datas, Map<String, Object> ruleEngineResult) {
        return new ArrayList<>(0);
    }

    /**
     * Called after the save transaction has been committed.
     */
    public void afterCommit(List<DynamicObject> datas, Map<String, Object> ruleEngineResult) {
    }
}
