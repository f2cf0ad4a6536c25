package kd.swc.hsbp.common.util;

import java.io.IOException;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * 薪酬JSON工具类
 */
public class SWCJSONUtils {

    /**
     * Writes the object as a JSON string. Serialization failures are reported as IOException.
     */
    public static String toString(Object obj) throws IOException {
        try {
            return JSON.toJSONString(obj);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Parses a JSON object text into a map; nested objects and arrays stay fastjson objects
     * (which are maps and lists). Null or "" gives null.
     */
    public static Map<String, Object> jsonToMap(String json) {
        if (SWCStringUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json);
    }
}
