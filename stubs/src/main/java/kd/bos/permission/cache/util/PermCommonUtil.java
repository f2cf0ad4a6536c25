// Stand-in for the platform's permission utilities: organisation views are the stored "bos_org_viewschema" rows.
package kd.bos.permission.cache.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class PermCommonUtil {

    private PermCommonUtil() {
    }

    /** Id of the organisation view with the number, or null when there is none. */
    public static Object getViewIdByNumber(String viewNumber) {
        DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "id",
                new QFilter[] {new QFilter("number", "=", viewNumber)});
        return view == null ? null : view.get("id");
    }
}
