/*
 * Checks that UpdateTabNameHelper names the tab of the "_submaintab_" control on an app page,
 * keyed by the bill's page id. The app page gets the page id "hsbs" followed by the main page's
 * id, which matches the app id and root page id each bill is opened with. A rename shows up as
 * that app view in the bill's sent views. Three entry points are tried: a name built from a field
 * of the bill, a whole given value, and a suffix value. Empty values and bills with no app id must
 * leave the tab unnamed and send nothing.
 */
package kd.swc.hsbp.business.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class UpdateTabNameHelperTest {

    /**
     * Builds a form view with the given form and page id. The main page is built with a null page
     * id and its id is read back through getPageId, so the test never fixes that id itself.
     */
    private static FormView page(String formId, String pageId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPageId(pageId);
        return new FormView(parameter, null);
    }

    /** A bill of app "hsbs" opened from a main page whose app page has the tab control. */
    private static BillView bill(FormView main, String appId, String number) {
        // Number is the only field set on the bill's data, so "number" is the field the rename
        // reads; passing a null number gives the empty case.
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject("hsbs_hisbasedata");
        data.set("number", number);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hsbs_hisbasedata");
        parameter.setAppId(appId);
        // The root page id ties the bill to the main page whose id also forms part of the app page
        // id.
        parameter.setRootPageId(main.getPageId());
        return new BillView(parameter, new FormDataModel(data));
    }

    @Test
    void appTabIsRenamedFromTheField() {
        FormView main = page("bos_portal", null);
        FormView app = page("hsbs_app", "hsbs" + main.getPageId());
        Tab tab = new Tab();
        tab.setKey("_submaintab_");
        app.addControl(tab);

        BillView bill = bill(main, "hsbs", "A001");
        UpdateTabNameHelper.updateTabName(bill, "number");
        // The expected name puts "History-versioned base data" before the number A001, joined by "
        // - ".
        assertEquals("History-versioned base data - A001", tab.getTabName(bill.getPageId()));
        // The list holds exactly the app view, so the update was sent once and only to that page.
        assertEquals(Collections.singletonList(app), bill.getSentViews());

        // A whole value replaces the name outright, with nothing put before it.
        UpdateTabNameHelper.updateTabNameByWholeValue(bill, "Grade table");
        assertEquals("Grade table", tab.getTabName(bill.getPageId()));

        // An empty value, or a bill outside an app, leaves the name as it is.
        BillView empty = bill(main, "hsbs", null);
        UpdateTabNameHelper.updateTabName(empty, "number");
        UpdateTabNameHelper.updateTabNameByWholeValue(empty, "");
        BillView noApp = bill(main, null, "A002");
        UpdateTabNameHelper.updateTabName(noApp, "number");
        UpdateTabNameHelper.updateTabNameBySuffixValue(noApp, "A002");
        // getTabName gives null for a page the tab was never named for, showing that none of the
        // calls above touched it.
        assertNull(tab.getTabName(empty.getPageId()));
        assertNull(tab.getTabName(noApp.getPageId()));
        assertTrue(empty.getSentViews().isEmpty() && noApp.getSentViews().isEmpty());
    }
}
