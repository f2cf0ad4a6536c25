/*
 * Decides whether the tax-calculation service is in use, either globally, for a country given by
 * id or number, or for a payroll task. The global and country checks read the
 * "taxservice_calculate" salary parameter map from an app cache and load it from the
 * salary-parameter helper on a cache miss. setTaxCalCacheMap refreshes that cache entry directly.
 * The task checks skip the cache and read the open-tax-cal flag of the task's calculation rule.
 */
package kd.swc.hsbp.business.taxservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 个税计算服务帮助类
 */
public class TaxCalServiceHelper {

    /**
     * This one string serves both as the cache region name and as the key of the entry inside it.
     */
    private static final String HSBS_TAX_CAL_PARAM = "hsbs_tax_cal_param";

    private static final String TAXSERVICE_CALCULATE = "taxservice_calculate";

    /**
     * Overwrites the cached entry with a freshly loaded parameter map; the getters reload only
     * when the entry is absent.
     */
    public static void setTaxCalCacheMap() {
        Map<String,Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(TAXSERVICE_CALCULATE);
        ISWCAppCache appCache = SWCAppCache.get(HSBS_TAX_CAL_PARAM);
        appCache.put(HSBS_TAX_CAL_PARAM,paramMap);
    }

    public static Boolean getTaxCalEnableStatus(){
        ISWCAppCache appCache = SWCAppCache.get(HSBS_TAX_CAL_PARAM);
        Map paramMap = appCache.get(HSBS_TAX_CAL_PARAM,Map.class);
        if(paramMap == null){
            paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(TAXSERVICE_CALCULATE);
            if(paramMap != null){
                appCache.put(HSBS_TAX_CAL_PARAM,paramMap);
                Boolean enable = (Boolean)paramMap.get("enableTaxCal");
                // A loaded map with no enableTaxCal key counts as disabled.
                enable = enable == null ? Boolean.FALSE:enable;
                return enable;
            }else{
                // An empty map is cached when no parameters exist, so later calls take the cached
                // branch and return FALSE without reloading until setTaxCalCacheMap runs.
                paramMap = new HashMap<>(16);
                appCache.put(HSBS_TAX_CAL_PARAM,paramMap);
                return Boolean.FALSE;
            }
        }else{
            Boolean enableTaxCal = (Boolean)paramMap.get("enableTaxCal");
            if(null == enableTaxCal) {
                enableTaxCal = Boolean.FALSE;
            }
            return enableTaxCal;
        }
    }

    public static Boolean getTaxCalEnableStatusByCountryId(long countryId){
        ISWCAppCache appCache = SWCAppCache.get(HSBS_TAX_CAL_PARAM);
        Map<String, Object> paramMap = appCache.get(HSBS_TAX_CAL_PARAM, Map.class);
        if (paramMap == null) {
            paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(TAXSERVICE_CALCULATE);
            // A missing or empty parameter map counts as disabled. A non-empty map loaded here is
            // used for this call but is not put into the cache.
            if (paramMap == null || paramMap.size() == 0) {
                paramMap = new HashMap<String, Object>(16);
                appCache.put(HSBS_TAX_CAL_PARAM, paramMap);
                return Boolean.FALSE;
            }
        }
        // Each countryInfo entry is a map read for its countryId, countryNumber and enableTaxCal
        // values.
        List<Map<String, Object>> countryList = (List<Map<String, Object>>) paramMap.get("countryInfo");
        if (countryList != null && countryList.size() != 0) {
            for (Map<String, Object> countryMap : countryList) {
                Object cacheCountryIdObj = countryMap.get("countryId");
                // countryId may arrive as a Long or an Integer, and both are widened to long. Any
                // other type stays 0L, so it can match only a requested countryId of 0.
                long cacheCountryId = 0L;
                if (cacheCountryIdObj instanceof Long) {
                    cacheCountryId = (Long) cacheCountryIdObj;
                } else if (cacheCountryIdObj instanceof Integer) {
                    // For example, Integer 1001 becomes 1001L and matches countryId 1001.
                    cacheCountryId =  Long.parseLong(String.valueOf(cacheCountryIdObj));
                }
                if (countryId == cacheCountryId) {
                    // The first matching entry wins, and its enableTaxCal is returned uncoerced,
                    // so an entry without that key yields null rather than FALSE.
                    return (Boolean) countryMap.get("enableTaxCal");
                }
            }
            // No entry matched the requested country, so the result is FALSE.
            return Boolean.FALSE;
        }else {
            return Boolean.FALSE;
        }
    }

    public static Boolean getTaxCalEnableStatusByTaskId(Long taskId){
        // Only the rule id and its open-tax-cal flag are queried. An unknown task id yields null,
        // which is reported as disabled.
        DynamicObject taskObj = new SWCDataServiceHelper("hsas_calpayrolltask").queryOriginalOne("calrulev.id,calrulev.opentaxcal", taskId);
        if(taskObj == null){
            return Boolean.FALSE;
        }
        return getTaxCalEnableStatusByTask(taskObj);
    }

    public static Boolean getTaxCalEnableStatusByTask(DynamicObject taskObj){
        String openTaxCal = taskObj.getString("calrulev.opentaxcal");
        // Any non-empty value other than "0", such as "1", counts as enabled.
        if (SWCStringUtils.isEmpty(openTaxCal) || SWCStringUtils.equals("0", openTaxCal)) {//0为不使用个税计算服务计算个税
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    public static Boolean getTaxCalEnableStatusByCountryNumber(String countryNumber){
        ISWCAppCache appCache = SWCAppCache.get(HSBS_TAX_CAL_PARAM);
        Map<String, Object> paramMap = appCache.get(HSBS_TAX_CAL_PARAM, Map.class);
        if (paramMap == null) {
            paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(TAXSERVICE_CALCULATE);
            if (paramMap == null || paramMap.size() == 0) {
                paramMap = new HashMap<String, Object>(16);
                appCache.put(HSBS_TAX_CAL_PARAM, paramMap);
                return Boolean.FALSE;
            }
        }
        List<Map<String, Object>> countryList = (List<Map<String, Object>>) paramMap.get("countryInfo");
        if (countryList != null && countryList.size() != 0) {
            for (Map<String, Object> countryMap : countryList) {
                String cacheCountryNumber = (String)countryMap.get("countryNumber");
                // The first entry whose countryNumber equals the requested number decides the
                // result.
                if (SWCStringUtils.equals(cacheCountryNumber,countryNumber)) {
                    return (Boolean) countryMap.get("enableTaxCal");
                }
            }
            return Boolean.FALSE;
        }else {
            return Boolean.FALSE;
        }
    }
}
