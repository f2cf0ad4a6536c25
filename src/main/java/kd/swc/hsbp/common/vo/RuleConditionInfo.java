/*
 * Parsed rule content: the conditions, and the expression that combines them. Each expression term
 * refers to a condition by its name. The property names match the keys of the rule content JSON,
 * {"conditionList":[...],"conditionExpressList":[...]}.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 规则内容：条件列表与条件表达式列表
 */
public class RuleConditionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ConditionInfo> conditionList;

    private List<ConditionExpressInfo> conditionExpressList;

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList;
    }

    public List<ConditionExpressInfo> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ConditionExpressInfo> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }
}
