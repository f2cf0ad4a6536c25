/*
 * Builds the calculation-item selection tree from several item types and keeps what later requests
 * need in the page cache. initTree loads rows through getAllItemData for each type that has a
 * filter. It then lets that type's service from TREE_SERVICE_MAP build the branch, in itemKeyList
 * order, and replaces the tree's nodes. Finally it caches the top-level nodes as JSON under
 * cacheTree and the raw rows under allItemData. searchTree rebuilds the branches from those cached
 * rows without querying again, so initTree has to run first. checkSelectedTreeNode checks every
 * node, at any depth, whose id is in a given set.
 */
package kd.swc.hsbp.business.cal.calitemtree.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.cal.calitemtree.AccuMulatorServiceImpl;
import kd.swc.hsbp.business.cal.calitemtree.BizItemTreeServiceImpl;
import kd.swc.hsbp.business.cal.calitemtree.FetchItemTreeServiceImpl;
import kd.swc.hsbp.business.cal.calitemtree.ICalItemTreeService;
import kd.swc.hsbp.business.cal.calitemtree.SalaryItemTreeImpl;
import kd.swc.hsbp.business.cal.calitemtree.SupportItemServiceImpl;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.constants.CalItemTreeConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Description 计算项目选择树
 *
 */
public class CalItemTreeService implements CalItemTreeConstants {
    protected static final Log log = LogFactory.getLog(CalItemTreeService.class);
    /**
     * Holds one instance per item-type key, stored statically and used by every CalItemTreeService
     * object. A key in itemKeyList that is not listed here produces no branch.
     */
    private static final Map<String, ICalItemTreeService> TREE_SERVICE_MAP =
        ImmutableMap.<String, ICalItemTreeService>builder()
            .put("hsbs_fetchitem", new FetchItemTreeServiceImpl())
            .put("hsbs_salaryitem", new SalaryItemTreeImpl())
            .put("hsbs_bizitem", new BizItemTreeServiceImpl())
            .put("hsbs_supportitem", new SupportItemServiceImpl())
            .put("hsas_accumulator", new AccuMulatorServiceImpl())
            .build();
    protected TreeView treeView;
    protected IFormView view;
    /**
     * Created from the view in the constructor. It holds the cacheTree and allItemData entries
     * that searchTree and the subclass read back.
     */
    protected SWCPageCache pageCache;
    /**
     * Item-type keys to show; their order sets the order of the branches in the tree.
     */
    protected List<String> itemKeyList;

    public CalItemTreeService(TreeView treeView, IFormView view, List<String> itemKeyList) {
        this.treeView = treeView;
        this.view = view;
        this.pageCache = new SWCPageCache(view);
        this.itemKeyList = itemKeyList;
    }

    /**
     * 初始化计算项目树
     *
     * @param filterMap 维度过滤条件Map 当类型为取数项目 key = hsbs_fetchitem
     *                  当类型为基础项目 key = hsbs_salaryitem
     *                  当类型为业务项目 key = hsbs_bizitem
     *                  当类型为支持项目 key = hsbs_supportitem
     *                  当类型为累计项目 key = hsas_accumulator
     */
    public List<TreeNode> initTree(Map<String, String> filterMap) {
        List<TreeNode> list = new ArrayList<>(10);
        // With no filters the tree is left untouched and an empty list is returned.
        if (filterMap == null) {
            return list;
        }
        // 获取所有项目
        Map<String, List<Map<String, Object>>> allItemData = this.getAllItemData(filterMap);
        this.itemKeyList.forEach(itemKey -> {
            ICalItemTreeService treeService = TREE_SERVICE_MAP.get(itemKey);
            if (treeService != null) {
                list.addAll(treeService.getTreeNodeList(false, null, allItemData.get(itemKey)));
            }
        });
        // 清空树节点
        this.treeView.deleteAllNodes();
        this.treeView.addNodes(list);
        // 缓存一份树节点
        Map<String, TreeNode> treeNodeMap =
            list.stream().collect(Collectors.toMap(TreeNode::getId, Function.identity(), (entity1, entity2) -> entity2));
        this.pageCache.put("cacheTree", JSON.toJSONString(treeNodeMap));
        // 缓存一份项目数据,便于搜索时快速查找 key=itemKey,value=itemList
        this.pageCache.put("allItemData", allItemData);
        return list;
    }

    /**
     * 选中树节点
     *
     * @param nodeList      树节点
     * @param uniqueCodeSet 唯一编码SET集合
     */
    public void checkSelectedTreeNode(List<TreeNode> nodeList, Set<String> uniqueCodeSet) {
        // An empty set returns early; otherwise the whole nodeList is walked and all matching
        // nodes are checked in one call.
        if (CollectionUtils.isEmpty(uniqueCodeSet)) {
            return;
        }
        List<TreeNode> checkNodeList = new ArrayList<>(10);
        getCheckTreeNode(nodeList, uniqueCodeSet, checkNodeList);
        if (!CollectionUtils.isEmpty(checkNodeList)) {
            this.treeView.checkNodes(checkNodeList);
        }
    }

    /**
     * 对树进行搜索
     *
     * @param searchText 搜索的字段内容
     * @return 符合条件的树节点集合
     */
    public List<TreeNode> searchTree(String searchText) {
        List<TreeNode> nodeItemList = new ArrayList<>(10);
        // Reads back the rows cached by initTree. A non-empty search text sets isExpend to true,
        // and that flag is handed to each service as its expand setting.
        Map<String, List<Map<String, Object>>> dataMap =
            this.pageCache.get("allItemData", Map.class);
        boolean isExpend = SWCStringUtils.isNotEmpty(searchText);
        this.itemKeyList.forEach(itemKey -> {
            ICalItemTreeService treeService = TREE_SERVICE_MAP.get(itemKey);
            if (treeService != null) {
                nodeItemList.addAll(treeService.getTreeNodeList(isExpend, searchText, dataMap.get(itemKey)));
            }
        });
        // When no branch yields nodes, the current tree is kept unchanged and only a tip is shown.
        if (CollectionUtils.isEmpty(nodeItemList)) {
            this.view.showTipNotification(ResManager.loadKDString("已完成搜索,没有找到搜索项。", "CalItemTreeService_0", "swc-hsbp-business", new Object[0]));
            return nodeItemList;
        }
        // 清空树节点
        this.treeView.deleteAllNodes();
        this.treeView.addNodes(nodeItemList);
        return nodeItemList;
    }

    /**
     * 获取所有的项目数据，按项目类型分组
     * 事例：
     * {
     * hsbs_fetchitem: [{...},{...}],
     * hsbs_salaryitem: [{...},{...}]
     * ...
     * }
     *
     * @param filterMap 不同维度下的filter
     * @return 所有的项目
     */
    private Map<String, List<Map<String, Object>>> getAllItemData(Map<String, String> filterMap) {
        // Each type's value in filterMap is a QFilter serialized to Base64, and a type is queried
        // only when its value is non-null. Types differ in the fields they select and in sort
        // order: salary items sort by item type index, type number, index and number, accumulators
        // sort by number, and the others sort by index.
        Map<String, List<Map<String, Object>>> dataMap = new HashMap<>(16);
        if (filterMap == null) {
            return dataMap;
        }
        // 取数项目
        if (filterMap.get("hsbs_fetchitem") != null) {
            ICalItemTreeService treeService = TREE_SERVICE_MAP.get("hsbs_fetchitem");
            List<Map<String, Object>> ftItemList =
                treeService.getItemDataList("hsbs_fetchitem",
                    "id,number,name,fetchitemgroupid.number,fetchitemgroupid.name,uniquecode,datatype.id,datatype.showtype",
                    (QFilter)SerializationUtils.deSerializeFromBase64(filterMap.get("hsbs_fetchitem")), "index asc");
            dataMap.put("hsbs_fetchitem", ftItemList);
        }
        // 基础项目
        if (filterMap.get("hsbs_salaryitem") != null) {
            ICalItemTreeService treeService = TREE_SERVICE_MAP.get("hsbs_salaryitem");
            List<Map<String, Object>> salaryItemList = treeService.getItemDataList("hsbs_salaryitem",
                "id,number,name,salaryitemtype.number,salaryitemtype.name,uniquecode,datatype.id,datatype.showtype,salaryitemtype.index",
                (QFilter)SerializationUtils.deSerializeFromBase64(filterMap.get("hsbs_salaryitem")),
                "salaryitemtype.index asc,salaryitemtype.number asc,index asc,number asc");
            dataMap.put("hsbs_salaryitem", salaryItemList);
        }
        // 业务项目
        if (filterMap.get("hsbs_bizitem") != null) {
            ICalItemTreeService treeService = TREE_SERVICE_MAP.get("hsbs_bizitem");
            List<Map<String, Object>> bsItemList = treeService.getItemDataList("hsbs_bizitem",
                "id,number,name,bizitemcategory.number,bizitemcategory.name,uniquecode,datatype.id,datatype.showtype,isextprop,classification,attitemtype",
                (QFilter)SerializationUtils.deSerializeFromBase64(filterMap.get("hsbs_bizitem")), "index asc");
            dataMap.put("hsbs_bizitem", bsItemList);
        }
        // 支持项目
        if (filterMap.get("hsbs_supportitem") != null) {
            ICalItemTreeService treeService = TREE_SERVICE_MAP.get("hsbs_supportitem");
            List<Map<String, Object>> spItemList = treeService.getItemDataList("hsbs_supportitem",
                "id,number,name,uniquecode,datatype.id,datatype.showtype",
                (QFilter)SerializationUtils.deSerializeFromBase64(filterMap.get("hsbs_supportitem")), "index asc");
            dataMap.put("hsbs_supportitem", spItemList);
        }
        // 累计项目
        if (filterMap.get("hsas_accumulator") != null) {
            ICalItemTreeService treeService = TREE_SERVICE_MAP.get("hsas_accumulator");
            List<Map<String, Object>> accItemList = treeService.getItemDataList("hsas_accumulator",
                "id,number,name,datatype.id,datatype.showtype,uniquecode",
                (QFilter)SerializationUtils.deSerializeFromBase64(filterMap.get("hsas_accumulator")), "number asc");
            dataMap.put("hsas_accumulator", accItemList);
        }
        return dataMap;
    }

    /**
     * Visits each node before its children, so when a parent and a child both have ids in the set,
     * the parent is added first.
     */
    private void getCheckTreeNode(List<TreeNode> nodeList, Set<String> uniqueCodeSet, List<TreeNode> checkNodeList) {
        nodeList.forEach(node -> {
            if (uniqueCodeSet.contains(node.getId())) {
                checkNodeList.add(node);
            }
            if (!CollectionUtils.isEmpty(node.getChildren())) {
                getCheckTreeNode(node.getChildren(), uniqueCodeSet, checkNodeList);
            }
        });
    }

}
