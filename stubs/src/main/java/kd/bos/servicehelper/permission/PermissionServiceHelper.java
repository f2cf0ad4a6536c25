// Stand-in for the platform's permission service helper: functional permissions of users, granted by the stored
// "perm_userperm" rows, and data encryption with an encryption scheme (AES, see MultiEncrypters).
package kd.bos.servicehelper.permission;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.crypto.MultiEncrypters;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.permission.cache.model.EncryptionScheme;
import kd.bos.permission.util.SchemeUtil;
import kd.bos.servicehelper.QueryServiceHelper;

public final class PermissionServiceHelper {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * A grant: user, app, entity, permission item, and the organisation it holds on ("org"), or all of them ("allorg").
     * An organisation is in a view when a "bos_org_structure" row puts it there.
     */
    private static final String GRANT = "perm_userperm";
    /** The permission item of viewing an entity. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private PermissionServiceHelper() {
    }

    /** Organisations of the view on which the user holds the permission item of the entity. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
            String permItemId) {
        HasPermOrgResult granted = permOrgs(grantFilter(userId, appId, entityNum, permItemId));
        if (granted.hasAllOrgPerm()) {
            return granted;
        }
        DynamicObjectCollection inView = QueryServiceHelper.query("bos_org_structure", "org", new QFilter[] {
            new QFilter("view.number", "=", orgViewType), new QFilter("org", "in", granted.getHasPermOrgs())});
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject row : inView) {
            orgIds.add(row.getLong("org"));
        }
        return new HasPermOrgResult(false, new ArrayList<>(orgIds));
    }

    /** Organisations on which the user holds any permission. */
    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        return permOrgs(new QFilter("user", "=", userId));
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        return QueryServiceHelper.exists(GRANT, new QFilter[] {grantFilter(userId, appId, entityNum, permItemId)});
    }

    /** Whether the user holds the view permission item of the entity. */
    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        return hasSpecificPerm(userId, appId, entityNum, VIEW_PERM_ITEM);
    }

    public static boolean isSuperUser(long userId) {
        return SuperUserCache.isSuperUser(userId);
    }

    private static QFilter grantFilter(long userId, String appId, String entityNum, String permItemId) {
        return new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNum)
                .and("permitem", "=", permItemId);
    }

    /** All organisations when a matching grant is for all, else the organisations of the matching grants. */
    private static HasPermOrgResult permOrgs(QFilter grantFilter) {
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject grant : QueryServiceHelper.query(GRANT, "allorg,org", new QFilter[] {grantFilter})) {
            if (grant.getBoolean("allorg")) {
                return new HasPermOrgResult(true, new ArrayList<>(0));
            }
            orgIds.add(grant.getLong("org"));
        }
        return new HasPermOrgResult(false, new ArrayList<>(orgIds));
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
