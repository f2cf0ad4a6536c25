// Stand-in for the platform's TreeView: a tree control that keeps its nodes and client state (checked, focused, expanded, clicked).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> shownNodeIds = new LinkedHashSet<>();
    private final TreeState treeState = new TreeState();

    /** The root nodes now in the tree. */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    /** Ids of the nodes expanded by showNode. */
    public Set<String> getShownNodeIds() {
        return shownNodeIds;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** Removes every node, and with them the selection, checks and focus. */
    public void deleteAllNodes() {
        nodes.clear();
        shownNodeIds.clear();
        treeState.getSelectedNodes().clear();
        treeState.getCheckedNodeIds().clear();
        treeState.setFocusNode(null);
    }

    public void addNodes(List<TreeNode> treeNodes) {
        nodes.addAll(treeNodes);
    }

    public void checkNode(TreeNode node) {
        if (!treeState.getCheckedNodeIds().contains(node.getId())) {
            treeState.getCheckedNodeIds().add(node.getId());
        }
    }

    public void checkNodes(List<TreeNode> treeNodes) {
        for (TreeNode node : treeNodes) {
            checkNode(node);
        }
    }

    public void uncheckNodes(List<String> nodeIds) {
        treeState.getCheckedNodeIds().removeAll(new ArrayList<>(nodeIds));
    }

    /** Expands the node so that its children are visible. */
    public void showNode(String nodeId) {
        shownNodeIds.add(nodeId);
    }

    public void focusNode(TreeNode node) {
        treeState.setFocusNode(toMap(node.getParentid(), node.getId(), node.getText()));
    }

    /** Clicks a node: it becomes the selected and focused node. */
    public void treeNodeClick(String parentId, String nodeId) {
        Map<String, Object> node = toMap(parentId, nodeId, null);
        treeState.getSelectedNodes().clear();
        treeState.getSelectedNodes().add(node);
        treeState.setFocusNode(node);
    }

    private static Map<String, Object> toMap(String parentId, String id, String text) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("id", id);
        map.put("parentid", parentId);
        map.put("text", text);
        return map;
    }
}
