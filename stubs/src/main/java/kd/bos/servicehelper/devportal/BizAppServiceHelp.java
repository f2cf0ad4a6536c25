// Stand-in for the platform's dev-portal app helper: the business app of a form (form metadata and the dev portal's
// unit-form relations in the entity store) and the id of an app by number.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    /** The app id of the form with the number: the form's own app, else its dev-portal unit's app; null if none. */
    public static String getAppIdByFormNum(String formNum) {
        DynamicObject form = QueryServiceHelper.queryOne("bos_formmeta", "id,bizappid",
                new QFilter[] {new QFilter("number", "=", formNum)});
        if (form == null) {
            return null;
        }
        String appId = form.getString("bizappid");
        if (appId != null && !appId.trim().isEmpty()) {
            return appId;
        }
        DynamicObject rel = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp",
                new QFilter[] {new QFilter("form", "=", form.getString("id"))});
        return rel == null ? null : rel.getString("bizapp");
    }

    /** The id of the app with the number, or null. */
    public static String getAppIdByAppNumber(String appNumber) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
        return appInfo == null ? null : appInfo.getId();
    }
}
