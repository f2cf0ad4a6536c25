/*
 * Checks that checkSwcSecurityFlag lets a form open only when setSwcSecurityFlag was applied to
 * its show parameter. It also checks that checkSwcSecurityFlagForWidgets lets a form open only
 * when it has both an app id and a parent form id. A cancelled open carries a message naming the
 * caption and the operation that matches the form's status.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;

class SWCSecurityServiceHelperTest {

    /**
     * Every form here is hsas_salaryfile; passing a null caption exercises the fallback page name.
     */
    private static FormShowParameter form(String caption, OperationStatus status) {
        FormShowParameter show = new FormShowParameter();
        show.setFormId("hsas_salaryfile");
        show.setCaption(caption);
        show.setStatus(status);
        return show;
    }

    @Test
    void aFlaggedFormOpensAndAnUnflaggedOneIsCancelled() {
        FormShowParameter flagged = form("薪资档案", OperationStatus.EDIT);
        // The flag is set on the same parameter object that the open event receives.
        SWCSecurityServiceHelper.setSwcSecurityFlag(flagged);
        PreOpenFormEventArgs open = new PreOpenFormEventArgs(flagged);
        SWCSecurityServiceHelper.checkSwcSecurityFlag(open);
        assertFalse(open.isCancel());
        assertNull(open.getCancelMessage());

        // A new parameter without the flag is cancelled, and the EDIT status gives the modify
        // operation in the message.
        PreOpenFormEventArgs edit = new PreOpenFormEventArgs(form("薪资档案", OperationStatus.EDIT));
        SWCSecurityServiceHelper.checkSwcSecurityFlag(edit);
        assertTrue(edit.isCancel());
        assertEquals("无“薪资档案”的“修改”权限，请联系管理员。", edit.getCancelMessage());

        // With no caption, the message falls back to a generic page name, and ADDNEW gives the add
        // operation.
        PreOpenFormEventArgs add = new PreOpenFormEventArgs(form(null, OperationStatus.ADDNEW));
        SWCSecurityServiceHelper.checkSwcSecurityFlag(add);
        assertEquals("无“当前页面”的“新增”权限，请联系管理员。", add.getCancelMessage());
    }

    @Test
    void aWidgetOpensOnlyInsideAnAppWithAParentForm() {
        FormShowParameter widget = form("薪资档案", OperationStatus.VIEW);
        widget.setAppId("hsas");
        widget.setParentFormId("hsas_workbench");
        PreOpenFormEventArgs inApp = new PreOpenFormEventArgs(widget);
        SWCSecurityServiceHelper.checkSwcSecurityFlagForWidgets(inApp);
        assertFalse(inApp.isCancel());

        // Removing only the parent form id cancels the open, with the message for VIEW status.
        widget.setParentFormId(null);
        PreOpenFormEventArgs alone = new PreOpenFormEventArgs(widget);
        SWCSecurityServiceHelper.checkSwcSecurityFlagForWidgets(alone);
        assertTrue(alone.isCancel());
        assertEquals("无“薪资档案”的“查询”权限，请联系管理员。", alone.getCancelMessage());
    }
}
