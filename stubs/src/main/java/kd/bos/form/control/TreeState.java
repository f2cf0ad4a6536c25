// Stand-in for the platform's TreeState: the client state of a tree view (selected nodes, checked node ids, focus).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeState {
    private final List<Map<String, Object>> selectedNodes = new ArrayList<>();
    private final List<String> checkedNodeIds = new ArrayList<>();
    private Map<String, Object> focusNode;

    /** The selected nodes, each a map with "id", "parentid" and "text". */
    public List<Map<String, Object>> getSelectedNodes() {
        return selectedNodes;
    }

    public List<String> getCheckedNodeIds() {
        return checkedNodeIds;
    }

    /** The focused node as a map with "id", "parentid" and "text", or null. */
    public Map<String, Object> getFocusNode() {
        return focusNode;
    }

    void setFocusNode(Map<String, Object> focusNode) {
        this.focusNode = focusNode;
    }
}
