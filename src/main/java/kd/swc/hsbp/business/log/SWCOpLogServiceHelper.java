/*
 * Builds an operation-log record (OpLogAppInfo) and hands it to the platform ILogService, with one
 * addOpLog overload per way a caller can identify the business object. The two view-based
 * overloads take the business object id and app id from the form view through setOpLogAppInfo. The
 * two other overloads resolve an app number themselves and take the bill form id as given. The
 * operation name is either read from form metadata by operation key (its zh_CN text) or passed in
 * as a multi-language bridge. A keyword is set only when non-empty.
 */
package kd.swc.hsbp.business.log;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.service.ServiceFactory;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 操作日志辅助类
 */
public class SWCOpLogServiceHelper {

    /**
     * Written to only by getOpNameByEntityAndOpKey when the metadata lookup throws.
     */
    private static final Log LOGGER = LogFactory.getLog(SWCOpLogServiceHelper.class);

    /**
     * 添加操作日志
     * @param formView 引用视图
     * @param opKey 操作标识
     * @param keyWord 搜索关键字
     */
    public static void addOpLog(IFormView formView, String opKey, String keyWord, MultiLangEnumBridge opDescBridge,  String... opDescArgs) {
        OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
        // Must run before getBizObjID is read below, because the operation-name lookup uses the
        // object id filled in here.
        setOpLogAppInfo(formView, opLogAppInfo);
        // Null or empty keywords leave the record's keyword unset.
        if (SWCStringUtils.isNotEmpty(keyWord)) {
            opLogAppInfo.setKeyWord(keyWord);
        }
        // Can yield "" when the operation is absent from the form metadata, or null when the
        // lookup throws; either value is still passed to setOpName.
        String opName = getOpNameByEntityAndOpKey(opLogAppInfo.getBizObjID(), opKey);
        opLogAppInfo.setOpName(opKey, opName);
        // The description comes from the bridge together with the optional arguments.
        opLogAppInfo.setOpDesc(opDescBridge,opDescArgs);

        ILogService logService =  ServiceFactory.getService(ILogService.class);
        logService.addLog(opLogAppInfo);
    }


    /**
     *  添加日志方法
     * @param appNumber 应用的唯一标识，例如hspm
     * @param billFormId 单据的唯一标识，例如hpdi_empposorg
     * @param opKey 操作的唯一标识，例如hpdi_empposorg_main
     * @param keyWord 搜索首页关键字
     */
    public static void addOpLog(String appNumber, String billFormId, String opKey,String keyWord, MultiLangEnumBridge opDescBridge, String... opDescArgs) {
        OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
        // 设置应用的id
        String appId = getAppIdByAppNumber(appNumber);
        opLogAppInfo.setBizAppID(appId);
        // 单据的id
        opLogAppInfo.setBizObjID(billFormId);
        getOpNameByEntityAndOpKey(billFormId, opKey);

        if (SWCStringUtils.isNotEmpty(keyWord)) {
            opLogAppInfo.setKeyWord(keyWord);
        }
        // getBizObjID returns the billFormId set just above, so this is the same lookup as with
        // billFormId directly.
        String opName = getOpNameByEntityAndOpKey(opLogAppInfo.getBizObjID(), opKey);
        opLogAppInfo.setOpName(opKey, opName);
        opLogAppInfo.setOpDesc(opDescBridge, opDescArgs);

        ILogService logService =  ServiceFactory.getService(ILogService.class);
        logService.addLog(opLogAppInfo);
    }

    /**
     * Reads the operation from the form metadata cache and returns its zh_CN name. The result is
     * "" when the form has no such operation. It is null when getFormOperation or the cast throws,
     * because opName is reset to "" only after that call returns.
     */
    private static String getOpNameByEntityAndOpKey(String billFormId, String opKey) {
        String opName = null;
        try {
            FormOperate formOperation = (FormOperate) FormMetadataCache.getFormOperation(billFormId, opKey);
        opName = "";
            if (formOperation != null) {
            opName = formOperation.getOperateName().getLocaleValue_zh_CN();
            }
        } catch (Exception e) {
            // The failure is logged and swallowed, so callers go on to write the log with a null
            // name.
            LOGGER.error("getOpNameByEntityAndOpKey error {} ... billFormId {}", e, billFormId);
        }
        return opName;
    }



    /**
     * @see #addOpLog(IFormView, String, String, MultiLangEnumBridge, String...)
     *
     * @param opNameBridge  操作名称
     */
    public static void addOpLog(IFormView formView, String opKey, MultiLangEnumBridge opNameBridge, String keyWord, MultiLangEnumBridge opDescBridge, String... opDescArgs) {
        OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
        setOpLogAppInfo(formView, opLogAppInfo);
        if (SWCStringUtils.isNotEmpty(keyWord)) {
            opLogAppInfo.setKeyWord(keyWord);
        }
        // Uses the bridge as the name with no metadata lookup, so operations that are not declared
        // on the form can still be logged.
        opLogAppInfo.setOpName(opKey, opNameBridge);
        opLogAppInfo.setOpDesc(opDescBridge, opDescArgs);
        ILogService logService =  ServiceFactory.getService(ILogService.class);
        logService.addLog(opLogAppInfo);
    }


    /**
     * Same as the app-number overload above, except the operation name comes from the caller's
     * bridge instead of form metadata.
     */
    public static void addOpLog(String appNumber, String billFormId, String opKey,MultiLangEnumBridge opNameBridge, String keyWord, MultiLangEnumBridge opDescBridge, String... opDescArgs) {
        OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
        // 设置应用的id
        String appId = getAppIdByAppNumber(appNumber);
        opLogAppInfo.setBizAppID(appId);
        // 单据的id
        opLogAppInfo.setBizObjID(billFormId);
        if (SWCStringUtils.isNotEmpty(keyWord)) {
            opLogAppInfo.setKeyWord(keyWord);
        }
        opLogAppInfo.setOpName(opKey, opNameBridge);
        opLogAppInfo.setOpDesc(opDescBridge, opDescArgs);

        ILogService logService =  ServiceFactory.getService(ILogService.class);
        logService.addLog(opLogAppInfo);
    }

    /**
     * Returns the app's id from the metadata cache, or a single space when appNumber is empty or
     * not found.
     */
    private static String getAppIdByAppNumber(String appNumber) {
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        return appId;
    }


    /**
     * Fills the business object id and app id of the record from the view.
     */
    private static void setOpLogAppInfo(IFormView formView, OpLogAppInfo opLogAppInfo) {
        // 单据的id,如果操作列表，这里单据id要填写列表所展开的单据实体id
        String billFormId;
        // For a list view, the logged object is the bill entity the list shows, not the list form
        // itself.
        if (formView instanceof ListView) {
            billFormId = ((ListView) formView).getBillFormId();
        } else {
            billFormId = formView.getEntityId();
        }
        opLogAppInfo.setBizObjID(billFormId);
        // 设置应用的id
        String appNumber = formView.getFormShowParameter().getAppId();
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        opLogAppInfo.setBizAppID(appId);
    }
}
