/*
 * Tests ReportTplHelper on report display schemes. The first test edits one scheme's column grid
 * on a FormView: searching by field name, replacing sort columns, freezing and unfreezing, and
 * removing a column, checking the grid values and the tip notifications after each step. The
 * second test works on schemes saved in the in-memory store for the current user of the request
 * context. It covers personal and default queries, add, update, copy, cancelling other defaults,
 * delete, and importing a shared scheme, which first checks for a name clash against the scheme
 * tree in the page cache.
 */
package kd.swc.hsbp.business.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ReportTplHelperTest {

    private static final String SCHEME = "hsbs_rptdisplayscheme";

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    @AfterEach
    void restore() {
        // Drops the context whose current user was set by the scheme test.
        RequestContext.set(null);
    }

    /** A scheme's column rows: name, value, sort, secondary header, isdefault. */
    private static DynamicObject scheme(Object... rows) {
        // The entry rows are built in groups of five values per column, so the number of arguments
        // must be a multiple of five; otherwise rows[i + 4] goes past the end of the array.
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject(SCHEME);
        DynamicObjectCollection entry = scheme.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < rows.length; i += 5) {
            DynamicObject row = entry.addNew();
            // addNew has already added the row when size() is read, so seq runs 1, 2, 3 and so on
            // in argument order.
            row.set("seq", entry.size());
            row.set("fieldname", rows[i]);
            row.set("fieldvalue", rows[i + 1]);
            row.set("sort", rows[i + 2]);
            row.set("secondaryheader", rows[i + 3]);
            row.set("isdefault", rows[i + 4]);
        }
        return scheme;
    }

    private static FormView form() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(SCHEME);
        // Five columns, at indexes 0 to 4: Employee name (the only default, sort 0), Employee
        // number (sort 2), Basic pay (sort 5, header "Pay"), Bonus pay (header "Pay") and Remark
        // (sort 7).
        return new FormView(parameter, new FormDataModel(scheme("Employee name", "empname", 0, null, 1,
                "Employee number", "empno", 2, null, 0, "Basic pay", "basepay", 5, "Pay", 0,
                "Bonus pay", "bonus", 0, "Pay", 0, "Remark", "remark", 7, null, 0)));
    }

    private static List<String> column(FormView view, String field) {
        // Each value is read as a string, so ints appear as "0" and booleans as "true"/"false" in
        // the expected lists.
        return view.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString(field))
                .collect(Collectors.toList());
    }

    private static int[] selected(FormView view) {
        // The grid's selection is how a field-name search shows which row it found.
        return ((EntryGrid) view.getControl("entryentity")).getSelectRows();
    }

    @Test
    void columnGridSearchSortFreezeAndRemove() {
        FormView view = form();
        // Search cycles through the matching rows 3 and 4 (indexes 2, 3).
        ReportTplHelper.searchFieldName("pay", view);
        // "pay" matches Basic pay (index 2) and Bonus pay (index 3); the first search selects
        // index 2.
        assertEquals(2, selected(view)[0]);
        ReportTplHelper.searchFieldName("pay", view);
        assertEquals(3, selected(view)[0]);
        ReportTplHelper.searchFieldName("pay", view);
        // The third search wraps around to the first match.
        assertEquals(2, selected(view)[0]);
        ReportTplHelper.searchFieldName("", view);
        ReportTplHelper.searchFieldName("Tax", view);
        // Only one tip is expected, so the empty search added none and "Tax", which matches
        // nothing, added the not-found tip.
        assertEquals(Arrays.asList("已完成搜索，没有找到搜索项。"), view.getTipNotifications());

        // The chosen sort columns replace the earlier ones.
        DynamicObjectCollection sorts = scheme("Basic pay", "basepay", 1, null, 0, "Bonus pay", "bonus", 2, null, 0)
                .getDynamicObjectCollection("entryentity");
        // The second chosen sort column gets sorttype 1, which should carry over to Bonus pay.
        sorts.get(1).set("sorttype", 1);
        Map<String, Object> returned = new HashMap<>();
        returned.put("sortColumnEntryEntity", sorts);
        // The chosen columns take sorts 1 and 2, and every other row is reset to 0, including
        // Employee number (was 2) and Remark (was 7).
        ReportTplHelper.setSortColumn(returned, view);
        assertEquals(Arrays.asList("0", "0", "1", "2", "0"), column(view, "sort"));
        assertEquals(Arrays.asList("0", "0", "0", "1", "0"), column(view, "sorttype"));

        // Freezing up to row 2 freezes row 1 and locks row 2's header; row 3 has a header and cannot be frozen.
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        // Index 1 freezes only the row before it (row 1) and disables the secondary header of row
        // 2.
        ReportTplHelper.freeze(rows, 1, view);
        assertEquals(Arrays.asList("true", "false", "false", "false", "false"), column(view, "freeze"));
        assertEquals(Boolean.FALSE, view.getEnable("secondaryheader", 1));
        // Freezing up to index 3 reaches row 3, whose header is "Pay"; this adds a tip that names
        // row 3, as the second notification.
        ReportTplHelper.freeze(rows, 3, view);
        assertEquals("第3行的二级表头列设置了值，无法冻结。", view.getTipNotifications().get(1));
        // Unfreezing from 0 clears every freeze flag and enables row 2's header again.
        ReportTplHelper.unFreeze(rows, 0, view);
        assertEquals(Arrays.asList("false", "false", "false", "false", "false"), column(view, "freeze"));
        assertEquals(Boolean.TRUE, view.getEnable("secondaryheader", 1));

        // Removing: nothing selected, a default column, then a plain one (sorts are closed up).
        view = form();
        // On a fresh form with no row selected, removing only adds a tip.
        ReportTplHelper.removeColumn(view);
        assertEquals("请选中一行再进行操作。", view.getTipNotifications().get(0));
        ((EntryGrid) view.getControl("entryentity")).selectRows(0, true);
        // Row 1 is marked isdefault, so it stays and the tip names it.
        ReportTplHelper.removeColumn(view);
        assertEquals("Employee name行不能移除。", view.getTipNotifications().get(1));
        ((EntryGrid) view.getControl("entryentity")).selectRows(1, true);
        // Removing Employee number renumbers the remaining nonzero sorts in order: Basic pay goes
        // from 5 to 1 and Remark from 7 to 2, while seq is closed up to 1 to 4.
        ReportTplHelper.removeColumn(view);
        assertEquals(Arrays.asList("empname", "basepay", "bonus", "remark"), column(view, "fieldvalue"));
        assertEquals(Arrays.asList("0", "1", "0", "2"), column(view, "sort"));
        assertEquals(Arrays.asList("1", "2", "3", "4"), column(view, "seq"));
    }

    private static long user(String name) {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("name", name);
        SaveServiceHelper.save(new DynamicObject[]{user});
        return user.getLong("id");
    }

    /**
     * Every stored scheme is shared and has two columns (basepay with sort 3, bonus with sort 0);
     * the test varies creator, report, default flag and creation date.
     */
    private static long stored(String name, long creator, String report, boolean isDefault, String created) throws Exception {
        DynamicObject scheme = scheme("Basic pay", "basepay", 3, null, 0, "Bonus pay", "bonus", 0, null, 0);
        scheme.set("name", name);
        scheme.set("creator", creator);
        scheme.set("reportformid", report);
        scheme.set("defaultscheme", isDefault);
        scheme.set("sharescheme", true);
        scheme.set("createtime", new SimpleDateFormat("yyyy-MM-dd").parse(created));
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        return scheme.getLong("id");
    }

    private static List<String> names(DynamicObject[] schemes) {
        return Arrays.stream(schemes).map(s -> s.getString("name")).collect(Collectors.toList());
    }

    private static DynamicObject load(long id) {
        return BusinessDataServiceHelper.loadSingle(id, SCHEME);
    }

    private static Map<String, Object> named(String name) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("schemedesc", name + " columns");
        return data;
    }

    @Test
    void storedSchemesAreAddedCopiedDefaultedAndShared() throws Exception {
        long me = user("me");
        long other = user("other");
        RequestContext.get().setCurrUserId(me);
        // Three schemes of the current user for salaryrpt, one of theirs for taxrpt, and one by
        // the other user that is later imported.
        long old = stored("Old", me, "salaryrpt", false, "2024-01-01");
        long main = stored("Main", me, "salaryrpt", true, "2024-02-01");
        long recent = stored("Recent", me, "salaryrpt", false, "2024-03-01");
        stored("Tax view", me, "taxrpt", true, "2024-03-01");
        long shared = stored("Team", other, "salaryrpt", false, "2024-03-01");

        // The expected order is the default scheme first, then the newest by creation date; the
        // other user's "Team" is not included.
        assertEquals(Arrays.asList("Main", "Recent", "Old"), names(ReportTplHelper.queryPersonalScheme(SCHEME, "salaryrpt")));
        // A null report id gives all four of the current user's schemes, across reports.
        assertEquals(4, ReportTplHelper.queryPersonalScheme(SCHEME, null).length);
        assertTrue(ReportTplHelper.queryDefaultScheme(SCHEME, "salaryrpt").getBoolean("defaultscheme"));

        // Name and description come from the map; the creator is the current user, the scheme is
        // not default and its status is "A".
        DynamicObject added = ReportTplHelper.addDisplayScheme(SCHEME, "salaryrpt", named("Mine"));
        DynamicObject stored = load(added.getLong("id"));
        assertEquals("Mine columns", stored.getString("schemedesc"));
        assertEquals(me, stored.getLong("creator.id"));
        assertFalse(stored.getBoolean("defaultscheme"));
        assertEquals("A", stored.getString("status"));
        // The id is passed as a string here, while other calls take a long.
        ReportTplHelper.updateDisplayScheme(SCHEME, String.valueOf(added.getLong("id")), named("Mine 2"));
        assertEquals("Mine 2", load(added.getLong("id")).getString("name"));

        // A copy is the current user's, neither shared nor default, with the rows renumbered.
        DynamicObject copy = ReportTplHelper.copyDisplayScheme(SCHEME, String.valueOf(main), named("Main copy"));
        DynamicObject copied = load(copy.getLong("id"));
        assertEquals("Main copy", copied.getString("name"));
        assertFalse(copied.getBoolean("defaultscheme") || copied.getBoolean("sharescheme"));
        // The copy keeps the column values and sorts, and its rows are numbered 1 and 2.
        assertEquals(Arrays.asList("1:basepay:3", "2:bonus:0"), copied.getDynamicObjectCollection("entryentity").stream()
                .map(r -> r.getInt("seq") + ":" + r.getString("fieldvalue") + ":" + r.getInt("sort")).collect(Collectors.toList()));
        // A null source id gives null and makes no copy.
        assertNull(ReportTplHelper.copyDisplayScheme(SCHEME, null, named("x")));
        // This overload takes a long id and a report id and keeps the source name "Old".
        assertEquals("Old", load(ReportTplHelper.copyDisplayScheme(SCHEME, old, "salaryrpt").getLong("id")).getString("name"));

        // Making "Recent" the default drops the user's other default of that report only.
        ReportTplHelper.cancelOtherDefaultScheme(SCHEME, "salaryrpt", recent);
        // Only Tax view is still a default, so Main lost its flag while the taxrpt scheme kept its
        // own.
        assertEquals(Arrays.asList("Tax view"), QueryServiceHelper.query(SCHEME, "name", new QFilter[]{
                new QFilter("defaultscheme", "=", true)}).stream().map(r -> r.getString("name"))
                .collect(Collectors.toList()));
        // Recent is not made default by this call, so salaryrpt ends up with no default at all.
        assertNull(ReportTplHelper.queryDefaultScheme(SCHEME, "salaryrpt"));

        ReportTplHelper.deleteRptDisplaySchemeById(SCHEME, old);
        assertNull(load(old));

        // Sharing: an own scheme comes back as it is, another's is copied, a name clash asks first.
        FormView view = new FormView(new FormShowParameter(), null);
        // An empty selection gives null.
        assertNull(ReportTplHelper.setShareSchemeAfterSelectedOne(SCHEME, new ListSelectedRowCollection(), view));
        // A scheme the current user already owns is returned as it is, with the same id.
        assertEquals(recent, ReportTplHelper.setShareSchemeAfterSelectedOne(SCHEME, selection(recent), view).getLong("id"));
        // The cached scheme tree holds a node whose text is "Team", which is the same as the
        // shared scheme's name.
        view.getPageCache().put("schmNodes", SerializationUtils.serializeToBase64(
                new ArrayList<>(Collections.singletonList(new TreeNode("0", "1", "Team")))));
        int count = QueryServiceHelper.query(SCHEME, "id", null).size();
        // On a name clash nothing is imported: the method returns null, asks for confirmation with
        // its callback id, and stores the waiting scheme id in the page cache.
        assertNull(ReportTplHelper.setShareSchemeAfterSelectedOne(SCHEME, selection(shared), view));
        assertEquals("importShareSchemeCheckNameExists", view.getConfirms().get(0).getCallBack().getCallBackId());
        assertEquals(String.valueOf(shared), view.getPageCache().get("waitImportSchmId"));
        assertEquals(count, QueryServiceHelper.query(SCHEME, "id", null).size());
        // Once the cached tree is gone there is no clash, so the next call copies Team for the
        // current user.
        view.getPageCache().remove("schmNodes");
        DynamicObject imported = load(ReportTplHelper.setShareSchemeAfterSelectedOne(SCHEME, selection(shared), view).getLong("id"));
        assertEquals("Team", imported.getString("name"));
        assertEquals(me, imported.getLong("creator.id"));
    }

    private static ListSelectedRowCollection selection(long id) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(id));
        return rows;
    }
}
