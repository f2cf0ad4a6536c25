// Stand-in for the platform's permission service implementation. Data rules are stored data: their evaluation from the
// entity store belongs to a later issue.
package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

public class PermissionServiceImpl implements PermissionService {

    @Override
    public boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters) {
        throw new UnsupportedOperationException("PermissionService.matchDataRule: data rules are not in the store yet");
    }

    @Override
    public QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey,
            StringBuilder notMatchTips) {
        throw new UnsupportedOperationException(
                "PermissionService.getOperationRuleFilter: data rules are not in the store yet");
    }
}
