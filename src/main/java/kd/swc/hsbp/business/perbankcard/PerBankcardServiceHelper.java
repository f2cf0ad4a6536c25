/*
 * Caches the "perbankcard" salary parameter map in an app cache under the hsbs_bankcardparam key
 * and reads boolean switches from it. setBankCardCacheMap reloads the map unconditionally, while
 * getBankCardParam fills the cache lazily under a distributed lock; getAuditStatus and
 * getUpdateSettingStatus read single keys through getParamKeyStatus.
 */
package kd.swc.hsbp.business.perbankcard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dlock.DLock;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * @Description 人员银行卡服务类
 */
public class PerBankcardServiceHelper {

    private static final String HSBS_BANKCARD_PARAM = "hsbs_bankcardparam";

    private static final String PERBANKCARD = "perbankcard";

    public static void setBankCardCacheMap() {
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(PERBANKCARD);
        ISWCAppCache appCache = SWCAppCache.get(HSBS_BANKCARD_PARAM);
        appCache.put(HSBS_BANKCARD_PARAM, paramMap);
    }

    /**
     * On a cache miss it takes a distributed lock, re-reads the cache in case another caller
     * filled it meanwhile, then loads the parameters. When none exist an empty map is cached so
     * later calls stop reloading. If the lock is not obtained within 5000 the still-null map is
     * returned; any exception yields an empty map.
     */
    public static Map getBankCardParam() {
        ISWCAppCache appCache = SWCAppCache.get(HSBS_BANKCARD_PARAM);
        Map paramMap = appCache.get(HSBS_BANKCARD_PARAM, Map.class);
        if (paramMap == null) {
            //加分布式锁
            DLock lock = DLock.create(HSBS_BANKCARD_PARAM);
            try {
                if (!lock.tryLock(5000)) {
                    return paramMap;
                }
                paramMap = appCache.get(HSBS_BANKCARD_PARAM, Map.class);
                if (paramMap == null) {
                    paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(PERBANKCARD);
                    if (paramMap != null) {
                        appCache.put(HSBS_BANKCARD_PARAM, paramMap);
                        return paramMap;
                    }
                    paramMap = new HashMap<String, Object>(16);
                    appCache.put(HSBS_BANKCARD_PARAM, paramMap);
                }
            } catch (Exception e) {
                return Collections.emptyMap();
            } finally {
                lock.unlock();
                lock.close();
            }

        }
        return paramMap;
    }

    /**
     * A null map or a missing key both give FALSE, so each switch is off unless the parameter
     * explicitly holds true.
     */
    private static Boolean getParamKeyStatus(String paramKey) {
        Map bankCardParam = getBankCardParam();
        if (bankCardParam == null) {
            return Boolean.FALSE;
        }
        return (Boolean) bankCardParam.getOrDefault(paramKey,Boolean.FALSE);
    }

    public static Boolean getAuditStatus() {
        return getParamKeyStatus("needaudit");
    }

    public static Boolean getUpdateSettingStatus() {
        return getParamKeyStatus("needupdateset");
    }
}
