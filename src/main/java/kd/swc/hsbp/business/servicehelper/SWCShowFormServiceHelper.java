/*
 * Builds FormShowParameter objects for the module's dialogs and for opening a bill from a list.
 * The result and confirm builders render at most the first five failure messages as HTML and pass
 * the full list and a hasMore flag to the dialog; their sorting overloads sort a copy first. For a
 * list view, the focused row, or else the first selected row, supplies the primary key, the name
 * or number and the bill status. getBillOperationStatus maps that status, and isExists confirms
 * the key still exists before a caption and status are applied.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * <p>
 * ShowFormServiceHelper
 * </p>
 */
public class SWCShowFormServiceHelper {

    private SWCShowFormServiceHelper() {
    }

    /**
     * With seven failures the message holds the first five inside one div, each followed by a line
     * break, and hasMore is true. An empty list gives an empty div and hasMore false.
     */
    public static final FormShowParameter getOperationResultParameter(String operateName, String title,
        List<String> failList) {
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("hsbp_operationresult");
        parameters.setShowTitle(false);
        parameters.setCustomParam("operateName", operateName);
        parameters.setCustomParam("title", title);
        StringBuilder buf = new StringBuilder();
        buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
        int len = failList.size();
        for (int index = 0; index < 5 && index < len; index++) {
            buf.append(failList.get(index)).append("<br/>");
        }
        parameters.setCustomParam("hasMore", failList.size() > 5);
        parameters.setCustomParam("errorMsg", buf.append("</div>").toString().trim());
        parameters.setCustomParam("failList", failList);
        return parameters;
    }

    public static final FormShowParameter getOperationResultParameter(String operateName, String title,
        List<String> failList, boolean isSort) {
        // Sorts a copy in natural string order so the caller's list keeps its own order; the
        // dialog then gets the sorted copy as failList.
        List<String> sortedFailList = new ArrayList<>(failList);
        if (isSort) {
            Collections.sort(sortedFailList);
        }
        return getOperationResultParameter(operateName, title, sortedFailList);
    }

    /**
     * Same layout as the result dialog, but it opens hsbp_operationconfirm and registers
     * closeCallback, so the caller's callback runs when the dialog closes.
     */
    public static final FormShowParameter getOperationConfirmParameter(CloseCallBack closeCallback, String operateName,
        String title, List<String> failList) {
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("hsbp_operationconfirm");
        parameters.setShowTitle(false);
        parameters.setCloseCallBack(closeCallback);
        parameters.setCustomParam("operateName", operateName);
        parameters.setCustomParam("title", title);
        StringBuilder buf = new StringBuilder();
        buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
        int len = failList.size();
        for (int index = 0; index < 5 && index < len; index++) {
            buf.append(failList.get(index)).append("<br/>");
        }
        parameters.setCustomParam("hasMore", failList.size() > 5);
        parameters.setCustomParam("errorMsg", buf.append("</div>").toString().trim());
        parameters.setCustomParam("failList", failList);
        return parameters;
    }

    public static final FormShowParameter getOperationConfirmParameter(CloseCallBack closeCallback, String operateName,
        String title, List<String> failList, boolean isSort) {
        List<String> sortedFailList = new ArrayList<>(failList);
        if (isSort) {
            Collections.sort(sortedFailList);
        }
        return getOperationConfirmParameter(closeCallback, operateName, title, sortedFailList);
    }

    /**
     * 获取根据选中行的status设置为查看状态的showparam
     * 
     * @param listview
     * @return
     */
    @Deprecated
    public static final BaseShowParameter getBaseShowParameter(IListView listview) {
        long pkId = 0;
        ListSelectedRow row = null;
        // Prefers the focused row and uses the first selected row only when nothing has focus. The
        // key is cast to Long, so the list's primary key must be a Long.
        if (listview.getFocusRowPkId() != null) {
            pkId = (Long) listview.getFocusRowPkId();
            row = listview.getCurrentSelectedRowInfo();
        } else if (listview.getSelectedRows() != null && !listview.getSelectedRows().isEmpty()) {
            pkId = (Long) listview.getSelectedRows().get(0).getPrimaryKeyValue();
            row = listview.getSelectedRows().get(0);
        }
        // With no focused or selected row there is nothing to open, so null is returned.
        if (row == null) {
            return null;
        }
        String status = row.getBillStatus();
        BillOperationStatus operationStatus = getBillOperationStatus(status);

        String formId = listview.getBillFormId();
        // A key missing from the bill's entity also yields null instead of a parameter.
        if (isExists(pkId, formId)) {
            String showName = row.getName();
            // An empty name falls back to the row number for the caption.
            if (SWCStringUtils.isEmpty(showName)) {
                showName = row.getNumber();
            }
            return getShowParamter(formId, pkId, operationStatus, showName);
        }
        return null;
    }

    /**
     * 设置BillShowParameter的属性
     * 
     * @param showParameter
     * @param listView
     */
    public static void setShowParameter(BillShowParameter showParameter, IListView listView) {
        long pkId = 0;
        ListSelectedRow row = null;
        // Row selection works as in getBaseShowParameter. With no row, or with a key that no
        // longer exists, the given parameter is left unchanged.
        if (listView.getFocusRowPkId() != null) {
            pkId = (Long) listView.getFocusRowPkId();
            row = listView.getCurrentSelectedRowInfo();
        } else if (listView.getSelectedRows() != null && !listView.getSelectedRows().isEmpty()) {
            pkId = (Long) listView.getSelectedRows().get(0).getPrimaryKeyValue();
            row = listView.getSelectedRows().get(0);
        }
        if (row == null) {
            return;
        }
        String status = row.getBillStatus();
        BillOperationStatus operationStatus = getBillOperationStatus(status);
        String formId = listView.getBillFormId();
        if (isExists(pkId, formId)) {
            String showName = row.getName();
            if (SWCStringUtils.isEmpty(showName)) {
                showName = row.getNumber();
            }
            // Only a VIEW bill status opens read-only. SUBMIT and AUDIT open in edit status, while
            // the mapped bill status is still passed along.
            if (BillOperationStatus.VIEW.equals(operationStatus)) {
                showParameter.setStatus(OperationStatus.VIEW);
            } else {
                showParameter.setStatus(OperationStatus.EDIT);
            }
            showParameter.setBillStatus(operationStatus);
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
            String caption = mainEntityType.getDisplayName().getLocaleValue();
            // A non-empty name appends " - " and the name to the entity display name; otherwise
            // the caption is the display name's locale value alone.
            if (!SWCStringUtils.isEmpty(showName)) {
                caption = mainEntityType.getDisplayName() + " - " + showName;
            }
            showParameter.setCaption(caption);
        }
        return;
    }

    @Deprecated
    private static BaseShowParameter getShowParamter(String formId, long pkId, BillOperationStatus operationStatus,
        String showName) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillStatus(operationStatus);
        // Bill statuses other than VIEW leave the form's operation status at its default.
        if (BillOperationStatus.VIEW.equals(operationStatus)) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        showParameter.setPkId(pkId);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
        String caption = mainEntityType.getDisplayName().getLocaleValue();
        if (!SWCStringUtils.isEmpty(showName)) {
            caption = mainEntityType.getDisplayName() + " - " + showName;
        }
        showParameter.setCaption(caption);
        // The page id joins the session id, the word modify and the key, so repeated opens of one
        // record in one session share a page id.
        String pageId = RequestContext.getOrCreate().getGlobalSessionId() + "modify" + pkId;
        showParameter.setPageId(pageId);
        return showParameter;
    }

    /**
     * Uses the same hsbp_brledconfirm form as getBsledConfirmFormShowParameter and adds title,
     * dateCaption and minDate as custom parameters for the date prompt.
     */
    public static FormShowParameter getDateConfirmFormShowParameter(String caption, String tipsContent, boolean mustInput,
        CloseCallBack cb, String title, String dateCaption, String minDate) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbp_brledconfirm");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(caption);
        parameter.setCustomParam("tipsContent", tipsContent);
        parameter.setCustomParam("mustInput", mustInput);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("dateCaption", dateCaption);
        parameter.setCustomParam("minDate", minDate);
        parameter.setCloseCallBack(cb);
        return parameter;
    }

    public static FormShowParameter getBsledConfirmFormShowParameter(String caption, String tipsContent,
        boolean mustInput, CloseCallBack cb) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbp_brledconfirm");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(caption);
        parameter.setCustomParam("tipsContent", tipsContent);
        parameter.setCustomParam("mustInput", mustInput);
        parameter.setCloseCallBack(cb);
        return parameter;
    }

    /**
     * Empty or unknown codes map to VIEW, B maps to SUBMIT, and C, D or E map to AUDIT; A maps to
     * VIEW explicitly.
     */
    public static BillOperationStatus getBillOperationStatus(String status) {
        if (SWCStringUtils.isEmpty(status)) {
            return BillOperationStatus.VIEW;
        }
        switch (status) {
            case "A":
                return BillOperationStatus.VIEW;
            case "B":
                return BillOperationStatus.SUBMIT;
            case "C":
            case "D":
            case "E":
                return BillOperationStatus.AUDIT;
            default:
                return BillOperationStatus.VIEW;
        }
    }

    /**
     * 检查id是否存在
     * 
     * @param pkId
     * @param formId
     * @return
     */

    public static boolean isExists(Object pkId, String formId) {
        // Builds a new data helper for formId on each call and asks it whether a row with pkId
        // exists.
        return new SWCDataServiceHelper(formId).isExists(pkId);
    }

}
