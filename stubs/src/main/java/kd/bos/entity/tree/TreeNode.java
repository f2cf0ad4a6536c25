// Stand-in for the platform's TreeNode: a node of a tree control (id, parent id, text, data, children, open/leaf flags).
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.List;

public class TreeNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String parentid;
    private String id;
    private String text;
    private Object data;
    private List<TreeNode> children;
    private boolean isOpened;
    private boolean expend;
    private boolean leaf;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public TreeNode(String parentid, String id, String text, Object data) {
        this(parentid, id, text);
        this.data = data;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Data carried by the node (e.g. the row it was built from). */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** The child nodes; null when none were set. */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    /** Whether the node is shown opened. */
    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    /** Whether the node's children are loaded expanded. */
    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * Adds to nodes, depth first, this node and its descendants down to maxLevel levels (this node
     * is level 1) whose text contains searchText; returns nodes.
     */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> nodes, String searchText, int maxLevel) {
        if (maxLevel < 1) {
            return nodes;
        }
        if (text != null && text.contains(searchText)) {
            nodes.add(this);
        }
        if (children != null) {
            for (TreeNode child : children) {
                child.getTreeNodeListByText(nodes, searchText, maxLevel - 1);
            }
        }
        return nodes;
    }
}
