/*
 * Checks how SWCShowFormServiceHelper builds show parameters. The operation result, operation
 * confirm and date confirm dialogs are built from their arguments. A separate parameter opens the
 * row chosen in an hsbs_hisbasedata list. Each test starts from a cleared store, and list rows
 * carry a pk, a status letter, a name and a number.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SWCShowFormServiceHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    /**
     * Saves a history base data row with the given name and returns its generated id.
     */
    private static long save(String name) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("hsbs_hisbasedata");
        obj.set("name", name);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj.getLong("id");
    }

    private static ListSelectedRow row(Object pk, String status, String name, String number) {
        ListSelectedRow row = new ListSelectedRow(pk);
        row.setBillStatus(status);
        row.setName(name);
        row.setNumber(number);
        return row;
    }

    /**
     * Builds a list bound to hsbs_hisbasedata, with no selected or focused row.
     */
    private static ListView list() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hsbs_hisbasedata");
        return new ListView(parameter);
    }

    @Test
    void resultAndConfirmDialogsShowTheFirstFiveFailures() {
        List<String> fails = Arrays.asList("g", "f", "e", "d", "c", "b", "a");
        // The seven failures come back sorted in failList. errorMsg holds only the first five, a
        // to e, each followed by a line break inside a scrolling div, and hasMore matches the flag
        // passed in.
        FormShowParameter result = SWCShowFormServiceHelper.getOperationResultParameter("Audit", "Audit result", fails, true);
        assertEquals("hsbp_operationresult", result.getFormId());
        assertEquals(ShowType.Modal, result.getOpenStyle().getShowType());
        assertEquals("Audit", result.getCustomParam("operateName"));
        assertEquals("Audit result", result.getCustomParam("title"));
        assertEquals(Boolean.TRUE, result.getCustomParam("hasMore"));
        assertEquals("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>"
                + "a<br/>b<br/>c<br/>d<br/>e<br/></div>", result.getCustomParam("errorMsg"));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g"), result.getCustomParam("failList"));
        // The caller's list keeps its order, so the sorting is done on a different list.
        assertEquals("g", fails.get(0));

        CloseCallBack callBack = new CloseCallBack("plugin", "retry");
        // The confirm dialog carries the callback and, unlike the result dialog, keeps failList in
        // the order given.
        FormShowParameter confirm = SWCShowFormServiceHelper.getOperationConfirmParameter(callBack, "Pay", "Pay",
                Arrays.asList("y", "x"), false);
        assertEquals("hsbp_operationconfirm", confirm.getFormId());
        assertEquals(callBack, confirm.getCloseCallBack());
        assertEquals(Boolean.FALSE, confirm.getCustomParam("hasMore"));
        assertEquals(Arrays.asList("y", "x"), confirm.getCustomParam("failList"));

        // The caption, mustInput, date caption and minimum date are copied from the arguments.
        FormShowParameter date = SWCShowFormServiceHelper.getDateConfirmFormShowParameter("Disable", "Pick a date",
                true, callBack, "Disable", "End date", "2024-01-01");
        assertEquals("hsbp_brledconfirm", date.getFormId());
        assertEquals("Disable", date.getCaption());
        assertEquals(Boolean.TRUE, date.getCustomParam("mustInput"));
        assertEquals("End date", date.getCustomParam("dateCaption"));
        assertEquals("2024-01-01", date.getCustomParam("minDate"));
    }

    @Test
    void selectedListRowOpensInTheStatusItsStateGives() {
        long audited = save("Grade A");
        long submitted = save("Grade B");
        ListView list = list();

        // No row chosen: nothing to open.
        assertNull(SWCShowFormServiceHelper.getBaseShowParameter(list));
        BillShowParameter untouched = new BillShowParameter();
        // With no chosen row, the parameter stays in ADDNEW status and gets no caption.
        SWCShowFormServiceHelper.setShowParameter(untouched, list);
        assertEquals(OperationStatus.ADDNEW, untouched.getStatus());
        assertNull(untouched.getCaption());

        // Status C opens as AUDIT in a new main tab. The caption is the entity name, a dash and
        // the row name, and the page id ends in modify followed by the pk.
        list.getSelectedRows().add(row(audited, "C", "Grade A", "GA"));
        BaseShowParameter view = SWCShowFormServiceHelper.getBaseShowParameter(list);
        assertEquals("hsbs_hisbasedata", view.getFormId());
        assertEquals(audited, view.getPkId());
        assertEquals(BillOperationStatus.AUDIT, view.getBillStatus());
        assertEquals(ShowType.MainNewTabPage, view.getOpenStyle().getShowType());
        assertEquals("History-versioned base data - Grade A", view.getCaption());
        assertEquals("session-1modify" + audited, view.getPageId());

        // The focused row wins over the selection; without a name its number is shown.
        list.setFocusRow(row(submitted, "B", null, "GB"));
        BillShowParameter edit = new BillShowParameter();
        SWCShowFormServiceHelper.setShowParameter(edit, list);
        // Status B opens for edit, with bill status SUBMIT.
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertEquals(BillOperationStatus.SUBMIT, edit.getBillStatus());
        assertEquals("History-versioned base data - GB", edit.getCaption());

        // Status A opens for viewing, through both setShowParameter and getBaseShowParameter.
        list.setFocusRow(row(submitted, "A", "Grade B", "GB"));
        SWCShowFormServiceHelper.setShowParameter(edit, list);
        assertEquals(OperationStatus.VIEW, edit.getStatus());
        assertEquals(OperationStatus.VIEW, SWCShowFormServiceHelper.getBaseShowParameter(list).getStatus());

        // A row deleted meanwhile opens nothing.
        list.setFocusRow(row(-5L, "A", "Gone", "GX"));
        assertNull(SWCShowFormServiceHelper.getBaseShowParameter(list));
    }
}
