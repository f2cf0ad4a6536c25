/*
 * Checks CalItemTreeService and its entry-row subclass against items saved in the in-memory store.
 * storeItems saves salary item types, items of five kinds and their groups, then builds an empty
 * item-select form holding a TreeView keyed "itemtree". The tests build the tree from one
 * serialized filter per entity, then check node ids, order, checked state, searching, the
 * attendance split of business items, and the copying of selected nodes into entry rows. Entry
 * rows can then be searched, removed and returned.
 */
package kd.swc.hsbp.business.cal.calitemtree.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

class CalItemTreeServiceTest {

    /**
     * The order of these entity keys is the order of the root nodes: SL, FT, BS, SP, AC.
     */
    private static final List<String> KEYS =
        Arrays.asList("hsbs_salaryitem", "hsbs_fetchitem", "hsbs_bizitem", "hsbs_supportitem", "hsas_accumulator");

    /**
     * Both the view and the tree are rebuilt before each test, so checked state, tips and entry
     * rows start empty.
     */
    private FormView view;
    private TreeView tree;

    @BeforeEach
    void storeItems() {
        EntityStore.clear();
        // The index field orders the type nodes, giving T1 before T2 under the salary root.
        long t1 = save("hsbs_salaryitemtype", "number", "T1", "name", "Earnings", "index", 1);
        long t2 = save("hsbs_salaryitemtype", "number", "T2", "name", "Deductions", "index", 2);
        // SL002 is saved before SL001 but has index 2, so the tree order is shown to come from
        // index and not from save order.
        item("hsbs_salaryitem", "SL002", "Bonus", 2, "salaryitemtype", t1);
        item("hsbs_salaryitem", "SL001", "Base pay", 1, "salaryitemtype", t1);
        item("hsbs_salaryitem", "SL003", "Pension", 1, "salaryitemtype", t2);
        // SL004 is saved directly with enable "0", bypassing the enabled default in item(); it
        // must stay out of the tree.
        save("hsbs_salaryitem", "uniquecode", "SL004", "name", "Old pay", "enable", "0", "status", "C", "salaryitemtype", t1);
        long g1 = save("hsbs_fetchitemgroup", "number", "G1", "name", "Attendance data");
        item("hsbs_fetchitem", "FT001", "Days worked", 1, "fetchitemgroupid", g1);
        item("hsbs_fetchitem", "FT002", "Sick days", 2, "fetchitemgroupid", g1);
        long c1 = save("hsbs_bizitemcategory", "number", "C1", "name", "Payments");
        item("hsbs_bizitem", "BS001", "Overtime pay", 1, "bizitemcategory", c1, "classification", "0");
        // BS002 has classification "1", attendance type "3" and no category. It only appears once
        // attendance integration is switched on.
        item("hsbs_bizitem", "BS002", "Overtime hours", 2, "classification", "1", "attitemtype", "3");
        item("hsbs_supportitem", "SP001", "Tax rate", 1);
        // The index passed here is dropped, because item() sets no index for accumulators.
        item("hsas_accumulator", "AC001", "Year gross", 0);

        view = new FormView(new FormShowParameter(), new FormDataModel(BusinessDataServiceHelper.newDynamicObject("hsbs_calitemselect")));
        tree = new TreeView();
        tree.setKey("itemtree");
        // The tree is registered on the view as well as handed to the service.
        view.addControl(tree);
    }

    @Test
    void initTreeBuildsFiveKindsAndSearchRebuildsIt() {
        CalItemTreeService service = new CalItemTreeService(tree, view, KEYS);
        List<TreeNode> roots = service.initTree(filters());

        assertEquals(Arrays.asList("_@_SL", "_@_FT", "ALL_@_BS", "_@_SP", "_@_AC"), ids(roots));
        assertEquals(roots, tree.getNodes());
        TreeNode sl = roots.get(0);
        assertEquals(Arrays.asList("T1_@_SL", "T2_@_SL"), ids(sl.getChildren()));
        // disabled SL004 is left out; items of a type follow their index
        assertEquals(Arrays.asList("SL001", "SL002"), ids(sl.getChildren().get(0).getChildren()));
        assertEquals("T1_@_SL", sl.getChildren().get(0).getChildren().get(0).getParentid());
        // Each item node carries a data map, and its "itemcategory" entry holds the kind, "SL"
        // here.
        assertEquals("SL", ((Map<?, ?>) sl.getChildren().get(0).getChildren().get(0).getData()).get("itemcategory"));
        // the fetch-item filter leaves out FT002
        TreeNode ft = roots.get(1).getChildren().get(0);
        assertEquals("G1_@_FT", ft.getId());
        assertEquals("Attendance data", ft.getText());
        assertEquals(Collections.singletonList("FT001"), ids(ft.getChildren()));
        // without attendance integration only classification 0 is shown
        assertEquals(Collections.singletonList("0_@_C1_@_BS"), ids(roots.get(2).getChildren()));
        assertEquals(Collections.singletonList("BS001"), ids(roots.get(2).getChildren().get(0).getChildren()));
        assertEquals(Collections.singletonList("SP001"), ids(roots.get(3).getChildren()));
        assertEquals(Collections.singletonList("AC001"), ids(roots.get(4).getChildren()));
        // initTree leaves the roots collapsed; only a search expands them.
        assertFalse(roots.get(0).isExpend());

        // "none" matches no node, so only the two real items end up checked.
        service.checkSelectedTreeNode(roots, new HashSet<>(Arrays.asList("SL002", "AC001", "none")));
        assertEquals(new HashSet<>(Arrays.asList("SL002", "AC001")), new HashSet<>(tree.getTreeState().getCheckedNodeIds()));

        // "Over" matches only "Overtime pay", because "Overtime hours" is not in the tree without
        // integration. Only the BS root is left, and it is expanded.
        List<TreeNode> found = service.searchTree("Over");
        assertEquals(Collections.singletonList("ALL_@_BS"), ids(found));
        assertTrue(found.get(0).isExpend());
        assertEquals(Collections.singletonList("BS001"), ids(found.get(0).getChildren().get(0).getChildren()));
        assertEquals(found, tree.getNodes());

        // nothing found: the tree stays and a tip is shown
        assertTrue(service.searchTree("Salary").isEmpty());
        assertEquals(found, tree.getNodes());
        assertEquals(Collections.singletonList("已完成搜索,没有找到搜索项。"), view.getTipNotifications());

        // an empty text rebuilds the whole tree, collapsed
        List<TreeNode> all = service.searchTree("");
        assertEquals(ids(roots), ids(all));
        assertFalse(all.get(0).isExpend());
        assertEquals(Arrays.asList("SL001", "SL002"), ids(all.get(0).getChildren().get(0).getChildren()));
    }

    @Test
    void bizItemsSplitIntoAttendanceGroupWhenIntegrated() {
        // A "wtcinte" parameter config with enableWtcInte true and scheme 2 turns on attendance
        // integration for the business-item tree.
        long cfg = save("hsbs_paramcfg", "number", "wtcinte");
        Map<String, Object> param = new HashMap<>();
        param.put("enableWtcInte", true);
        param.put("scheme", 2);
        SWCSalaryParameterServiceHelper.setSalaryParam(cfg, param);

        TreeNode bs = new CalItemTreeService(tree, view, Collections.singletonList("hsbs_bizitem")).initTree(filters()).get(0);
        // With integration on, the BS root has a plain group and an "ATT_@_BS" group. BS002 sits
        // under the attendance-type node "1_@_3_@_BS".
        assertEquals(Arrays.asList("_@_BS", "ATT_@_BS"), ids(bs.getChildren()));
        TreeNode overtime = bs.getChildren().get(1).getChildren().get(0);
        assertEquals("1_@_3_@_BS", overtime.getId());
        assertEquals("ATT_@_BS", overtime.getParentid());
        assertEquals("加班", overtime.getText());
        assertEquals(Collections.singletonList("BS002"), ids(overtime.getChildren()));
    }

    @Test
    void bizItemsBuildWhenTheIntegrationParameterHasNoSwitch() {
        long cfg = save("hsbs_paramcfg", "number", "wtcinte");
        // The config has a scheme but no enableWtcInte switch, so the tree keeps the
        // non-integrated layout with only the classification "0" group.
        SWCSalaryParameterServiceHelper.setSalaryParam(cfg, Collections.singletonMap("scheme", 2));

        TreeNode bs = new CalItemTreeService(tree, view, Collections.singletonList("hsbs_bizitem")).initTree(filters()).get(0);
        assertEquals(Collections.singletonList("0_@_C1_@_BS"), ids(bs.getChildren()));
    }

    @Test
    void entryRowsFromSelectedNodesAreSearchedRemovedAndReturned() {
        CalItemTreeAndEntryService service = new CalItemTreeAndEntryService(tree, view, KEYS, "entryentity");
        service.initTree(filters());
        // Returning with no entry rows shows a tip and leaves the view open.
        service.returnData();
        assertEquals(Collections.singletonList("请添加项目再确定。"), view.getTipNotifications());
        assertFalse(view.isClosed());

        // a category root is no item; an item hidden by a search is still found in the cached tree
        service.searchTree("Year");
        // The selected nodes are given as parent id and id pairs. The type node "T1_@_SL" and the
        // kind roots "_@_SP" and "_@_AC" are selected as well, yet only SL001 and AC001 get rows,
        // numbered seq 1 and 2.
        select("T1_@_SL", "SL001", "", "_@_SP", "_@_AC", "AC001");
        service.batchCreateNewEntryRow(service.addColumn("treenodeid"));
        // SL001 is selected again but gets no second row; SP001 is appended as seq 3.
        select("T1_@_SL", "SL001", "_@_SP", "SP001");
        service.batchCreateNewEntryRow(service.addColumn("treenodeid"));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(Arrays.asList("SL001:Base pay:SL:1", "AC001:Year gross:AC:2", "SP001:Tax rate:SP:3"), texts(rows));
        assertEquals(Arrays.asList("SL001", "AC001", "SP001"), tree.getTreeState().getCheckedNodeIds());
        assertTrue(view.getUpdatedKeys().contains("entryentity"));

        // the search starts after the one selected row and wraps round to the first match
        EntryGrid grid = view.getControl("entryentity");
        service.searchEntry("a", Collections.singletonList("name"));
        assertEquals(0, grid.getSelectRows()[0]);
        service.searchEntry("a", Collections.singletonList("name"));
        assertEquals(1, grid.getSelectRows()[0]);
        grid.selectRows(2, true);
        service.searchEntry("a", Collections.singletonList("name"));
        assertEquals(0, grid.getSelectRows()[0]);
        service.searchEntry("", Collections.singletonList("name"));
        assertEquals(0, grid.getSelectRows()[0]);

        // The SL001 row is removed: it is the one selected in the grid, at row 0. SP001 stays even
        // though its node is still selected in the tree. The remaining rows renumber to seq 1 and
        // 2, and SL001 is no longer checked.
        service.removeColumn("treenodeid");
        assertEquals(Arrays.asList("AC001:Year gross:AC:1", "SP001:Tax rate:SP:2"), texts(rows));
        assertEquals(Arrays.asList("AC001", "SP001"), tree.getTreeState().getCheckedNodeIds());

        // With rows present, returnData hands back the entry collection itself and closes the
        // view.
        service.returnData();
        assertSame(rows, view.getReturnData());
        assertTrue(view.isClosed());
    }

    /**
     * The selected-node list in the tree state is replaced by maps holding "parentid" and "id",
     * taken pairwise from the arguments.
     */
    private void select(String... parentAndIds) {
        List<Map<String, Object>> selected = tree.getTreeState().getSelectedNodes();
        selected.clear();
        for (int i = 0; i < parentAndIds.length; i += 2) {
            Map<String, Object> node = new HashMap<>();
            node.put("parentid", parentAndIds[i]);
            node.put("id", parentAndIds[i + 1]);
            selected.add(node);
        }
    }

    /**
     * Each row is rendered as code:name:category:seq, so one string checks all four fields and
     * their order.
     */
    private static List<String> texts(DynamicObjectCollection rows) {
        return rows.stream().map(r -> r.getString("uniquecode") + ":" + r.getString("name") + ":" + r.getString("itemcategory")
            + ":" + r.getInt("seq")).collect(Collectors.toList());
    }

    /**
     * Every entity gets an "id > 0" filter serialized to base64. The fetch-item filter is then
     * replaced by one that excludes FT002.
     */
    private static Map<String, String> filters() {
        Map<String, String> filters = new HashMap<>();
        for (String key : KEYS) {
            filters.put(key, SerializationUtils.serializeToBase64(new QFilter("id", ">", 0L)));
        }
        filters.put("hsbs_fetchitem", SerializationUtils.serializeToBase64(new QFilter("uniquecode", "!=", "FT002")));
        return filters;
    }

    private static List<String> ids(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    /**
     * Items default to enabled "1" and status "C", with number equal to uniquecode. An index is
     * added for every kind except accumulators, and the extra pairs come last, so they can
     * override any default.
     */
    private static void item(String entity, String code, String name, int index, Object... more) {
        List<Object> values = new ArrayList<>(Arrays.asList("uniquecode", code, "number", code, "name", name, "enable", "1",
            "status", "C"));
        if (!"hsas_accumulator".equals(entity)) {
            values.addAll(Arrays.asList("index", index));
        }
        values.addAll(Arrays.asList(more));
        save(entity, values.toArray());
    }

    /**
     * The id is read from the row after save, so callers can link items to their saved groups.
     */
    private static long save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }
}
