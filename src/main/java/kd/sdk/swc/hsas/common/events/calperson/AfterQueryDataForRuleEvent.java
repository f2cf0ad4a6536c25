/*
 * Carries the calculation-list rule's data to extension code. The entity-to-fields map and the
 * per-file infos are fixed at construction and have no setters. The task's start and end dates are
 * set afterwards and stay null until they are.
 */
package kd.sdk.swc.hsas.common.events.calperson;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 核算名单规则取数后事件：规则用到的实体与字段、每个档案汇总的数据（键为 "实体.字段"）及任务起止日期
 */
public class AfterQueryDataForRuleEvent {

    private Map<String, Set<String>> entityFieldMap;

    private List<Map<String, Object>> infos;

    /**
     * Null until setStartDate is called.
     */
    private Date startDate;

    /**
     * Null until setEndDate is called.
     */
    private Date endDate;

    /**
     * Holds the caller's map and list themselves, so changes to infos reach the caller.
     */
    public AfterQueryDataForRuleEvent(Map<String, Set<String>> entityFieldMap, List<Map<String, Object>> infos) {
        this.entityFieldMap = entityFieldMap;
        this.infos = infos;
    }

    public Map<String, Set<String>> getEntityFieldMap() {
        return entityFieldMap;
    }

    public List<Map<String, Object>> getInfos() {
        return infos;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
