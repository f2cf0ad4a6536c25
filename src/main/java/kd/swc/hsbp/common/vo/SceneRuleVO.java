/*
 * One rule of a scene group: a calculation style, whether files of that style also need business
 * data, and the business items that data must belong to. In the tests' group content, style 100
 * with attachcondition "0" needs no business data, while style 200 with "1" needs data of item
 * 300.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 薪资核算场景组内的规则：薪资核算方案、附加条件（"0" 表示不需要业务数据）及业务项目
 */
public class SceneRuleVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long calcstyle;

    private String attachcondition;

    private List<Long> bizItems;

    public Long getCalcstyle() {
        return calcstyle;
    }

    public void setCalcstyle(Long calcstyle) {
        this.calcstyle = calcstyle;
    }

    public String getAttachcondition() {
        return attachcondition;
    }

    public void setAttachcondition(String attachcondition) {
        this.attachcondition = attachcondition;
    }

    public List<Long> getBizItems() {
        return bizItems;
    }

    public void setBizItems(List<Long> bizItems) {
        this.bizItems = bizItems;
    }
}
