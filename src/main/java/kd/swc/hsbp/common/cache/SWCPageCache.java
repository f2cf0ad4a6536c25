package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * 薪酬页面缓存：封装视图的页面缓存，页面缓存只存字符串，其他对象以 JSON 文本存放。
 */
public class SWCPageCache {

    private final IPageCache pageCache;

    public SWCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    /**
     * A String is stored as it is; any other object as its JSON text. A null value removes the key.
     */
    public void put(String key, Object value) {
        if (value == null) {
            pageCache.remove(key);
        } else if (value instanceof String) {
            pageCache.put(key, (String) value);
        } else {
            pageCache.put(key, JSON.toJSONString(value));
        }
    }

    /**
     * The cached text for String.class; otherwise the JSON text parsed into type. Null when the key
     * is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        String value = pageCache.get(key);
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return (T) value;
        }
        return JSON.parseObject(value, type);
    }
}
