/*
 * Guards form opening. A caller marks a FormShowParameter with a custom flag, and a form's
 * pre-open handler can cancel the open when that flag is missing, or, in the widget variant, when
 * the app id or parent form id is absent. Both checks go through check, which sets a localized
 * no-permission message naming the page caption and an operation taken from the form status.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * 工资核算格式化页面时，通过打开页面是否经过多维界面校验的判断，直接取消打开页面
 */
public class SWCSecurityServiceHelper {

    /**
     * 标记页面是否经过安全校验的自定义参数
     */
    private static final String SWC_SECURITY_FLAG = "swc_security_flag";

    private static final String SWC_HSBP_BUSINESS = "swc-hsbp-business";

    private SWCSecurityServiceHelper() {
    }

    public static void setSwcSecurityFlag(FormShowParameter show) {
        if (show != null) {
            // Stored as the string "true", which is the only value checkSwcSecurityFlag accepts.
            show.setCustomParam(SWC_SECURITY_FLAG, String.valueOf(true));
        }
    }

    public static void checkSwcSecurityFlag(PreOpenFormEventArgs evt) {
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        check(!String.valueOf(true).equals(formShowParameter.getCustomParam(SWC_SECURITY_FLAG)), evt);
    }

    /**
     * 带有appId parentFormId的视为工作台内的页面，可过滤掉权限校验
     * @param evt
     */
    public static void checkSwcSecurityFlagForWidgets(PreOpenFormEventArgs evt) {
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // Cancels when either id is null, so both must be set for the form to open.
        check(formShowParameter.getAppId() == null || formShowParameter.getParentFormId() == null, evt);
    }

    private static void check(boolean isCancel, PreOpenFormEventArgs evt) {
        if (isCancel) {
            FormShowParameter formShowParameter = evt.getFormShowParameter();
            evt.setCancel(true);
            // Query is the default operation name, so any status other than add-new or edit
            // reports query.
            String permName = ResManager.loadKDString("查询", "SWCSecurityServiceHelper_2", SWC_HSBP_BUSINESS, new Object[0]);
            if (OperationStatus.ADDNEW.equals(formShowParameter.getStatus())) {
                permName = ResManager.loadKDString("新增", "SWCSecurityServiceHelper_0", SWC_HSBP_BUSINESS, new Object[0]);
            } else if (OperationStatus.EDIT.equals(formShowParameter.getStatus())) {
                permName = ResManager.loadKDString("修改", "SWCSecurityServiceHelper_1", SWC_HSBP_BUSINESS, new Object[0]);
            } else if (OperationStatus.VIEW.equals(formShowParameter.getStatus())) {
                permName = ResManager.loadKDString("查询", "SWCSecurityServiceHelper_2", SWC_HSBP_BUSINESS, new Object[0]);
            }
            // Falls back to a generic current-page label when the form has no caption.
            String caption = formShowParameter.getCaption() == null ? ResManager.loadKDString("当前页面", "SWCSecurityServiceHelper_3", SWC_HSBP_BUSINESS, new Object[0]) : formShowParameter.getCaption();
            evt.setCancelMessage(ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "SWCSecurityServiceHelper_4", SWC_HSBP_BUSINESS, new Object[]{caption, permName}));
        }
    }
}
