// Stand-in for the platform's super-user cache: the super users are the stored "perm_superuser" rows.
package kd.bos.permission.cache;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class SuperUserCache {

    private SuperUserCache() {
    }

    public static boolean isSuperUser(long userId) {
        return QueryServiceHelper.exists("perm_superuser", new QFilter[] {new QFilter("user", "=", userId)});
    }
}
