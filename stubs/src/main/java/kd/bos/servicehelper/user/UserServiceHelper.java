// Stand-in for the platform's user service helper: user data from the bos_user rows of the entity store.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    /** {id, number, name} of the user, or null when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "id,number,name",
                new QFilter[] {new QFilter("id", "=", userId)});
        if (user == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<>(4);
        info.put("id", user.getLong("id"));
        info.put("number", user.getString("number"));
        info.put("name", user.getString("name"));
        return info;
    }
}
