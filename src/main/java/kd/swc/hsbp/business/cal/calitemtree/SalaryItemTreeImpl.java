/*
 * Builds the salary item branch from rows tagged "SL". Filtered rows become leaves grouped by
 * salary item type number, and each type becomes a child of the root "_@_SL". Type nodes are kept
 * in a linked map in first-seen order and leaves in a hash map by type, and the two are joined
 * after the loop.
 */
package kd.swc.hsbp.business.cal.calitemtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.cal.helper.CalItemHelper;

import org.apache.commons.collections.MapUtils;

/**
 * 薪资的薪资项树节点构建服务
 * 
 *
 */
public class SalaryItemTreeImpl extends BaseItemTreeService {
    @Override
    public List<Map<String, Object>> getItemDataList(String entityName, String selectFields, QFilter filter, String orderBys) {
        List<Map<String, Object>> itemMapList = CalItemHelper.getItemMapList(entityName, selectFields, filter, orderBys);
        itemMapList.forEach(data -> data.put("itemcategory", "SL"));
        return itemMapList;
    }

    @Override
    public List<TreeNode> getTreeNodeList(boolean isExpend, String searchText, List<Map<String, Object>> dataList) {
        List<Map<String, Object>> dataBySearch = findDataBySearch(searchText, dataList);
        List<TreeNode> nodeList = new ArrayList<>(10);

        // 查找数据为空，不创建节点
        if (CollectionUtils.isEmpty(dataBySearch)) {
            return nodeList;
        }
        // 创建薪资项目根节点
        TreeNode itemRoot = new TreeNode("", "_@_SL",
            ResManager.loadKDString("薪酬项目-SL", "SalaryItemTreeImpl_0", "swc-hsbp-business", new Object[0]));
        itemRoot.setExpend(isExpend);
        itemRoot.setIsOpened(isExpend);
        nodeList.add(itemRoot);

        // 薪资项目-分组节点
        Map<String, TreeNode> itemTypeNodeMap = new LinkedHashMap<>(16);
        Map<String, List<TreeNode>> salaryItemNodeMap = new HashMap<>(16);

        for (Map<String, Object> map : dataBySearch) {
            // 项目类型
            String itemTypeNum = MapUtils.getString(map, "salaryitemtype.number");
            String itemTypeName = MapUtils.getString(map, "salaryitemtype.name");

            // 创建项目节点
            List<TreeNode> treeNodeList = salaryItemNodeMap.computeIfAbsent(itemTypeNum, key -> new ArrayList<>(10));
            // A leaf's parent id, typeNumber_@_SL, matches its type node's id. For example, type
            // number 1001 links its leaves to the node 1001_@_SL.
            TreeNode treeNode =
                new TreeNode(itemTypeNum + "_@_SL", String.valueOf(map.get("uniquecode")), MapUtils.getString(map, "name"), map);
            treeNode.setLeaf(true);
            treeNodeList.add(treeNode);

            // 生成薪资项目类型节点
            if (!itemTypeNodeMap.containsKey(itemTypeNum)) {
                TreeNode itemTreeNode = new TreeNode("_@_SL", itemTypeNum + "_@_SL", itemTypeName);
                // Unlike in the fetch builder, expand state is set here when the type node is
                // created rather than in a later pass.
                itemTreeNode.setExpend(isExpend);
                itemTreeNode.setIsOpened(isExpend);
                itemTypeNodeMap.put(itemTypeNum, itemTreeNode);
            }
        }

        // Every type key in the linked map also has a leaf list, because both maps are filled for
        // each row in the loop above.
        itemTypeNodeMap.forEach((itemTypeNum, treeNode) -> {
            List<TreeNode> treeNodeList = salaryItemNodeMap.get(itemTypeNum);
            treeNode.setChildren(treeNodeList);
        });
        itemRoot.setChildren(new ArrayList<>(itemTypeNodeMap.values()));
        return nodeList;
    }
}
