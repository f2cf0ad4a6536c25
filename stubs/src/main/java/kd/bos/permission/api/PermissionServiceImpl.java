// Stand-in for the platform's permission service implementation: data rules are the stored "hrcs_datarule" rows (the
// stand-in keeps one set of data rules, served here and by the "hrcs" app's data permission service).
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.dispatch.hrcs.HRCSDataPermissionService;

public class PermissionServiceImpl implements PermissionService {

    /** True when no data rule of the user applies, else whether a row selected by the filters passes the rule. */
    @Override
    public boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters) {
        QFilter rule = new HRCSDataPermissionService().getDataRule(userId, appId, entityNum, permItemId, null);
        if (rule == null) {
            return true;
        }
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(rule);
        return QueryServiceHelper.exists(entityNum, all.toArray(new QFilter[0]));
    }

    /**
     * The special data rule of an operation ("view", "modify"): the current user's stored rules whose permission item
     * is the operation key; null when there is none.
     */
    @Override
    public QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey,
            StringBuilder notMatchTips) {
        return new HRCSDataPermissionService().getDataRule(RequestContext.get().getCurrUserId(), appId, entityNum,
                operationKey, null);
    }
}
