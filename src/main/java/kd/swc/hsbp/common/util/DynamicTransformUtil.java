package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象转换工具类
 */
public class DynamicTransformUtil {

    /**
     * Copies the values of the needKeys properties of obj into a map keyed by those names, in
     * needKeys order; keys listed in ignoreKeys (may be null) are left out. Values are copied as
     * they are, e.g. a row of "id,name" gives {id=.., name=..}.
     */
    public static Map<String, Object> dynamicObjectToMap(DynamicObject obj, Collection<String> ignoreKeys,
            List<String> needKeys) {
        Map<String, Object> map = new LinkedHashMap<>(16);
        if (obj == null || needKeys == null) {
            return map;
        }
        for (String key : needKeys) {
            if (ignoreKeys != null && ignoreKeys.contains(key)) {
                continue;
            }
            map.put(key, obj.get(key));
        }
        return map;
    }
}
