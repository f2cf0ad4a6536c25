/*
 * Tests ReportTplHelper's two tree searches on a display-scheme form whose "treeviewap" TreeView
 * shows a field tree, with the same root list also serialized under the page-cache key
 * "CACHE_ROOT_NODE". dimSearchTreeNode filters the shown tree down to the branches of matching
 * leaves, and an empty text rebuilds the whole tree from the cached copy. searchTreeNode steps the
 * focus and checked node through the matches one call at a time, adding a tip when it reaches the
 * end. Both searches add the not-found tip when nothing matches.
 */
package kd.swc.hsbp.business.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;

class ReportTplHelperTreeTest {

    private static final String NOT_FOUND = "已完成搜索，没有找到搜索项。";

    private static TreeNode node(String parent, String id, TreeNode... children) {
        // The node's text is its id, which is what the assertions compare against.
        TreeNode node = new TreeNode(parent, id, id);
        // Children are set only when given, so leaves keep null children and shown() prints them
        // without brackets.
        if (children.length > 0) {
            node.setChildren(new ArrayList<>(Arrays.asList(children)));
        }
        return node;
    }

    /** The display-scheme form with its field tree: Employee[Name, Number], Pay[Basic pay, Bonus pay], Remark. */
    private static FormView form() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbs_rptdisplayscheme");
        FormView view = new FormView(parameter, null);
        TreeView tree = new TreeView();
        tree.setKey("treeviewap");
        view.addControl(tree);
        List<TreeNode> roots = new ArrayList<>(Arrays.asList(
                node("0", "Employee", node("Employee", "Name"), node("Employee", "Number")),
                node("0", "Pay", node("Pay", "Basic pay"), node("Pay", "Bonus pay")),
                node("0", "Remark")));
        // The serialized copy is what a cleared search rebuilds the tree from.
        view.getPageCache().put("CACHE_ROOT_NODE", SerializationUtils.serializeToBase64(roots));
        tree.addNodes(roots);
        return view;
    }

    private static String shown(List<TreeNode> nodes) {
        return nodes.stream().map(n -> n.getText() + (n.getChildren() == null ? "" : "[" + shown(n.getChildren()) + "]"))
                .collect(Collectors.joining(" "));
    }

    @Test
    void dimensionSearchShowsTheBranchesOfMatchingLeaves() {
        FormView view = form();
        TreeView tree = view.getControl("treeviewap");

        ReportTplHelper.dimSearchTreeNode("pay", view);
        // Only the Pay branch is left, with both of its leaves.
        assertEquals("Pay[Basic pay Bonus pay]", shown(tree.getNodes()));
        // The branch that is kept is both expanded and opened.
        assertTrue(tree.getNodes().get(0).isExpend() && tree.getNodes().get(0).getIsOpened());

        ReportTplHelper.dimSearchTreeNode("Num", view);
        // The search starts from the full cached tree, not from the filtered one, because Employee
        // was hidden after the "pay" search.
        assertEquals("Employee[Number]", shown(tree.getNodes()));

        // Nothing found: a tip, the tree stays.
        ReportTplHelper.dimSearchTreeNode("Tax", view);
        assertEquals(Arrays.asList(NOT_FOUND), view.getTipNotifications());
        // A search that finds nothing leaves the shown tree as it was.
        assertEquals("Employee[Number]", shown(tree.getNodes()));

        // Clearing the text brings the whole tree back; clearing it again does nothing.
        ReportTplHelper.dimSearchTreeNode("", view);
        assertEquals("Employee[Name Number] Pay[Basic pay Bonus pay] Remark", shown(tree.getNodes()));
        // The control is emptied while the cached copy stays.
        tree.deleteAllNodes();
        ReportTplHelper.dimSearchTreeNode("", view);
        // The tree stays empty, so a second clear does not rebuild it.
        assertEquals("", shown(tree.getNodes()));
    }

    @Test
    void keywordSearchStepsThroughTheMatches() {
        FormView view = form();
        TreeView tree = view.getControl("treeviewap");
        // Remark is checked beforehand, and the expected checked list holds only the focused node,
        // so each step replaces the checked ids.
        tree.getTreeState().getCheckedNodeIds().add("Remark");

        List<String> focused = new ArrayList<>();
        // Four selecting searches for "pay"; each one records the focused node and the checked
        // ids.
        for (int i = 0; i < 4; i++) {
            ReportTplHelper.searchTreeNode("pay", view, true);
            focused.add(tree.getTreeState().getFocusNode().get("id") + "/" + tree.getTreeState().getCheckedNodeIds());
        }
        // Basic pay, Bonus pay, then "search done" (focus unchanged), then Basic pay again.
        assertEquals(Arrays.asList("Basic pay/[Basic pay]", "Bonus pay/[Bonus pay]", "Bonus pay/[Bonus pay]",
                "Basic pay/[Basic pay]"), focused);
        // The third call gives the only tip, and focus stays on Bonus pay; the fourth starts again
        // from Basic pay.
        assertEquals(Arrays.asList("已完成搜索。"), view.getTipNotifications());
        // The selected node's parent is Pay, and Pay is among the shown nodes.
        assertEquals("Pay", tree.getTreeState().getSelectedNodes().get(0).get("parentid"));
        assertTrue(tree.getShownNodeIds().contains("Pay"));

        // Not selecting keeps the cursor; an unknown text gives the tip.
        ReportTplHelper.searchTreeNode("pay", view, false);
        ReportTplHelper.searchTreeNode("pay", view, true);
        // After the non-selecting call, the selecting call ends on Bonus pay, the match after
        // Basic pay.
        assertEquals("Bonus pay", tree.getTreeState().getFocusNode().get("id"));
        ReportTplHelper.searchTreeNode("Tax", view, true);
        // An unknown text adds the not-found tip as the second notification.
        assertEquals(NOT_FOUND, view.getTipNotifications().get(1));
    }
}
