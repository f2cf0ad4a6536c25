/*
 * Static helpers that answer permission questions for salary business code. They wrap the platform
 * permission services, the remote HR permission services reached through
 * SWCMServiceUtils.invokeHRMPService, and the metadata caches. The org and dimension getters share
 * one result convention: null means the user holds every value, an empty set means none, and
 * otherwise the set lists the permitted ids; getSetFromDimValue turns each dimension result into
 * that form. Page checks read the current and parent FormShowParameter through the session and
 * mark the current one when rights have been cancelled. Overloads without a userId take the
 * current user from RequestContext, so they need an active request.
 */
package kd.swc.hsbp.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.utils.DbTypeConverter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hsbp.common.enums.SWCErrorInfoEnum;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * Stateless holder of static methods, so callers never create it; the logger is its only field.
 */
public class SWCPermissionServiceHelper {

    /**
     * Shared logger for failed remote dimension calls, metadata lookup errors, and the branch
     * taken by getAuthorizedDataRuleQFilter.
     */
    private static Log logger = LogFactory.getLog(SWCPermissionServiceHelper.class);

    /**
     * @return 是否超级用户
     */
    public static boolean isSuperUser() {
        // Uses getCurrUserId, the numeric id of the request user, rather than parsing the string
        // id the way hasPerm(String, String, String) does.
        long userId =  RequestContext.get().getCurrUserId();
        return SuperUserCache.isSuperUser(userId);
    }

    /**
     * 判断某用户拥有给定业务组织的操作权限？
     *
     * @param userId       用户ID
     * @param orgId        业务组织ID
     * @param appId        应用ID
     * @param entityNum    实体ID
     * @param permItemId   权限项ID
     * @return 是否拥有给定组织的操作权限
     */
    public static boolean hasPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
        // The org view type is fixed to "11" here, the same value the shorter getPermOrgs
        // overloads pass.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, permItemId);
        // Holding every org short-circuits to true, so orgId is not checked at all in that case;
        // with orgId 5 and all-org rights the answer is true.
        if (result.hasAllOrgPerm()) {
            return true;
        }
        // Otherwise the answer is plain membership: for permitted orgs [3, 7], orgId 7 gives true
        // and orgId 8 gives false.
        List<Long> orgIds = result.getHasPermOrgs();
        return orgIds.contains(orgId);
    }

    /**
     * 当前用户在单据视图下有权限的业务单元
     * @return 业务单元是否全选、有权限的业务单元
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNum, String permItemId) {
        // Fixes the view type to "11" and forwards to the four-argument overload, which adds the
        // current user.
        return getPermOrgs("11", appId, entityNum, permItemId);
    }

    /**
     * 当前用户在指定视图下的有权限的组织
     * 常用于业务权限控制判断时，参数permItemId应用新建或查看权限项的权限id
     * @return 组织是否全选、有权限的组织
     */
    public static HasPermOrgResult getPermOrgs(String orgViewType, String appId, String entityNum, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        // Passes every argument through unchanged, so the caller's orgViewType selects which org
        // view is checked.
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId);
    }

    /**
     * 当前用户在单据视图下对实体有权限的业务单元
     * @return 业务单元是否全选、有权限的业务单元
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNum) {
        long userId =  RequestContext.get().getCurrUserId();
        // Same as the other two-argument lookups, but the permission item is fixed to the constant
        // "47150e89000000ac" instead of being supplied by the caller.
        return PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, "47150e89000000ac");
    }

    /**
     * 某用户在单据视图下对某实体有权限的业务单元
     *
     * @param userId     用户id
     * @param appId      业务应用id
     * @param entityNum  实体标识
     * @return 业务单元是否全选、有权限的业务单元
     */
    public static HasPermOrgResult getPermOrgs(Long userId, String appId, String entityNum) {
        // Same fixed view type and permission item as getPermOrgs(appId, entityNum), but for an
        // explicit user instead of the request user.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, "47150e89000000ac");
        return result;
    }

    /**
     * 用户的有权限的组织范围，不考虑权限实体！
     *
     * @param userId 用户ID
     * @return 拥有全部组织权限时返回null，否则返回有权限的组织
     */
    public static List<Long> getUserHasPermOrgs(Long userId) {
        // Not tied to any app, entity or permission item, so this answers which orgs the user may
        // reach at all.
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId);
        // Translates the all-org flag into the null convention shared with the other org getters,
        // so callers must treat null as unrestricted and not as empty.
        if(result.hasAllOrgPerm()){
            return null;
        }
        return result.getHasPermOrgs();
    }

    /**
     * 用户是否对给定节点拥有给定权限项
     * 结合菜单缓存，可以判断菜单是否应该显示
     * 结合元数据缓存，可以判断按钮是否应用显示
     * @param userId
     * @param pageOrEntityName  可以是页面标识，也可以是实体标识
     * @param permItemNum
     * @return
     */
    public static boolean hasPermByPermItemNum(long userId, String pageOrEntityName, String permItemNum){
        // Assigned again from the form row below; the initial value is never read.
        String appId = "";
        QFilter[] filters = new QFilter[]{ new QFilter("number", "=", pageOrEntityName)};
        // Looks up the page or entity by its number in the cached form metadata, reading only its
        // id and bizappid.
        DynamicObject formDy = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,bizappid", filters);
        // An unknown number fails fast with a localized business exception that names the number,
        // instead of returning false.
        if(formDy == null){
            throw new KDBizException(ResManager.loadKDString("{0}页面不存在。", "SWCPermissionServiceHelper_0", "swc-hsbp-business",new Object[]{pageOrEntityName}));
        }
        String formId = formDy.getString("id");
        appId = formDy.getString("bizappid");
        // When the form row has no business app set, the app is found through the developer-portal
        // relation table by form id.
        if(SWCStringUtils.isEmpty(appId)){
            appId = getAppIdByFormId(formId);
        }
        String permItemId = "";
        QFilter[] permItemFilters = new QFilter[]{ new QFilter("number", "=", permItemNum)};
        // Converts the permission item number into its id, because hasPerm and the platform check
        // work with ids.
        DynamicObject permItemDy = BusinessDataServiceHelper.loadSingleFromCache("perm_permitem", "id", permItemFilters);
        if (permItemDy == null) {
            throw new KDBizException(ResManager.loadKDString("{0}权限项不存在。", "SWCPermissionServiceHelper_1", "swc-hsbp-business",new Object[]{permItemNum}));
        }
        permItemId = permItemDy.getString("id");
        // Delegates to the four-argument hasPerm once both the app id and the permission item id
        // are known.
        return hasPerm(userId, appId, pageOrEntityName, permItemId);
    }

    /**
     * 用户是否对给定节点拥有给定权限项
     * 结合菜单缓存，可以判断菜单是否应该显示
     * 结合元数据缓存，可以判断按钮是否应用显示
     * @param userId
     * @param pageOrEntityName  可以是页面标识，也可以是实体标识
     * @param permItemId
     * @return
     */
    public static boolean hasPerm(long userId, String pageOrEntityName, String permItemId){
        String appId = "";
        QFilter[] filters = new QFilter[]{ new QFilter("number", "=", pageOrEntityName)};
        // Same form lookup and app fallback as hasPermByPermItemNum, for callers that already have
        // the permission item id.
        DynamicObject formDy = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,bizappid", filters);
        if(formDy == null){
            throw new KDBizException(ResManager.loadKDString("{0}页面不存在。", "SWCPermissionServiceHelper_0", "swc-hsbp-business",new Object[]{pageOrEntityName}));
        }
        String formId = formDy.getString("id");
        appId = formDy.getString("bizappid");
        if(SWCStringUtils.isEmpty(appId)){
            appId = getAppIdByFormId(formId);
        }
        return hasPerm(userId, appId, pageOrEntityName, permItemId);
    }
    /**
     * Finds the business app that a form belongs to by reading the bizapp column of its row in
     * bos_devportal_unitrelform; used by the overloads whose form metadata has no bizappid.
     */
    private static String getAppIdByFormId(String formId){
        QFilter[] filters = new QFilter[]{ new QFilter("form", "=", formId)};
        // queryOne returns a single row for the form filter, and only the bizapp column is
        // requested.
        DynamicObject unitRelForm = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp", filters);
        String bizAppId = unitRelForm.getString("bizapp");
        return bizAppId;
    }
    /**
     * 用户是否对给定节点拥有给定权限项
     * 结合菜单缓存，可以判断菜单是否应该显示
     * 结合元数据缓存，可以判断按钮是否应用显示
     * @param userId
     * @param appId
     * @param pageOrEntityName  可以是页面标识，也可以是实体标识
     * @param permItemNum
     * @return
     */
    public static boolean hasPermByPermItemNum(long userId, String appId, String pageOrEntityName, String permItemNum){
        // The caller supplies the app id, so unlike the three-argument overload no form metadata
        // lookup happens; only the permission item number is resolved.
        String permItemId = "";
        QFilter[] permItemFilters = new QFilter[]{ new QFilter("number", "=", permItemNum)};
        DynamicObject permItemDy = BusinessDataServiceHelper.loadSingleFromCache("perm_permitem", "id", permItemFilters);
        if (permItemDy == null) {
            throw new KDBizException(ResManager.loadKDString("{0}权限项不存在。", "SWCPermissionServiceHelper_1", "swc-hsbp-business",new Object[]{permItemNum}));
        }
        permItemId = permItemDy.getString("id");
        return hasPerm(userId, appId, pageOrEntityName, permItemId);
    }
    /**
     * 用户是否对给定节点拥有给定权限项
     * 结合菜单缓存，可以判断菜单是否应该显示
     * 结合元数据缓存，可以判断按钮是否应用显示
     * @param userId
     * @param appId
     * @param pageOrEntityName  可以是页面标识，也可以是实体标识
     * @param permItemId
     * @return
     */
    public static boolean hasPerm(long userId, String appId, String pageOrEntityName, String permItemId){
        // Every hasPerm and hasPermByPermItemNum overload ends here; the answer comes from the
        // platform's hasSpecificPerm for this exact app, page or entity, and permission item.
        return PermissionServiceHelper.hasSpecificPerm(userId, appId, pageOrEntityName, permItemId);
    }

    /**
     * 用户是否对当前应用/菜单下拥有给定权限项
     * 结合菜单缓存，可以判断菜单是否应该显示
     * 结合元数据缓存，可以判断按钮是否应用显示
     * @param appId  应用标识或菜单标识
     * @param pageOrEntityName 页面标识，用于校验，也可以是实体标识
     * @param permItemId
     * @return
     */
    public static boolean hasPerm(String appId, String pageOrEntityName, String permItemId){
        // Takes the user id from the string getUserId and parses it, so a non-numeric id throws
        // NumberFormatException before any permission check.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return PermissionServiceHelper.hasSpecificPerm(userId, appId, pageOrEntityName, permItemId);
    }

    /**
     *
     * @param opName 操作名称
     * @return
     * @deprecated 请用带实体的权限提示信息
     */
    @Deprecated
    public static String getNoPermTips(String opName) {
        // An empty operation name gives the generic no-permission text instead of a message with
        // an empty placeholder.
        if (SWCStringUtils.isEmpty(opName)) {
            return ResManager.loadKDString("无操作权限，请联系管理员。", "SWCPermissionServiceHelper_2", "swc-hsbp-business");
        }
        // The localized template uses a %s placeholder, filled with String.format under
        // Locale.ROOT so the result does not depend on the default locale.
        return String.format(Locale.ROOT, ResManager.loadKDString("无“%s”操作权限，请联系管理员。", "SWCPermissionServiceHelper_3", "swc-hsbp-business"), opName);
    }

    /**
     *
     * @param entityName
     * @param opName 操作名称
     * @return
     */
    public static String getNoPermTips(String entityName, String opName) {
        // If either name is empty the generic message is returned, so both placeholders are filled
        // only when both values exist.
        if (SWCStringUtils.isEmpty(entityName) || SWCStringUtils.isEmpty(opName)) {
            return ResManager.loadKDString("无操作权限，请联系管理员。", "SWCPermissionServiceHelper_2", "swc-hsbp-business");
        }
        // MessageFormat fills {0} with the entity name and {1} with the operation name, the same
        // resource key checkEntityOperatePerm uses for its error notification.
        String noPermTips = MessageFormat.format(ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。",
            "SWCPermissionServiceHelper_4", "swc-hsbp-business"), new Object[] {entityName,opName});
        return noPermTips;
    }

    /**
     * 判断用户在给定应用下对应某实体是否具有对应权限项的查看权限，再延展判断某权限项是否有数据查看范围。
     * 常用于判断某权限项是否有查看权限，以此控制页面元素的控制
     * 
     * @param appId
     *            应用标识
     * @param entityNum
     *            实体标识
     * @return
     */
    public static boolean hasViewPermission(String appId, String entityNum) {
        // Parses the string user id like hasPerm(String, String, String); the platform decides
        // whether the user has view permission on the entity.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return PermissionServiceHelper.hasViewPermission(userId, appId, entityNum);
    }

    /**
     * 获取有权限的行政组织范围
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @param propKey      属性标识
     * @return 若有查看/编辑所有组织的权限，返回null，否则返回授权组织的Set
     */
    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId,
                                                     String propKey) {
        // Forwards with the request user to the overload that calls the remote admin-org service.
        Long userId = RequestContext.get().getCurrUserId();
        return getAdminOrgSetByPermItem(userId, appId, entityNumber, permItemId, propKey);
    }

    /**
     * 获取给定用户、给定实体有权限的行政组织Set
     *
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @param propKey
     * @return
     */
    public static Set<Long> getAdminOrgSetByPermItem(Long userId,
        String appId, String entityNumber, String permItemId, String propKey) {
        // Asks the remote hrcs service for the admin orgs authorized for this user, entity,
        // permission item and property key; propKey is passed through unchanged.
        AuthorizedOrgResult result = (AuthorizedOrgResult)SWCMServiceUtils.invokeHRMPService("hrcs",
            "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
            new Object[] {userId, appId, entityNumber, permItemId, propKey});
        // The all-org flag becomes null, matching the convention in the class overview, so a null
        // return must be read as unrestricted.
        if (result.isHasAllOrgPerm()) {
            return null;
        }
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        // The list is copied into a HashSet, so duplicate ids collapse; a missing list becomes an
        // empty set, meaning no permitted admin orgs.
        if (hasPermOrgs != null) {
            return new HashSet<>(hasPermOrgs);
        } else {
            return new HashSet<>(16);
        }
    }

    /**
     * 基于主数据人员F7获取给定用户、给定实体有权限的行政组织Set
     *
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @param propKey
     * @return
     */
    public static Set<Long> getAuthorizedAdminOrgsF7(Long userId,
                                                     String appId, String entityNumber, String permItemId, String propKey) {
        // Same conversion as getAdminOrgSetByPermItem, but it calls the service's
        // getAuthorizedAdminOrgsF7 method, the variant used for the person F7 selector.
        AuthorizedOrgResult result = (AuthorizedOrgResult)SWCMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
                new Object[] {userId, appId, entityNumber, permItemId, propKey});
        if (result.isHasAllOrgPerm()) {
            return null;
        }
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        if (hasPermOrgs != null) {
            return new HashSet<>(hasPermOrgs);
        } else {
            return new HashSet<>(16);
        }
    }

    /**
     * 获取有权限的行政组织范围
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @param propKey      属性标识
     * @return 行政组织授权结果
     */
    public static AuthorizedOrgResult getAuthorizedAdminOrgs(String appId, String entityNumber, String permItemId,
                                                             String propKey) {
        Long userId = RequestContext.get().getCurrUserId();
        // Returns the raw AuthorizedOrgResult for the current user without applying the
        // null-for-all conversion, for callers that want the flag and list themselves.
        return (AuthorizedOrgResult) SWCMServiceUtils.invokeHRMPService("hrcs",
            "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
            new Object[] {userId, appId, entityNumber, permItemId, propKey});
    }

    /**
     * 获取给定维度值结果
     *
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @param dimNumber
     * @return 返回类型结构如下：
     *         {
     *         //是否有全部维度数据权限
     *         boolean isAll,
     *         //有权限的维度数据值ID集合
     *         Set<String> dimValueIds
     *         }
     */
    public static DimValueResult getDimValueResult(Long userId,
        String appId, String entityNumber, String permItemId, String dimNumber) {
        // Single entry point for the dimension-based getters below; each passes its own dimension
        // number such as empgroup, country or taxunit, and the result goes through
        // getSetFromDimValue.
        return (DimValueResult) SWCMServiceUtils.invokeHRMPService("hrcs",
            "IHRCSBizDataPermissionService", "getEntityDimValue",
            new Object[] {userId, appId, entityNumber, permItemId, dimNumber});
    }

    /**
     * 获取有权限的薪酬组范围
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @return 若用户具备所有薪酬组范围的权限，返回null，否则返回授权薪酬组的Set
     */
    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber) {
        // Uses the same fixed permission item constant as getPermOrgs(appId, entityNum).
        return getEmpgrpSetByPermItem(appId, entityNumber, "47150e89000000ac");
    }

    /**
     * 获取有权限的薪酬组范围
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若用户具备所有薪酬组范围的权限，返回null，否则返回授权薪酬组的Set
     */
    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        return getEmpgrpSetByPermItem(userId, appId, entityNumber, permItemId);
    }

    /**
     * 获取给定用户、给定实体有权限的薪酬组Set
     *
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static Set<Long> getEmpgrpSetByPermItem(Long userId,
                                                   String appId, String entityNumber, String permItemId) {
        // Reads the empgroup dimension for the given user; null from here means every group is
        // permitted.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "empgroup");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 查询应用所属且有权限的薪酬组
     * 
     * @param appNumber
     * @return
     */
    public static Set<Long> getEmpgrpSetByPermItemAndApp(String appNumber, String appId, String entityNumber) {
        // Groups linked to the app come from the hbss service; if the app has none, the method
        // returns null straight away without asking for permissions.
        List<Long> appEmpGroupIdList = getEmpgroupByAppNumber(appNumber);
        if (CollectionUtils.isEmpty(appEmpGroupIdList)) {
            return null;
        }
        // Copied into a set so the membership test in the filter below is a hash lookup.
        Set<Long> appEmpGroupIdSet = Sets.newHashSet(appEmpGroupIdList);
        // The permission lookup always uses the fixed permission item, whatever the caller's
        // entity.
        Set<Long> empGroupSet = getEmpgrpSetByPermItem(appId, entityNumber, "47150e89000000ac");
        // Unrestricted permission means every group of the app is allowed, so the app's set is
        // returned as it is.
        if (empGroupSet == null) {
            return appEmpGroupIdSet;
        } else {
            // Otherwise the intersection: app groups {1, 2, 3} and permitted groups {2, 4} give
            // {2}.
            return empGroupSet.stream().filter(id -> appEmpGroupIdSet.contains(id)).collect(Collectors.toSet());
        }
    }

    /**
     * 获取给定用户、给定实体有权限的算薪核算组Set
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有权限的算薪核算组，返回null，否则返回授权算薪核算组的Set
     */
    public static Set<Long> getPayrollGrpSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Same pattern as the other dimension getters: the current user and the payrollgrp
        // dimension, converted by getSetFromDimValue.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "payrollgrp");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取给定用户、给定实体有权限的核算场景Set
     * 
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static Set<Long> getPayrollSceneSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the payrollscene dimension; null means every scene is permitted, an empty set
        // means none.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "payrollscene");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取给定用户、给定实体有权限的薪资核算项Set
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有权限的薪资核算项，返回null，否则返回授权薪资核算项的Set
     */
    public static Set<Long> getPayrollCalSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the payrollcal dimension for the current user.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
                permItemId, "payrollcal");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取给定用户、给定实体有权限的国家地区Set
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有权限的国家地区，返回null，否则返回授权国家地区的Set
     */
    public static Set<Long> getCountrySetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the country dimension; ids come back as strings and are parsed to Long by
        // getSetFromDimValue.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "country");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取给定用户、给定实体有权限的业务项Set
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有权限的权限项，返回null，否则返回授权业务项的Set
     */
    public static Set<Long> getBizItemSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the bizitem dimension for the current user.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "bizitem");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取给定用户、给定实体有权限的业务项目类Set
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有权限的权限项，返回null，否则返回授权业务项目类的Set
     */
    public static Set<Long> getBizItemCategorySetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the bizitemcategory dimension for the current user.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "bizitemcategory");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取给定用户、给定实体有权限的业务项目组Set
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有权限的权限项，返回null，否则返回授权业务项目组的Set
     */
    public static Set<Long> getBizItemGrpSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the bizitemgroup dimension for the current user.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "bizitemgroup");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取有权限的管理组织范围(取自权限方案配置)
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有查看/编辑所有组织的权限，返回null，否则返回授权组织的Set
     * @deprecated 使用可传propKey的重载方法替代
     */
    @Deprecated
    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Unlike the four-argument overload, this reads the adminorgteam dimension through
        // getEntityDimValue instead of calling the remote admin-org service.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "adminorgteam");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * Turns a remote dimension result into the null-for-all, empty-for-none Set<Long> convention
     * used by every dimension getter.
     */
    private static Set<Long> getSetFromDimValue(DimValueResult dimValueResult) {
        // A null result is logged as a failed call and then treated as no permission, so a remote
        // failure restricts access rather than opening it.
        if (dimValueResult != null) {
            // isAll maps to null, meaning no restriction on this dimension.
            if (dimValueResult.isAll()) {
                return null;
            } else {
                Set<String> dimValueIds = dimValueResult.getDimValueIds();
                // A missing or empty id set means no permitted values, so an empty set is returned
                // rather than null.
                if(dimValueIds == null || dimValueIds.isEmpty()) {
                    return new HashSet<>();
                }
                // Null ids are skipped and the others are trimmed before parsing: {" 101", "202",
                // null} gives {101, 202}. A non-numeric id throws NumberFormatException.
                return dimValueIds.stream().filter(id -> id != null).map(id -> Long.parseLong(id.trim())).collect(Collectors.toSet());
            }
        } else {
            logger.error("call IHRCSBizDataPermissionService.getEntityDimValue API error!");
            return new HashSet<>();
        }
    }

    /**
     * 基于应用编号查询关联薪酬组ID
     * @param appNumber 应用编号
     * @return 关联薪酬组ID
     */
    public static List<Long> getEmpgroupByAppNumber(String appNumber) {
        // The hbss service returns the group ids linked to the app number; the result is cast
        // unchecked to List<Long> and may be null or empty.
        return (List<Long>) SWCMServiceUtils.invokeHRMPService("hbss", "IHBSSService",
            "getEmpgroupByAppNumber", new Object[] {appNumber});
    }

    /**
     * 根据部门查询所有公司
     *
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @param propKey
     * @return
     */
    public static Set<Long> getAllCompanyByDpt(String appId, String entityNumber,
        String permItemId, String propKey) {
        // Admin orgs the current user may see; null here means all of them.
        Set<Long> adminOrgIds = getAdminOrgSetByPermItem(appId, entityNumber, permItemId, propKey);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("haos_adminorghr");
        // null means all admin orgs: an always-true filter, as in queryBaseDataUseOrgSet
        QFilter filter = adminOrgIds == null ? new QFilter("1", "=", 1) : new QFilter("id", "in", adminOrgIds);
        // Only the company column is read, one row per matching admin org.
        DynamicObjectCollection dyColl = helper.queryOriginalCollection("company",
            new QFilter[] {filter});
        Set<Long> companyIds = Sets.newHashSet();
        for (DynamicObject dynamicObject : dyColl) {
            long companyId = dynamicObject.getLong("company");
            // Admin orgs without a company read as 0 and are skipped; because companyIds is a set,
            // several departments of one company add it only once.
            if (companyId != 0L) {
                companyIds.add(companyId);
            }
        }
        return companyIds;
    }

    /**
     * 基础资料公私有判断
     * @param entityID
     * @param orgID
     * @return
     */
    public static QFilter getBaseDataFilter(String entityID, Long orgID) {
        // Delegates to the platform to build the filter that limits base data of entityID to what
        // orgID may use.
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID);
    }

    /**
     * 基础资料组织公有私有判断
     * @param entityID
     * @param orgID
     * @param isRemoveDup 是否需要剔除当前组织对其他组织公司的引用
     * @return
     */
    public static QFilter getBaseDataFilter(String entityID, List<Long> orgID, boolean isRemoveDup){
        // List variant of the same platform call; isRemoveDup is passed through unchanged.
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID,isRemoveDup);
    }

    /**
     * 获取需要校验组织标识的基础资料数据，在当前组织下引用合法性
     *
     * @param inputEntityDies
     *            输入的数据集
     * @param orgFieldId
     *            数据集中基础资料字段所在的组织字段
     * @param refField
     *            数据集中的基础资料字段
     * @param entryEntity
     *            数据集中的基础资料字段所在的分录实体(如果有)
     * @return
     */
    public static Set<Long> getValidBaseDataEntityIds(Collection<DynamicObject> inputEntityDies,
        String orgFieldId, String refField, String entryEntity) {
        // Null or empty input gives an empty set before any metadata is read.
        if (inputEntityDies == null || inputEntityDies.size() == 0) {
            return new HashSet<>(0);
        }
        boolean isEntryEntity = HRStringUtils.isNotEmpty(entryEntity);
        // Only the first record's type is checked for the org field and entry entity, so all
        // records are expected to share one type.
        DynamicObject entityDy = inputEntityDies.iterator().next();
        DataEntityPropertyCollection properties = entityDy.getDynamicObjectType().getProperties();
        // When the org field, or a requested entry entity, is not a property of that type, nothing
        // can be validated and an empty set is returned.
        boolean isValid = properties.containsKey(orgFieldId)
            && (!isEntryEntity || properties.containsKey(entryEntity));
        if (!isValid) {
            return new HashSet<>(0);
        }
        // 按组织分类
        Map<Long, List<DynamicObject>> inputEntityDyGroupByOrg =
            inputEntityDies.stream().collect(Collectors
                .groupingBy(inputEntityDy -> inputEntityDy.getLong(orgFieldId + ".id")));
        Set<Long> validBaseDataIds = new HashSet<>(16);
        for (Map.Entry<Long, List<DynamicObject>> inputEntityDyGroupByOrgEntry : inputEntityDyGroupByOrg
            .entrySet()) {
            // Results of each org group are merged into one set, so an id valid for any org
            // appears in the result.
            Set<Long> subValidBaseDataIds =
                getSubValidBaseDataIds(isEntryEntity, inputEntityDyGroupByOrgEntry.getKey(),
                    inputEntityDyGroupByOrgEntry.getValue(), refField, entryEntity);
            validBaseDataIds.addAll(subValidBaseDataIds);
        }

        return validBaseDataIds;
    }

    /**
     * 子过滤 获取有效数据ids
     *
     * @param isEntryEntity
     * @param orgId
     * @return
     */
    private static Set<Long> getSubValidBaseDataIds(boolean isEntryEntity, Long orgId,
        List<DynamicObject> subInputEntityDies, String refField, String entryEntity) {
        // A group without an org, or without records, contributes nothing.
        if (orgId == null || subInputEntityDies == null || subInputEntityDies.isEmpty()) {
            return new HashSet<>(0);
        }
        List<DynamicObject> refEntities;
        if (isEntryEntity) {
            // With an entry entity, references are collected from every entry row of every record
            // instead of from the header field.
            refEntities = subInputEntityDies.stream()
                .flatMap(
                    inputEntityDy -> inputEntityDy.getDynamicObjectCollection(entryEntity).stream())
                .filter(entityEntityDy -> entityEntityDy.getDynamicObject(refField) != null
                    && entityEntityDy.getLong(refField + ".id") != 0L)
                .map(tmpEntityDy -> tmpEntityDy.getDynamicObject(refField))
                .collect(Collectors.toList());

        } else {
            // Without an entry entity, references are read from the header field of each record.
            refEntities = subInputEntityDies.stream()
                .filter(tmpEntityDy -> tmpEntityDy.getDynamicObject(refField) != null
                    && tmpEntityDy.getLong(refField + ".id") != 0L)
                .map(tmpEntityDy -> tmpEntityDy.getDynamicObject(refField))
                .collect(Collectors.toList());
        }

        if (refEntities.size() == 0) {
            return new HashSet<>(0);
        }
        // The entity name is taken from the first reference, so all references in the group are
        // queried against that one entity.
        String refEntityName = refEntities.get(0).getDynamicObjectType().getName();
        List<Long> refEntityIds =
            refEntities.stream().map(refEntity -> refEntity.getLong("id")).collect(Collectors.toList());
        // Restricts the query to base data this org may use, then ANDs it with the list of
        // referenced ids.
        QFilter orgBaseDataFilter = getBaseDataFilter(refEntityName, orgId);
        QFilter entityFilter = new QFilter("id", "in", refEntityIds);
        entityFilter.and(orgBaseDataFilter);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(refEntityName);
        // Only ids that exist and pass the org filter come back; for references [10, 11, 12] where
        // only 11 may be used by the org, the result is {11}.
        List<DynamicObject> entityDys = helper.queryOriginalCollection("id", entityFilter.toArray());
        if (entityDys == null || entityDys.size() == 0) {
            return new HashSet<>(0);
        }
        return entityDys.stream().map(tmpEntityDy -> tmpEntityDy.getLong("id"))
            .collect(Collectors.toSet());
    }

    /**
     * 唯一实体组织权限过滤条件
     * 
     * @param appId
     * @param permEntityNumber
     * @param permItemId
     * @param baseDataEntity
     * @return 有全部组织权限时返回null；无有权限组织时返回不匹配任何数据的条件；
     *         否则返回主业务组织在有权限组织内的条件
     */
    public static QFilter getOrgFilterByOrgPerm(String appId, String permEntityNumber, String permItemId,
        String baseDataEntity) {
        // Uses the fixed view type "11" through getPermOrgs(appId, entityNum, permItemId).
        HasPermOrgResult permOrgResult = getPermOrgs(appId, permEntityNumber, permItemId);
        if (permOrgResult.hasAllOrgPerm()) {
            // null tells the caller to add no org condition at all.
            return null;
        }
        List<Long> orgIDList = permOrgResult.getHasPermOrgs();
        if (orgIDList == null) {
            // An always-false condition, so the query returns no rows when the permitted-org list
            // is missing.
            return new QFilter("1", "!=", 1);
        }
        // The org field name comes from the base-data entity's main org setting, so the filter
        // works for any entity that declares one.
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseDataEntity);
        // 主业务组织字段
        String mainOrg = type.getMainOrg();
        return new QFilter(mainOrg, "in", orgIDList);
    }

    // 检查实体的操作对应的权限
    public static String getPermissionOfDataEntityOperate(String entityNumber, String opKey) {
        // No operation key means no permission item, signalled by null rather than an exception.
        if (HRStringUtils.isEmpty(opKey)) {
            return null;
        }
        try {
            Map<String, Object> operateMetaMap = EntityMetadataCache.getDataEntityOperate(entityNumber, opKey);
            String permissionItemId = null;
            if (operateMetaMap != null) {
                // The operation metadata map holds the permission item id under the "permission"
                // key; it may be absent, giving null.
                permissionItemId = (String) operateMetaMap.get("permission");
            }
            return permissionItemId;
        } catch (Exception ex) {
            logger.error("SWCPermissionServiceHelper.getPermissionOfDataEntityOperate, error info is: ", ex);
            // Any failure is logged and rethrown as a KDBizException with an empty error code and
            // the original message.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    // 根据指定的操作获取数据权限
    public static List<QFilter> getAuthorizedDataRuleQFilterByOpKey(String appId,
                String entityNumber, String opKey) {
        String permissionItemIdOfOpKey = null;
        try {
            // Failures in the metadata lookup are logged and swallowed, so the data-rule query
            // still runs with a null permission item.
            permissionItemIdOfOpKey = SWCPermissionServiceHelper.getPermissionOfDataEntityOperate(entityNumber, opKey);
        } catch (Exception ex) {
            logger.error("SWCPermissionServiceHelper.getAuthorizedDataRuleQFilterByOpKey, error info is: ", ex);
        }
        // Always checks the request user; only the permission item is derived from opKey.
        return SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(RequestContext.get().getCurrUserId(),
                appId, entityNumber, permissionItemIdOfOpKey);
    }

    // 基于权限获取数据权限
    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entityNumber, String permItemId) {
        return getAuthorizedDataRuleQFilter(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
    }

    // 基于权限获取数据权限
    public static List<QFilter> getAuthorizedDataRuleQFilter(long userId, String appId,
            String entityNumber, String permItemId) {
        // Three outcomes: a one-element list with an always-true filter for super users, null when
        // the user lacks the permission item, otherwise a one-element list with the data rule.
        // Callers must tell null apart from an always-true list.
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);
        if (PermissionServiceHelper.isSuperUser(userId)) {
            logger.info("SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter: the current user is supper user.");
            qFilters.add(new QFilter("1", "=", 1));
            return qFilters;
        }
        // The data rule is only fetched when the user holds the permission item on this app and
        // entity.
        if (!SWCPermissionServiceHelper.hasPerm(userId, appId, entityNumber, permItemId)) {
            logger.info("SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter: the current user does not have any permission.");
            return null;
        }
        // The remote hrcs call receives an empty HashMap as its last argument.
        QFilter qFilter = (QFilter) SWCMServiceUtils.invokeHRMPService("hrcs",
            "IHRCSDataPermissionService",
                "getDataRule", new Object[] {userId, appId, entityNumber, permItemId, new HashMap<>()});
        if (qFilter == null) {
            // A missing rule means no data restriction, so it is replaced with an always-true
            // filter instead of being returned as null.
            qFilter = new QFilter("1", "=", 1);
        }
        logger.info("SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter: the filter info is [{}]", qFilter.toString());
        qFilters.add(qFilter);
        return qFilters;
    }

    public static QFilter getDataRuleForBdProp(String appId, String parentEntityNumber, String propFullKey) {
        // Uses the fixed permission item "47156aff000000ac" for the current user; propFullKey
        // identifies the base-data property within the parent entity.
        return getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, parentEntityNumber, propFullKey, "47156aff000000ac");
    }

    public static QFilter getDataRuleForBdProp(long userId, String appId, String parentEntityNumber, String propFullKey, String permItemId) {
        // Returns the remote rule as it is, which may be null; an empty HashMap is passed as the
        // final argument, as in getAuthorizedDataRuleQFilter.
        return (QFilter) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRuleForBdProp", new Object[] {userId, appId, parentEntityNumber, propFullKey, permItemId, new HashMap<>()});
    }

    /**
     * 获取给定用户、给定实体有权限的个税纳税主体Set
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有权限的个税纳税主体，返回null，否则返回授权个税纳税主体的Set
     */
    public static Set<Long> getTaxUnitSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Forwards with the request user to the overload that reads the taxunit dimension.
        return getTaxUnitSetByPermItem(userId, appId, entityNumber, permItemId);
    }

    /**
     * 获取给定用户、给定实体有权限的个税纳税Set
     * 
     * @param userId
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static Set<Long> getTaxUnitSetByPermItem(Long userId, String appId, String entityNumber, String permItemId) {
        // Reads the taxunit dimension; null means every tax unit is permitted.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "taxunit");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 数据和功能权限有变校验
     *
     * @param iFormView
     * @param fillEntityName 功能权限有变时，是否包含操作单据类型提示
     * @return
     */
    public static boolean checkCancelDataAndFunctionRight(IFormView iFormView, boolean fillEntityName) {
        // The || short-circuits: when function rights have changed, the data-right check does not
        // run, so at most one prompt is shown.
        return checkCancelFunctionRight(iFormView, fillEntityName, false)
                || checkCancelDataRight(iFormView, false);
    }

    /**
     * 数据和功能权限有变校验-异常
     *
     * @param iFormView
     * @param fillEntityName 功能权限有变时，是否包含操作单据类型提示
     * @return
     */
    public static boolean checkCancelDataAndFunctionRightWithException(IFormView iFormView, boolean fillEntityName) throws KDBizException {
        // Exception variant: the function check throws first, and the data check runs only when
        // function rights are unchanged.
        return checkCancelFunctionRight(iFormView, fillEntityName, true)
                || checkCancelDataRight(iFormView, true);
    }

    /**
     * 获取功能权限变更结果
     *
     * @param iFormView
     * @param fillEntityName 是否包含操作单据类型提示
     * @param withException 是否抛出异常
     * @return
     */
    public static boolean checkCancelFunctionRight(IFormView iFormView, boolean fillEntityName, boolean withException) {
        if (iFormView != null) {
            // 功能权限有变，弹出提示
            FormShowParameter formShowParameter = iFormView.getFormShowParameter();
            // A non-zero cancel-right value on the show parameter marks the function rights as
            // changed.
            if (formShowParameter != null && formShowParameter.getCancelRight() != 0) {
                FormConfig config = formShowParameter.getFormConfig();
                // With fillEntityName the form caption is wrapped in double quotes and placed in
                // the message; otherwise the message gets an empty string.
                String formName = fillEntityName ? "\"" + config.getCaption().toString() + "\"" : "";
                if (withException) {
                    throw new KDBizException(SWCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrInfo(formName));
                }
                // Shows an OK-only confirm whose callback id is the error code, so the page's
                // confirm handler can recognise this prompt; returns true after showing it.
                iFormView.showConfirm(SWCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrInfo(formName), MessageBoxOptions.OK,
                        ConfirmTypes.Default, new ConfirmCallBackListener(SWCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrCode()));
                return true;
            }
        }
        return false;
    }

    /**
     * 获取数据权限变更结果
     * 1.父页面已取消数据权限
     * 2.当前数据不再匹配数据权限
     *
     * @param iFormView
     * @param withException 是否抛出异常
     * @return
     */
    public static boolean checkCancelDataRight(IFormView iFormView, Boolean withException) {
        // A missing view counts as unchanged. withException is a boxed Boolean and is unboxed
        // below, so it must not be null when rights turn out to be cancelled.
        if (iFormView == null) {
            return false;
        }
        // Looks up the parent page's show parameter in the session by the parent page id; a page
        // with no parent in the session gives null.
        FormShowParameter parentViewParameter = SessionManager.getCurrent().getFormShowParameter(iFormView.getFormShowParameter().getParentPageId());
        // A parent page already marked as cancelled passes that state on without checking this
        // page's own data.
        boolean isCancelDataRight = (parentViewParameter != null)
                && parentViewParameter.isCancelDataRight();
        if (!isCancelDataRight) {
            // Otherwise the current record itself is checked against the data rules.
            boolean hasDataPerm = checkHasDataPerm(iFormView.getFormShowParameter());
            if (!hasDataPerm) {
                isCancelDataRight = true;
            }
        }
        // 数据权限有变，弹出提示
        if (isCancelDataRight) {
            // The flag is stored on this page's show parameter, which is what a page opened from
            // here reads through the same parent lookup.
            iFormView.getFormShowParameter().setCancelDataRight(true);
            if (withException) {
                // Throwing happens after the flag is set, so the page stays marked even when the
                // caller catches the exception.
                throw new KDBizException(SWCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrInfo());
            }
            iFormView.showConfirm(SWCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrInfo(), MessageBoxOptions.OK, ConfirmTypes.Default,
                    new ConfirmCallBackListener(SWCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrCode()));
        }
        return isCancelDataRight;
    }

    /**
     * 校验是否有权限
     *
     * @param showParameter
     * @return
     */
    private static boolean checkHasDataPerm(FormShowParameter showParameter) {
        // Resolves which entity the page works on before reading the permission item and app from
        // the same show parameter.
        String entityTypeId = getEntityTypeId(showParameter);

        String permItem;
        permItem = showParameter.getPermissionItemId();
        String appId = showParameter.getCheckRightAppId();
        long userId = RequestContext.get().getCurrUserId();
        // 确定业务应用ID
        String bizAppId;
        // Without an explicit check-right app, the business app comes from the form config's app
        // number, or from the form number when that is blank.
        if (StringUtils.isBlank(appId)) {
            FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
            if (StringUtils.isBlank(fc.getBizAppNumber())) {
                bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
            } else {
                bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
            }
        } else {
            // An explicit app id is turned into the app's id through the app metadata cache.
            bizAppId = AppMetadataCache.getAppInfo(appId).getId();
        }
        Object pkId = null;
        if (showParameter instanceof BillShowParameter) {
            BillShowParameter billParam = (BillShowParameter) showParameter;
            String entityId = billParam.getFormConfig().getEntityTypeId();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
            // 类型转换
            int dbType = entityType.getPrimaryKey().getDbType();
            pkId = DbTypeConverter.safeConvert(dbType, billParam.getPkId());
            if (pkId != null) {
                // A key with no stored row is cleared, so new or deleted records skip the
                // data-rule check.
                boolean exists = QueryServiceHelper.exists(entityTypeId, pkId);
                if (!exists){
                    pkId = null;
                }
            }
        }
        // Pages without a stored record, such as lists and non-bill forms, keep this default and
        // count as permitted.
        boolean hasPerm = true;

        if (pkId != null) {
            QFilter[] qfilters = {new QFilter("id", "=", pkId)};
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            // The record passes only if an id filter for it matches the user's data rule for this
            // app, entity and permission item.
            hasPerm = permissionService.matchDataRule(userId, bizAppId, entityTypeId, permItem, qfilters);
            if (!hasPerm) {
                return hasPerm;
            }
            // Only when the system property specialDataRuleDisable.on is "true" does the record
            // also have to match the operation rule in matchSpecialDataRule; by default that step
            // is skipped.
            boolean specialDataRuleDisable = Boolean.parseBoolean(System.getProperty("specialDataRuleDisable.on", "false"));
            if(specialDataRuleDisable){
                hasPerm = matchSpecialDataRule(permItem, entityTypeId, bizAppId, pkId, permissionService);
                if (!hasPerm) {
                    return hasPerm;
                }
            }
        }
        return hasPerm;
    }

    /**
     * 实体id
     *
     * @param showParameter
     * @return
     */
    private static String getEntityTypeId(FormShowParameter showParameter) {
        // Picks the entity whose data rules apply to the page; the result feeds both the app
        // lookup and the record queries in checkHasDataPerm.
        String entityTypeId = null;

        if (showParameter instanceof ListShowParameter) {
            // 列表页面 判断从哪个单据发起则获取权限
            String formId = ((ListShowParameter) showParameter).getBillFormId();
            if (StringUtils.isBlank(formId)) {
                entityTypeId = showParameter.getFormId();
            } else {
                entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
            }
        } else if (showParameter instanceof BillShowParameter
                || showParameter instanceof MobileFormShowParameter) {
            // Bill and mobile pages take the entity type from their form config.
            entityTypeId = showParameter.getFormConfig().getEntityTypeId();
        } else {
            // Any other page type uses its form id as the entity id.
            entityTypeId = showParameter.getFormId();
        }
        return entityTypeId;
    }

    /**
     * 校验操作权限项（新增、浏览、编辑），访问特殊（此种数据特殊的授予了某个权限项）数据的权限
     *
     * @param permItem
     * @param entityTypeId
     * @param bizAppId
     * @param pkId
     * @param permissionService
     * @return
     */
    private static boolean matchSpecialDataRule(String permItem, String entityTypeId, String bizAppId, Object pkId, PermissionService permissionService) {
        StringBuilder sbNotMatchTips = new StringBuilder();
        // The operation is "view" unless the permission item is "4715a0df000000ac", in which case
        // "modify" is checked.
        String operationKey = "view";//default is view
        if ("4715a0df000000ac".equals(permItem)) {
            operationKey = "modify";
        }
        // Asks the platform for the operation's special data filter; tips about non-matching rules
        // are written into sbNotMatchTips.
        QFilter specialDataPermFilter = permissionService.getOperationRuleFilter(bizAppId, entityTypeId, operationKey, sbNotMatchTips);
        // No special filter means nothing extra to match, so the record passes.
        if (specialDataPermFilter != null) {
            List<QFilter> allFilterList = new ArrayList<>();
            allFilterList.add(specialDataPermFilter);
            allFilterList.add(new QFilter("id", "=", pkId));
            // Otherwise the record must exist under both the special filter and its own id.
            return QueryServiceHelper.exists(entityTypeId, allFilterList.toArray(new QFilter[0]));
        }
        return true;
    }

    /**
     * 获取数据权限变更结果
     *
     * @param iFormView
     * @return
     */
    public static boolean checkCancelDataRight(IFormView iFormView) {
        // Shows a prompt instead of throwing, like the two-argument call with false.
        return checkCancelDataRight(iFormView, false);
    }

    /**
     * 获取国家方案有权限的方案
     *
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static Set<Long> getStdScmSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the stdscm dimension for the current user.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "stdscm");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取薪酬结构有权限的方案
     *
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static Set<Long> getSalayStructureSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the salaystructure dimension for the current user.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "salaystructure");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 校验实体的操作权限
     * 
     * @param view
     * @param appId
     * @param entityNumber
     * @param operateNumber
     * @return true: 有权限 false 无权限
     */
    public static boolean checkEntityOperatePerm(IFormView view, String appId, String entityNumber, String operateNumber) {
        String permItemId = null;
        // Loads the operation metadata for this entity and operation; missing metadata is treated
        // as a configuration error and throws.
        Map<String, Object> entityOperate = EntityMetadataCache.getDataEntityOperate(entityNumber, operateNumber);
        if(entityOperate == null) {
            throw new KDBizException(ResManager.loadKDString("实体{0}的操作{1}对应的元数据不存在。", 
                "SWCPermissionServiceHelper_5", "swc-hsbp-business", new Object[] {entityNumber,operateNumber}));
        }
        // 权限项标识
        permItemId = MapUtils.getString(entityOperate, "permission");
        // An operation without a permission item is open to everyone, so the check passes without
        // asking the permission service.
        if (StringUtils.isBlank(permItemId)) {
            return true;
        }
        long userId = RequestContext.get().getCurrUserId();
        // Uses the four-argument hasPerm, so no form lookup is needed for the app.
        boolean hasPerm = SWCPermissionServiceHelper.hasPerm(userId, appId, entityNumber, permItemId);
        if (!hasPerm) {
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
            String permEntityName = "";
            if (mainType != null) {
                // The entity display name is localized; if the entity type is not found the name
                // stays empty.
                permEntityName = mainType.getDisplayName().getLocaleValue();
            }
            // The operation's "name" entry is a map from language name to text; the current
            // request language picks the entry, which is null when that language is missing.
            Map<String, String> permOperateName = MapUtils.getMap(entityOperate, "name", new HashMap<>(0));
            String permOperateLocaleName = MapUtils.getString(permOperateName, RequestContext.get().getLang().name());
            // The error notification goes to the given view before false is returned, so callers
            // only need to stop the operation.
            view.showErrorNotification(ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", 
                "SWCPermissionServiceHelper_4", "swc-hsbp-business", new Object[] {permEntityName,permOperateLocaleName}));
            return false;
        }
        return true;
    }

    /**
     * 获取给定用户、给定实体有权限的业务数据策略Set
     *
     * @param appId        应用ID
     * @param entityNumber 实体ID
     * @param permItemId   权限项ID
     * @return 若有权限的业务数据策略，返回null，否则返回授业务数据策略的Set
     */
    public static Set<Long> getBizDataDimSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the bizdatadim dimension for the current user.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
            permItemId, "bizdatadim");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 当前用户是否有当前orgViewType下的业务单元的permItemId权限项权限
     *
     * @param orgViewType 组织属性视图标识
     * @param appId 所属应用标识
     * @param entityNum 业务实体标识
     * @param permItemId 权限项标识
     * @return 当前组织有权限且属于该视图时返回当前组织ID，否则返回0
     */
    public static Long getCurUserHasPermOrg(String orgViewType, String appId, String entityNum, String permItemId) {
        // Works on the request's current org, not on an org passed by the caller.
        long orgId = RequestContext.get().getOrgId();
        // 判断当前用户是否有权限对应业务单元的权限
        HasPermOrgResult permOrgs = getPermOrgs(orgViewType, appId, entityNum, permItemId);
        // Unless the user holds every org, the current org must be in the permitted list; a
        // missing or empty list, or an org not in it, gives 0.
        if (!permOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
            if (hasPermOrgs == null || hasPermOrgs.isEmpty() || !hasPermOrgs.contains(orgId)) {
                return 0L;
            }
        }
        // 判断当前用户所在组织是否对应组织属性视图下的业务单元
        Object viewID = PermCommonUtil.getViewIdByNumber(orgViewType);
        DynamicObjectCollection orgsCol = QueryServiceHelper.query("bos_org_structure", "org",
            new QFilter[] {new QFilter("view", "=", viewID)});
        // Scans every org in the view for the current org: for current org 42, a view containing
        // 42 returns 42, otherwise 0.
        for (DynamicObject orgDy : orgsCol) {
            if (orgId == orgDy.getLong("org")) {
                return orgId;
            }
        }
        return 0L;

    }

    /**
     * 查询具备组织使用权限的基础数据Set
     * 
     * @param entityNumber
     * @param orgId
     * @param baseDataIdSet 为null时不过滤，查询所有，为空集合是不匹配任意
     * @return
     */
    public static Set<Long> queryBaseDataUseOrgSet(String entityNumber, Long orgId, Set<Long> baseDataIdSet) {
        // No entity name means nothing to query, so an immutable empty set is returned.
        if (SWCStringUtils.isEmpty(entityNumber)) {
            return Collections.emptySet();
        }
        // A null id set gives an always-true filter, so all base data the org may use is returned;
        // an empty set gives an id-in-empty filter.
        QFilter qFilter = baseDataIdSet == null ? new QFilter("1", "=", 1) : new QFilter("id", "in", baseDataIdSet);
        // The platform applies the org's usage rules on top of the id filter and returns only the
        // id column.
        DynamicObjectCollection queryBaseData = BaseDataServiceHelper.queryBaseData(entityNumber, orgId, qFilter, "id");
        Set<Long> queryIdSet = queryBaseData.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
        return queryIdSet == null ? new HashSet<>(0) : queryIdSet;
    }

    /**
     * 查询具备组织使用权限的基础数据Map
     * 
     * @param entityNumber 为空时返回空Map
     * @param orgDataMap Map<组织ID,待过滤的基础资料ID>
     * @return Map<组织ID,本组织可用的基础资料ID> 
     */
    public static Map<Long, Set<Long>> queryBaseDataByOrgMap(String entityNumber, Map<Long, Set<Long>> orgDataMap) {
        if (SWCStringUtils.isEmpty(entityNumber)) {
            // Returns an immutable empty map when no entity is given; orgDataMap itself is
            // iterated without a null check, so it must not be null.
            return Collections.emptyMap();
        }
        Map<Long, Set<Long>> baseDataOrgMap = new HashMap<>(16);
        for (Map.Entry<Long, Set<Long>> entry : orgDataMap.entrySet()) {
            Long orgId = entry.getKey();
            Set<Long> baseDataIdSet = entry.getValue();

            // Each org gets its own query with its own candidate ids; a null candidate set queries
            // all base data that org may use.
            Set<Long> queryIdSet = queryBaseDataUseOrgSet(entityNumber, orgId, baseDataIdSet);

            // The entry is created before results are added, so every org in the input appears as
            // a key, with an empty set when it may use nothing.
            Set<Long> tempIdSet = baseDataOrgMap.computeIfAbsent(orgId, item -> new HashSet<>(16));
            if (!CollectionUtils.isEmpty(queryIdSet)) {
                tempIdSet.addAll(queryIdSet);
            }
        }
        return baseDataOrgMap;
    }

    /**
     * 查询具备组织使用权限的基础数据Map
     * 
     * @param entityNumber 为空时返回空Map
     * @param baseDataIdSet 为null时不过滤，查询所有
     * @return Map<组织ID,本组织可用的基础资料ID>
     */
    public static Map<Long, Set<Long>> queryBaseDataByOrgSet(String entityNumber, Set<Long> orgIdSet,
        Set<Long> baseDataIdSet) {
        // With no entity or no orgs there is nothing to query, and an immutable empty map is
        // returned.
        if (SWCStringUtils.isEmpty(entityNumber) || CollectionUtils.isEmpty(orgIdSet)) {
            return Collections.emptyMap();
        }
        Map<Long, Set<Long>> baseDataOrgMap = new HashMap<>(16);
        for (Long orgId : orgIdSet) {

            // Unlike queryBaseDataByOrgMap, the same candidate id set is checked for every org,
            // with one query per org.
            Set<Long> queryIdSet = queryBaseDataUseOrgSet(entityNumber, orgId, baseDataIdSet);

            // Orgs with no usable data still get a key with an empty set, as in
            // queryBaseDataByOrgMap.
            Set<Long> tempIdSet = baseDataOrgMap.computeIfAbsent(orgId, item -> new HashSet<>(16));
            if (!CollectionUtils.isEmpty(queryIdSet)) {
                tempIdSet.addAll(queryIdSet);
            }
        }
        return baseDataOrgMap;
    }

    /**
     * 获取给定用户、给定实体有权限的payrollcdm维度Set
     * 
     * @param appId
     * @param entityNumber
     * @param permItemId
     * @return
     */
    public static Set<Long> getPayrollCdmSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Reads the payrollcdm dimension for the current user and converts it with
        // getSetFromDimValue.
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber, permItemId, "payrollcdm");
        return getSetFromDimValue(dimValueResult);
    }

}
