package kd.swc.hsbp.common.cache;

/**
 * 薪酬应用缓存：一个缓存区域内按键存取对象
 */
public interface ISWCAppCache {

    /**
     * The value under key cast to type, or null when there is none.
     */
    <T> T get(String key, Class<T> type);

    /**
     * Stores value under key, replacing any earlier value. A null value removes the key.
     */
    void put(String key, Object value);

    void remove(String key);
}
