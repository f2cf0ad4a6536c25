// Stand-in for the platform's permission service: data rules of a user on an entity.
package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

public interface PermissionService {

    /** Whether the data selected by the filters matches the user's data rule for the permission item. */
    boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters);

    /** The special-data rule filter of an operation, or null when no rule applies; reasons go to notMatchTips. */
    QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder notMatchTips);
}
