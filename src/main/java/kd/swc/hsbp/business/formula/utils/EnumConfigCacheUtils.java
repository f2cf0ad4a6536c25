/*
 * Serves an enum configuration's value-to-name pairs from the application cache "swc_enumconfig",
 * loading them from the hsbs_enumconfig entity on a miss. getEnumValue reads or fills the cache,
 * getEnumMap runs the query, and putEnumValueToCache drops the cached entry so the next read
 * reloads it. Both public methods build the same key from the enum id, so the two formats must
 * stay in step.
 */
package kd.swc.hsbp.business.formula.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * 从数据库取出枚举设置数据并放入缓存
 */
public class EnumConfigCacheUtils {
    /**
     * 获取枚举值
     *
     * @param enumId
     * @return
     */
    public static Map<String, String> getEnumValue(Long enumId) {
        ISWCAppCache appCache = SWCAppCache.get("swc_enumconfig");
        // For example, id 42 gives the key "cal_enumconfig_cachekey_42".
        String key = String.format(Locale.ROOT, "cal_enumconfig_cachekey_%s", enumId);
        Map<String, String> enumMap = (Map<String, String>) appCache.get(key, Map.class);
        // An empty map counts as a miss just like null, so an enum with no entries queries the
        // database on every call.
        if (enumMap == null || enumMap.size() == 0) {
            enumMap = getEnumMap(enumId);
            appCache.put(key, enumMap);
        }
        return enumMap;
    }

    /**
     * 取出枚举值设置数据
     *
     * @param enumId
     * @return
     */
    private static Map<String, String> getEnumMap(Long enumId) {
        Map<String, String> enumMap = new HashMap<>(16);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_enumconfig");
        String selectFields = "id,entryentity.enumvalue,entryentity.enumname";
        QFilter filter = new QFilter("id", "=", enumId);
        // The query returns one row per entry line, so each row adds one pair; if two lines share
        // an enum value, the later row overwrites the earlier name.
        DynamicObject[] dyObjs = helper.queryOriginalArray(selectFields, new QFilter[]{filter});
        for (DynamicObject obj : dyObjs) {
            String enumValue = obj.getString("entryentity.enumvalue");
            String enumName = obj.getString("entryentity.enumname");
            enumMap.put(enumValue, enumName);
        }
        return enumMap;
    }

    /**
     * 清除枚举设置数据的缓存
     *
     * @param enumId
     */
    public static void putEnumValueToCache(Long enumId) {
        // Removes the entry rather than writing one, so the next getEnumValue call for this id
        // misses and reloads from the database.
        ISWCAppCache appCache = SWCAppCache.get("swc_enumconfig");
        String enumCacheKey = String.format(Locale.ROOT, "cal_enumconfig_cachekey_%s", enumId);
        appCache.remove(enumCacheKey);
    }
}
