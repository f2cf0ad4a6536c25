/*
 * Turns a download address into an attachment download link by first saving a record in the export
 * log entity. It then builds an attachment id from the app, the entity and that record's generated
 * id. getSafeUrl must call buildExportLogObj before convertUrl, because the link embeds the id of
 * the row just saved. When the attachment service reports that file permission is checked, the
 * permission parameters behind the attachment id are cached again and the link carries the new id.
 */
package kd.swc.hsbp.business.url;

import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.control.UrlUtil;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.svc.util.PermissionParam;
import kd.bos.url.UrlService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬协同系统URL生成工具
 */
public class SWCURLHelper {

    public static String getSafeUrl(String appNumber, String entityNumber, String downloadUrl) {
        DynamicObject dynamicObject = buildExportLogObj(entityNumber,downloadUrl);
        // The id read here is the one set from genGlobalLongId in buildExportLogObj, so the link
        // points at the row that was just saved.
        return convertUrl(appNumber,entityNumber, dynamicObject.getLong("id"));
    }

    private static String convertUrl(String appId, String entityNum, long id) {

        String attachId = PermissionParam.genAttacId(appId, entityNum, "bos_exportlog", id, "");

        // 附件访问地址
        String url = UrlService.getDomainContextUrl() + "/attachment/download.do?attachId=" + attachId;

        // 判断匿名附件是否控制权限
        boolean checkFilePermission = ((IAttachmentService) ServiceFactory.getService(IAttachmentService.class))
                .checkFilePermission();

        // The "&a=t" suffix is added on this path and on the permission path, so every returned
        // link ends with it.
        String downloadUrl = url + "&a=t";

        // 如果需要校验权限，则需要读取和处理attachId
        if (checkFilePermission) {
            // Reads the attachId back out of the url built above, so attachIdOld holds the id made
            // at the start of this method.
            String attachIdOld = UrlUtil.getParam(url, "attachId");
            // 获取原始的参数
            List<Map<String, Object>> permissionParamList = PermissionParam.getPermissionParamList(attachIdOld);

            // With no permission parameters, the plain link from above is returned unchanged.
            if (!CollectionUtils.isEmpty(permissionParamList)) {
                String attachIdNew = PermissionParam.cachePermissionParam(permissionParamList.get(0));
                // Only the first parameter map is cached, and replace swaps every occurrence of
                // the old id in the url.
                downloadUrl = url.replace(attachIdOld, attachIdNew) + "&a=t";
            }

        }

        return downloadUrl;
    }

    public static DynamicObject buildExportLogObj(String entityNum, String downloadUrl) {

        DynamicObjectType objType = EntityMetadataCache.getDataEntityType("bos_exportlog");
        DynamicObject obj = (DynamicObject)objType.createInstance();
        ICodeRuleService codeRule = (ICodeRuleService) ServiceFactory.getService(ICodeRuleService.class);
        // The bill number is requested before any field is set, so the code rule sees a blank
        // instance.
        String billNo = codeRule.getNumber("bos_exportlog", obj, null);
        obj.set("bizobject", entityNum); // 导出单据
        obj.set("billstatus", "C"); // 单据状态 已提交
        obj.set("exportstatus", "0"); // 导出状态 未下载
        obj.set("createtime", TimeServiceHelper.now()); // 生成时间
        obj.set("creator", RequestContext.get().getCurrUserId()); // 创建人
        obj.set("expttype", "");
        obj.set("billno", billNo); // 单据编号
        // The id is set by hand before saving, so callers can read it back without reloading the
        // row.
        obj.set("id", DBServiceHelper.genGlobalLongId());
        obj.set("downloadurl", downloadUrl);
        final SWCDataServiceHelper logHelper = new SWCDataServiceHelper("bos_exportlog");
        logHelper.saveOne(obj);

        return obj;
    }
}
