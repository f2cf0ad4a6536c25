/*
 * Builds the support-item branch of the calculation-item tree. Loaded rows are tagged with
 * category SP, and the rows left after the inherited search filter become leaf children under a
 * single root node "_@_SP", each keyed by its uniquecode.
 */
package kd.swc.hsbp.business.cal.calitemtree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.cal.helper.CalItemHelper;

import org.apache.commons.collections.MapUtils;

/**
 * Description 支持项目数据Service
 *
 */
public class SupportItemServiceImpl extends BaseItemTreeService {
    @Override
    public List<Map<String, Object>> getItemDataList(String entityName, String selectFields, QFilter filter,
        String orderBys) {
        List<Map<String, Object>> itemMapList = CalItemHelper.getItemMapList(entityName, selectFields, filter, orderBys);
        // Tags each row in place with itemcategory SP, so the returned list is the helper's own
        // list with one more key per map.
        itemMapList.forEach(data -> data.put("itemcategory", "SP"));
        return itemMapList;
    }

    @Override
    public List<TreeNode> getTreeNodeList(boolean isExpend, String searchText, List<Map<String, Object>> dataList) {
        List<Map<String, Object>> dataBySearch = findDataBySearch(searchText, dataList);
        List<TreeNode> nodeList = new ArrayList<>(10);
        // When the search leaves no rows, the root is omitted as well, so an empty support branch
        // never appears.
        if (CollectionUtils.isEmpty(dataBySearch)) {
            return nodeList;
        }
        TreeNode node = new TreeNode("", "_@_SP", ResManager.loadKDString("支持项目-SP", "SupportItemServiceImpl_0", "swc-hsbp-business", new Object[0]));
        node.setExpend(isExpend);
        node.setIsOpened(isExpend);
        nodeList.add(node);
        // 添加子节点
        List<TreeNode> treeNodeList = new ArrayList<>(10);
        TreeNode treeNode;
        for (Map<String, Object> spItem : dataBySearch) {
            // 子节点的父节点就是支持项目根节点
            treeNode = new TreeNode("_@_SP", String.valueOf(spItem.get("uniquecode")), MapUtils.getString(spItem, "name"), spItem);
            treeNode.setLeaf(true);
            treeNodeList.add(treeNode);
        }
        node.setChildren(treeNodeList);
        return nodeList;
    }

}
