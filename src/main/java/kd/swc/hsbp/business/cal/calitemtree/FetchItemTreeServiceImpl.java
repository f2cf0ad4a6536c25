/*
 * Builds the fetch item branch from rows tagged "FT". After search filtering, leaves are grouped
 * by fetch item group number under one node per group, and the group nodes hang under a single
 * root "_@_FT". A hash map collects the leaves for each group, a linked map keeps the group nodes
 * in first-seen order, and a final pass attaches each group's leaves and expand state.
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
 * 取数项目树节点构建服务-实现
 * 
 *
 */
public class FetchItemTreeServiceImpl extends BaseItemTreeService {
    @Override
    public List<Map<String, Object>> getItemDataList(String entityName, String selectFields, QFilter filter, String orderBys) {
        List<Map<String, Object>> itemMapList = CalItemHelper.getItemMapList(entityName, selectFields, filter, orderBys);
        itemMapList.forEach(data -> data.put("itemcategory", "FT"));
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
        // 创建取数项目根节点
        TreeNode itemRoot = new TreeNode("", "_@_FT",
            ResManager.loadKDString("取数项目-FT", "FetchItemTreeServiceImpl_0", "swc-hsbp-business", new Object[0]));
        itemRoot.setExpend(isExpend);
        itemRoot.setIsOpened(isExpend);
        nodeList.add(itemRoot);

        // 取数项目-分组节点
        Map<String, List<TreeNode>> ftNodeMap = new HashMap<>(16);
        Map<String, TreeNode> ftGroupNodeMap = new LinkedHashMap<>(16);

        for (Map<String, Object> ftItem : dataBySearch) {
            // The group number is not checked for emptiness. Rows sharing a value fall into one
            // group, and a missing number becomes a null key that appears as the text "null" in
            // the ids.
            String ftItemGroupNumber = MapUtils.getString(ftItem, "fetchitemgroupid.number");

            // 创建项目节点
            List<TreeNode> ftNodeList = ftNodeMap.computeIfAbsent(ftItemGroupNumber, key -> new ArrayList<>(10));
            // A leaf's parent id, groupNumber_@_FT, equals its group node's id, which is what
            // links the leaf to its group.
            TreeNode treeNode = new TreeNode(ftItemGroupNumber + "_@_FT", String.valueOf(ftItem.get("uniquecode")),
                MapUtils.getString(ftItem, "name"), ftItem);
            treeNode.setLeaf(true);
            ftNodeList.add(treeNode);
            ftNodeMap.put(ftItemGroupNumber, ftNodeList);

            // 创建分组节点
            if (!ftGroupNodeMap.containsKey(ftItemGroupNumber)) {
                // A group node takes its name from the first row seen in its group and carries no
                // row data.
                ftGroupNodeMap.put(ftItemGroupNumber, new TreeNode("_@_FT",
                    ftItemGroupNumber + "_@_FT",
                    MapUtils.getString(ftItem, "fetchitemgroupid.name")));
            }
        }

        // Expand state is set here, after every row has been read, because the group nodes are
        // created during the loop.
        ftGroupNodeMap.forEach((ftItemGroupNumber, treeNode) -> {
            List<TreeNode> treeNodeList = ftNodeMap.get(ftItemGroupNumber);
            treeNode.setExpend(isExpend);
            treeNode.setIsOpened(isExpend);
            treeNode.setChildren(treeNodeList);
        });
        itemRoot.setChildren(new ArrayList<>(ftGroupNodeMap.values()));
        return nodeList;
    }
}
