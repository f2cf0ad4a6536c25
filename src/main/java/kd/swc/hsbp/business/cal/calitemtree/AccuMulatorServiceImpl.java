/*
 * Supplies the accumulator branch of the calculation item tree. Loaded rows are tagged with item
 * category "AC", and tree building filters them by search text and hangs every match as a leaf
 * under one root. The root id "_@_AC" is also each leaf's parent id, which is what links the
 * leaves to the root.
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
 * 累加器树节点构建服务-实现
 * 
 *
 */
public class AccuMulatorServiceImpl extends BaseItemTreeService {
    @Override
    public List<Map<String, Object>> getItemDataList(String entityName, String selectFields, QFilter filter, String orderBys) {
        List<Map<String, Object>> itemMapList = CalItemHelper.getItemMapList(entityName, selectFields, filter, orderBys);
        // The tag is written into each returned map so that later consumers can tell accumulator
        // rows apart from the BS, FT and SL rows built by the sibling services.
        itemMapList.forEach(data -> data.put("itemcategory", "AC"));
        return itemMapList;
    }

    @Override
    public List<TreeNode> getTreeNodeList(boolean isExpend, String searchText, List<Map<String, Object>> dataList) {
        List<Map<String, Object>> dataBySearch = findDataBySearch(searchText, dataList);
        List<TreeNode> nodeList = new ArrayList<>(10);

        // 查找数据为空，不创建节点
        if (CollectionUtils.isEmpty(dataBySearch)){
            return nodeList;
        }

        // 创建累加器根节点
        TreeNode itemRoot = new TreeNode("", "_@_AC",
            ResManager.loadKDString("累加器-AC", "AccuMulatorServiceImpl_0", "swc-hsbp-business", new Object[0]));
        itemRoot.setExpend(isExpend);
        itemRoot.setIsOpened(isExpend);
        nodeList.add(itemRoot);

        // 创建累加器节点
        List<TreeNode> treeNodeList = new ArrayList<>(10);
        for (Map<String, Object> acc : dataBySearch) {
            // Each leaf's id is the row's uniquecode, its text is the row's name, and the full row
            // map is attached as the node data.
            TreeNode treeNode = new TreeNode("_@_AC", MapUtils.getString(acc, "uniquecode"), MapUtils.getString(acc, "name"),
                acc);
            treeNode.setLeaf(true);

            treeNodeList.add(treeNode);
        }
        itemRoot.setChildren(treeNodeList);
        return nodeList;
    }
}
