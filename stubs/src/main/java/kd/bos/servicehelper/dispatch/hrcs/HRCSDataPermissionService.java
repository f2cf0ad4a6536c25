// Stand-in for the "hrcs" app's IHRCSDataPermissionService: the data rules of a user, kept as stored "hrcs_datarule"
// rows and turned into query filters.
package kd.bos.servicehelper.dispatch.hrcs;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A "hrcs_datarule" row lets user see, under the permission item of the entity in the app, the rows where
 * {@code field compare value} holds (for example "payrollgroup.id", "in", "11,12": "in" and "not in" take a comma
 * list). With "propkey" empty the rule is on the entity's own rows, else on the rows that the entity's base-data field
 * propkey may pick. A user's rules on the same rows are joined with or: each rule adds rows. No rule: null.
 */
public class HRCSDataPermissionService {

    /** The filter of the rows of the entity that the user's data rules let through, or null when no rule applies. */
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
            Map<String, Object> params) {
        return rule(userId, appId, entityNumber, permItemId, "");
    }

    /** The filter of the rows that the base-data field propFullKey of the entity may pick, or null without a rule. */
    public QFilter getDataRuleForBdProp(long userId, String appId, String parentEntityNumber, String propFullKey,
            String permItemId, Map<String, Object> params) {
        return rule(userId, appId, parentEntityNumber, permItemId, propFullKey);
    }

    private static QFilter rule(long userId, String appId, String entityNumber, String permItemId, String propKey) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNumber)
                .and("permitem", "=", permItemId);
        QFilter rule = null;
        for (DynamicObject row : QueryServiceHelper.query("hrcs_datarule", "propkey,field,compare,value",
                new QFilter[] {filter}, "id")) {
            String rowPropKey = row.getString("propkey");
            if (!propKey.equals(rowPropKey == null ? "" : rowPropKey)) {
                continue;
            }
            String compare = row.getString("compare").trim();
            Object value = row.getString("value");
            if ("in".equalsIgnoreCase(compare) || "not in".equalsIgnoreCase(compare)) {
                value = Arrays.asList(((String) value).split("\\s*,\\s*"));
            }
            QFilter one = new QFilter(row.getString("field"), compare, value);
            rule = rule == null ? one : rule.or(one);
        }
        return rule;
    }
}
