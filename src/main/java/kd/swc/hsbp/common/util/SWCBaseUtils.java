package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;

/**
 * 薪酬基础工具类
 */
public class SWCBaseUtils {

    /**
     * Joins the elements' string forms in iteration order, e.g. [a, b] with "," gives "a,b". A null
     * element is written as "null"; a null collection gives "".
     */
    public static String join(Collection<?> collection, String separator) {
        StringJoiner joiner = new StringJoiner(separator);
        if (collection != null) {
            for (Object obj : collection) {
                joiner.add(String.valueOf(obj));
            }
        }
        return joiner.toString();
    }

    /**
     * The object as JSON text, built from its getters; null gives "null".
     */
    public static String pojo2Json(Object pojo) {
        return JSON.toJSONString(pojo);
    }
}
