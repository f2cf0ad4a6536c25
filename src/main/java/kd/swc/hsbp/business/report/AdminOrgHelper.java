/*
 * Helpers for administrative organizations. They work on long numbers, which chain organization
 * codes with '!', and they look up organizations through haos batch query services called via
 * SWCMServiceUtils. The level helpers only handle the string. The single-id query helpers wrap the
 * id in a one-element list and query as of the current date.
 */
package kd.swc.hsbp.business.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.lang3.StringUtils;

public class AdminOrgHelper {
    // 管理组织长编码间隔符
    public static final char REGEX_ORGLONGNUMBER_SPLIT = '!';

    public static final String KEY_ORGID = "orgId";
    public static final String KEY_ORGNUMBER = "orgNumber";
    public static final String KEY_ORGLEVEL = "orgLevel";
    public static final String KEY_ORGNAME = "orgName";
    public static final String KEY_STRUCTLONGNUMBER = "structLongNumber";
    public static final String KEY_ORGLONGNUMBER = "longnumber";

    /**
     * Returns the number of segments, which is the separator count plus one. For example, A!B!C
     * has two '!' and gives 3, a string with no '!' gives 1, and a blank string gives 0.
     */
    public static int getAdminOrgLevel(String longNumber) {
        if (StringUtils.isBlank(longNumber)) {
            return 0;
        }

        int count = 0;
        int index = 0;
        while ((index = longNumber.indexOf(REGEX_ORGLONGNUMBER_SPLIT, index)) != -1) {
            index++;
            count++;
        }
        return count + 1;
    }

    /**
     * 获取行政组织对应置级的编码
     * 
     * @param longNumber
     * @param level
     * @return
     */
    public static String getAdminOrgNumberByLevel(String longNumber, int level) {
        // Keeps the first level segments joined by '!', so A!B!C with level 2 gives A!B. A level
        // above the segment count returns every segment. A blank input or a level below 1 returns
        // an empty string.
        if (StringUtils.isBlank(longNumber) || level < 1) {
            return "";
        }
        StringBuilder orgNumber = new StringBuilder();
        String[] orgNumberArray = longNumber.split("!");
        for (int i = 0; i < orgNumberArray.length; i++) {
            if (i >= level) {
                break;
            }
            if (i == 0) {
                orgNumber.append(orgNumberArray[i]);
            } else {
                orgNumber.append(REGEX_ORGLONGNUMBER_SPLIT).append(orgNumberArray[i]);
            }
        }
        return orgNumber.toString();
    }

    /**
     * 获取所有下级行政组织
     * 
     * @param adminOrgId
     * @return
     */
    public static List<Map<String, Object>> getAllSubAdminOrg(Long adminOrgId) {
        List<Long> orgIdList = new ArrayList<>(1);
        orgIdList.add(adminOrgId);
        return getAllSubAdminOrg(orgIdList, new Date());
    }

    /**
     * 批量查询所有下级行政组织
     * 
     * @param adminOrgIds
     * @param date
     * @return
     */
    public static List<Map<String, Object>> getAllSubAdminOrg(List<Long> adminOrgIds, Date date) {
        // The service result is cast without a check. A result that is not a List fails here with
        // ClassCastException.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> adminOrgMapList = (List<Map<String, Object>>)SWCMServiceUtils
            .invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "batchGetAllSubOrg",
                new Object[] {adminOrgIds, date});
        return adminOrgMapList;
    }

    /**
     * 通过行政组织ID查询行政组织
     * 
     * @param adminOrgId
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getAdminOrgDataMap(Long adminOrgId) {
        List<Long> orgIdList = new ArrayList<>(1);
        orgIdList.add(adminOrgId);
        // The service result is keyed by the id as a string, hence String.valueOf. Null is
        // returned when the id is not in the result.
        Map<String, Map<String, Object>> adminOrgMap = (Map<String, Map<String, Object>>)SWCMServiceUtils
            .invokeHRMPService("haos", "IHAOSBatchAdminOrgStructQueryService", "adminOrgStructQuery",
                new Object[] {orgIdList, new Date(), Boolean.TRUE});
        return adminOrgMap.get(String.valueOf(adminOrgId));
    }

}
