// Stand-in for the HR base layer's licence service. No licence is installed in the stand-in: every check refuses
// (infoType FORBIDDEN), no business object belongs to a licence group and no quota can be used.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public final class HRCertCommonHelper {

    private static final String NOT_LICENSED = "No licence is installed: the use is not licensed.";

    private HRCertCommonHelper() {
    }

    private static Map<String, String> refuse() {
        Map<String, String> result = new HashMap<>(4);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", NOT_LICENSED);
        result.put("showMessage", "true");
        return result;
    }

    /** Whether the app's form may still use licences: always refused. */
    public static Map<String, String> verifyCertCount(String appId, String formId) {
        return refuse();
    }

    /** Whether the group's quota covers count more persons: always refused. */
    public static Map<String, String> verifyCertCount(String groupId, int count) {
        return refuse();
    }

    /** Whether the group's licence is valid: always refused. */
    public static Map<String, String> verifyCertCount(String groupId) {
        return refuse();
    }

    /** Raises the used count of the app's licence: refused, nothing is counted. */
    public static Map<String, String> updateUsedCertCount(String appId, String formId, int count) {
        return refuse();
    }

    /** The licence group of the app's form: none, as no licence is installed. */
    public static String getGroupIdByBizObjID(String appId, String formId) {
        return null;
    }

    /** Display name of a licence group: its id, as no licence names are installed. */
    public static String getGroupName(String groupId) {
        return groupId;
    }
}
