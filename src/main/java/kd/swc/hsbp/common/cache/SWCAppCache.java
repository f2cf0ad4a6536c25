package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 薪酬应用缓存。每个区域名（如应用编码）对应一份 JVM 内的内存缓存，同一区域名在整个 JVM 中共享。
 * Values are kept as the objects given to put, so a caller that changes a cached object should
 * put it again, as it would with a shared cache.
 */
public class SWCAppCache implements ISWCAppCache {

    private static final Map<String, SWCAppCache> REGIONS = new ConcurrentHashMap<>(16);

    private final Map<String, Object> values = new ConcurrentHashMap<>(16);

    private SWCAppCache() {
    }

    /**
     * The cache of the region, created on first use.
     */
    public static ISWCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, key -> new SWCAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
