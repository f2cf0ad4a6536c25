package kd.sdk.swc.hsas.business.extpoint.calperson;

import kd.sdk.swc.hsas.common.events.calperson.AfterQueryDataForRuleEvent;

/**
 * 核算名单添加人员扩展点
 */
public interface IAddCalPersonExtService {

    /**
     * Called after the data for the calculation-list rule has been collected, before any condition
     * is judged. An implementation may change the event's infos. Does nothing by default.
     */
    default void afterQueryDataForRule(AfterQueryDataForRuleEvent event) {
    }
}
