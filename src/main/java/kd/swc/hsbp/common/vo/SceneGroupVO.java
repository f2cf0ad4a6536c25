/*
 * One scene group of a payroll scene: its calculation-list rule and the rules that name which
 * calculation styles apply. The property names match the keys of a scene version's group content
 * JSON, such as {"rules":[{"calcstyle":100,"attachcondition":"0"}]}.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 薪资核算场景组：核算名单规则与规则列表
 */
public class SceneGroupVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The boid of the calculation-list rule; the rule tests save version rows under that boid and
     * look the rule up through this id.
     */
    private Long calListRuleId;

    private List<SceneRuleVO> rules;

    public Long getCalListRuleId() {
        return calListRuleId;
    }

    public void setCalListRuleId(Long calListRuleId) {
        this.calListRuleId = calListRuleId;
    }

    public List<SceneRuleVO> getRules() {
        return rules;
    }

    public void setRules(List<SceneRuleVO> rules) {
        this.rules = rules;
    }
}
