// Stand-in for the platform's attachment permission parameters: an attachment id carries its app, entity, type and data
// id (URL-safe Base64 of JSON); parameters can be cached under a new random key that then serves as attachment id.
package kd.bos.svc.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionParam {

    private static final Map<String, Map<String, Object>> CACHE = new ConcurrentHashMap<>();

    private PermissionParam() {
    }

    public static String genAttacId(String appId, String entityNum, String entityType, long dataId, String extra) {
        Map<String, Object> params = new LinkedHashMap<>(8);
        params.put("appId", appId);
        params.put("entityNum", entityNum);
        params.put("entityType", entityType);
        params.put("dataId", dataId);
        params.put("extra", extra);
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8));
    }

    /** The parameters carried by an attachment id (cached ones first); empty when it carries none. */
    public static List<Map<String, Object>> getPermissionParamList(String attachId) {
        List<Map<String, Object>> result = new ArrayList<>(1);
        if (attachId == null) {
            return result;
        }
        Map<String, Object> cached = CACHE.get(attachId);
        if (cached != null) {
            result.add(new LinkedHashMap<>(cached));
            return result;
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(attachId), StandardCharsets.UTF_8);
            JSONObject params = JSON.parseObject(json);
            if (params != null) {
                result.add(new LinkedHashMap<>(params));
            }
        } catch (RuntimeException e) {
            // not an attachment id made by genAttacId: no parameters
        }
        return result;
    }

    /** Caches the parameters and returns the new key under which they are found. */
    public static String cachePermissionParam(Map<String, Object> params) {
        String key = UUID.randomUUID().toString().replace("-", "");
        CACHE.put(key, new LinkedHashMap<>(params));
        return key;
    }
}
