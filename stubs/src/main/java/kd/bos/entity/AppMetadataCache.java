// Stand-in for the platform's application metadata: applications are the stored "hbp_devportal_bizapp" rows.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class AppMetadataCache {
    private static final String APP_ENTITY = "hbp_devportal_bizapp";

    private AppMetadataCache() {
    }

    /** The application whose number (or id) is given, or null. */
    public static AppInfo getAppInfo(String appNumberOrId) {
        AppInfo app = getAppInfoByNumber(appNumberOrId);
        if (app == null) {
            app = find(new QFilter("id", "=", appNumberOrId));
        }
        return app;
    }

    public static AppInfo getAppInfoByNumber(String appNumber) {
        return find(new QFilter("number", "=", appNumber));
    }

    private static AppInfo find(QFilter filter) {
        DynamicObject row = QueryServiceHelper.queryOne(APP_ENTITY, "id,number,name", new QFilter[]{filter});
        return row == null ? null : new AppInfo(row.getString("id"), row.getString("number"), new LocaleString(row.getString("name")));
    }
}
