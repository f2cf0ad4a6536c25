// Stand-in for the platform's permission service helper: functional permissions of users (stored data, read from the
// entity store in a later issue) and data encryption with an encryption scheme (AES, see MultiEncrypters).
package kd.bos.servicehelper.permission;

import com.alibaba.fastjson.JSONObject;

import kd.bos.crypto.MultiEncrypters;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.model.EncryptionScheme;
import kd.bos.permission.util.SchemeUtil;

public final class PermissionServiceHelper {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private PermissionServiceHelper() {
    }

    /** Organisations of the view on which the user holds the permission item of the entity. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
            String permItemId) {
        throw new UnsupportedOperationException(
                "PermissionServiceHelper.getAllPermOrgs: grants are not in the store yet");
    }

    /** Organisations on which the user holds any permission. */
    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        throw new UnsupportedOperationException(
                "PermissionServiceHelper.getUserHasPermOrgs: grants are not in the store yet");
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        throw new UnsupportedOperationException(
                "PermissionServiceHelper.hasSpecificPerm: grants are not in the store yet");
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        throw new UnsupportedOperationException(
                "PermissionServiceHelper.hasViewPermission: grants are not in the store yet");
    }

    public static boolean isSuperUser(long userId) {
        throw new UnsupportedOperationException(
                "PermissionServiceHelper.isSuperUser: super users are not in the store yet");
    }

    /** Encrypts content with the scheme; result {success, data, description}. */
    public static JSONObject encryptData(Long encryptId, String content) {
        JSONObject result = new JSONObject();
        EncryptionScheme scheme = SchemeUtil.getEncryptionSchemeById(encryptId);
        if (scheme == null) {
            return fail(result, "encryption scheme not found: " + encryptId);
        }
        try {
            result.put("data", MultiEncrypters.encrypt(TRANSFORMATION, scheme.getKey(), 256, content));
            result.put("success", Boolean.TRUE);
            return result;
        } catch (RuntimeException e) {
            return fail(result, e.getMessage());
        }
    }

    /** Decrypts content with the scheme; result {success, data, description}. */
    public static JSONObject decryptData(Long encryptId, String content) {
        JSONObject result = new JSONObject();
        EncryptionScheme scheme = SchemeUtil.getEncryptionSchemeById(encryptId);
        if (scheme == null) {
            return fail(result, "encryption scheme not found: " + encryptId);
        }
        try {
            result.put("data", MultiEncrypters.decrypt(TRANSFORMATION, scheme.getKey(), 256, content));
            result.put("success", Boolean.TRUE);
            return result;
        } catch (RuntimeException e) {
            return fail(result, e.getMessage());
        }
    }

    private static JSONObject fail(JSONObject result, String description) {
        result.put("success", Boolean.FALSE);
        result.put("description", description);
        return result;
    }
}
