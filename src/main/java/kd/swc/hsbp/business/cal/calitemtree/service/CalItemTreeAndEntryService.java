/*
 * Couples the inherited item tree with an entry grid on the same form, so chosen items can be
 * added as rows, removed, searched and returned to the calling form. addColumn turns selected leaf
 * nodes that are not yet in the grid into data maps and checks them, batchCreateNewEntryRow writes
 * such maps as rows, and removeColumn unchecks the matching nodes before deleting the selected
 * rows. Rows link back to nodes through the entry field named by treeNodeKey. Node lookups read
 * the tree that initTree cached under cacheTree, so initTree must run before addColumn or
 * removeColumn.
 */
package kd.swc.hsbp.business.cal.calitemtree.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;

/**
 * Description 计算项目和分录之间的服务类
 *
 */
public class CalItemTreeAndEntryService extends CalItemTreeService {
    /**
     * Serves both as the entry entity key in the data model and as the key of the grid control.
     */
    private String entryEntityName;

    public CalItemTreeAndEntryService(TreeView treeView, IFormView view, List<String> itemKeyList, String entryEntityName) {
        super(treeView, view, itemKeyList);
        this.entryEntityName = entryEntityName;
    }

    /**
     * Builds one column per key of the first map, in that map's key order, so every map should
     * share those keys. With maps {a,b} and {a,c} the columns are a and b: the second row gets its
     * value for a and null for b, and c is dropped. Rows are added between beginInit and endInit,
     * and the grid is repainted afterwards with updateView.
     */
    public void batchCreateNewEntryRow(List<Map<String, Object>> fieldMapList) {
        if (CollectionUtils.isEmpty(fieldMapList)) {
            return;
        }
        // 获取所有字段
        List<String> fieldKeyList = new ArrayList<>(fieldMapList.get(0).keySet());
        TableValueSetter tableSetter = new TableValueSetter(new String[0]);
        fieldKeyList.forEach(fieldKey -> tableSetter.addField(fieldKey, new Object[0]));
        AbstractFormDataModel model = (AbstractFormDataModel)this.view.getModel();
        model.beginInit();
        // 设置选择的项目
        fieldMapList.forEach(data -> {
            // Values are copied in fieldKeyList order, the same order in which fields were added
            // to the setter, so each value lands in its own column.
            Object[] rowData = new Object[fieldKeyList.size()];
            for (int index = 0; index < fieldKeyList.size(); ++index) {
                rowData[index] = data.get(fieldKeyList.get(index));
            }
            tableSetter.addRow(rowData);
        });
        model.batchCreateNewEntryRow(this.entryEntityName, tableSetter);
        model.endInit();
        this.view.updateView(this.entryEntityName);
    }

    /**
     * 搜索明细列表，从当前选中行之后查找下一个匹配行，找不到则取第一个匹配行
     *
     * @param searchText   搜索的内容
     * @param searchFields 搜索的字段
     */
    public void searchEntry(String searchText, List<String> searchFields) {
        if (SWCStringUtils.isEmpty(searchText) || CollectionUtils.isEmpty(searchFields)) {
            return;
        }
        DynamicObjectCollection entryDatas = this.view.getModel().getEntryEntity(this.entryEntityName);
        if (SWCObjectUtils.isEmpty(entryDatas)) {
            return;
        }
        EntryGrid grid = this.view.getControl(this.entryEntityName);
        int[] selectRows = grid.getSelectRows();
        Integer selectRow = null;
        // Only a single selected row counts as a starting point. With none or several selected,
        // the search starts from the top and takes the first match.
        if (selectRows.length == 1) {
            selectRow = selectRows[0];
        }
        Integer matchLine = this.getMatchColumn(selectRow, entryDatas, searchText, searchFields);
        if (matchLine == null) {
            this.view.showTipNotification(
                ResManager.loadKDString("已完成搜索,没有找到搜索项。", "CalItemTreeAndEntryService_0", "swc-hsbp-business", new Object[0]));
            return;
        }
        grid.selectRows(matchLine, true);
    }

    // 添加分录选择的数据
    public List<Map<String, Object>> addColumn(String treeNodeKey) {
        // Returns the data maps of the new items but creates no rows itself. A selected node is
        // skipped when its id is already stored in the treeNodeKey field of some row, when it
        // cannot be found in the cached tree, or when it is not a leaf, so group nodes never
        // become rows.
        List<Map<String, Object>> selectedNodes = this.treeView.getTreeState().getSelectedNodes();
        // 没有选择树节点，给出提示
        if (CollectionUtils.isEmpty(selectedNodes)) {
            this.view.showTipNotification(
                ResManager.loadKDString("请先选中数据。", "CalItemTreeAndEntryService_2", "swc-hsbp-business", new Object[0]));
            return new ArrayList<>(10);
        }
        String cacheTreeNodeStr = this.pageCache.get("cacheTree", String.class);
        Map<String, TreeNode> nodeMap = JSON.parseObject(cacheTreeNodeStr, new TypeReference<Map<String, TreeNode>>() {}, new Feature[0]);
        // Ids already present in the grid, so selecting an item a second time adds no second row.
        Set<String> treeNodeIdSet =
            view.getModel().getEntryEntity(this.entryEntityName).stream().map(entry -> entry.getString(treeNodeKey)).collect(Collectors.toSet());
        List<Map<String, Object>> addItemList = new ArrayList<>(10);
        List<TreeNode> checkNodeList = new ArrayList<>(selectedNodes.size());
        for (Map<String, Object> selectNode : selectedNodes) {
            // 获取选择树节点唯一编码
            String parentId = MapUtils.getString(selectNode, "parentid");
            String treeId = MapUtils.getString(selectNode, "id");
            if (treeNodeIdSet.contains(treeId)) {
                continue;
            }
            TreeNode treeNode = this.getTreeNodeByTreeId(nodeMap, treeId, parentId);
            if (treeNode != null && !SWCStringUtils.isEmpty(treeNode.getId()) && treeNode.isLeaf()) {
                Map<String, Object> dataMap = (Map<String, Object>)treeNode.getData();
                // The map comes from the tree freshly parsed from the cache string, so adding
                // treenodeid changes only this copy and not the cached JSON.
                dataMap.put("treenodeid", treeId);
                addItemList.add(dataMap);
                checkNodeList.add(treeNode);
            }
        }
        if (CollectionUtils.isNotEmpty(checkNodeList)) {
            this.treeView.checkNodes(checkNodeList);
        }
        return addItemList;
    }

    // 删除分录选择的数据
    public void removeColumn(String treeNodeKey) {
        EntryGrid entryGrid = this.view.getControl(this.entryEntityName);
        int[] rows = entryGrid.getSelectRows();
        if (rows == null || rows.length == 0) {
            this.view.showTipNotification(
                ResManager.loadKDString("请选中一行再进行操作。", "CalItemTreeAndEntryService_1", "swc-hsbp-business", new Object[0]));
            return;
        }
        DynamicObjectCollection selectDatas = this.view.getModel().getEntryEntity(this.entryEntityName);
        List<String> removeCheckNodeList = new ArrayList<>(selectDatas.size());
        String cacheTreeNodeStr = this.pageCache.get("cacheTree", String.class);
        Map<String, TreeNode> nodeMap = JSON.parseObject(cacheTreeNodeStr, new TypeReference<Map<String, TreeNode>>() {}, new Feature[0]);
        // The selected indexes point into the full entry collection, so nodes are looked up before
        // deleteEntryRows shifts the rows. No parent id is passed, so the whole cached tree is
        // searched for each stored id.
        for (int index : rows) {
            DynamicObject selectData = selectDatas.get(index);
            TreeNode treeNode = this.getTreeNodeByTreeId(nodeMap, selectData.getString(treeNodeKey), null);
            if (treeNode != null) {
                removeCheckNodeList.add(treeNode.getId());
            }
        }
        this.treeView.uncheckNodes(removeCheckNodeList);
        // 处理分录删除行
        this.view.getModel().deleteEntryRows(this.entryEntityName, rows);
    }

    /**
     * Sends the whole entry collection to the parent, not only the selected rows, and then closes.
     * With no rows the form stays open and shows a tip.
     */
    public void returnData() {
        DynamicObjectCollection entryDatas = this.view.getModel().getEntryEntity(this.entryEntityName);
        if (entryDatas != null && entryDatas.size() != 0) {
            this.view.returnDataToParent(entryDatas);
            this.view.close();
        } else {
            this.view.showTipNotification(
                ResManager.loadKDString("请添加项目再确定。", "CalItemTreeAndEntryService_3", "swc-hsbp-business", new Object[0]));
        }

    }

    /**
     * 查找匹配的列
     *
     * @param selectRow    选择的行
     * @param entryDataCol 分录的数据
     * @param searchText   搜索的文本信息
     * @param searchFields 搜索的字段
     * @return 匹配的列
     */
    private Integer getMatchColumn(Integer selectRow, DynamicObjectCollection entryDataCol, String searchText, List<String> searchFields) {
        // Suppose rows 1, 3 and 5 match. With row 3 selected the result is 5, and with row 5
        // selected it wraps to 1. With row 2 selected the result is 3. The contains test is
        // case-sensitive.
        Integer firstMatch = null;
        for (int index = 0; index < entryDataCol.size(); index++) {
            DynamicObject dataObj = entryDataCol.get(index);
            if (searchFields.stream().anyMatch(data -> dataObj.getString(data).contains(searchText))) {
                // 无选中行的话直接拿第一行
                if (selectRow == null) {
                    return index;
                }
                // 选中行之后的匹配行直接拿当前行
                if (index > selectRow) {
                    return index;
                }
                // 记录第一个匹配行，选中行之后查询不到时选择该记录
                if (firstMatch == null) {
                    firstMatch = index;
                }
            }
        }
        // firstMatch is null only when no row matches at all. The selected row itself can come
        // back on wrap: if only row 3 matches and row 3 is selected, no index above 3 is found, so
        // 3 is returned again.
        return firstMatch;
    }

    /**
     * 根据树节点唯一值获取树节点
     *
     * @param nodeMap  所有树节点数据
     * @param treeId   唯一Id
     * @param parentId 父节点Id
     * @return 树节点
     */
    private TreeNode getTreeNodeByTreeId(Map<String, TreeNode> nodeMap, String treeId, String parentId) {
        // Tries each cached root in turn and returns the first node found, or null when no root
        // holds the id.
        for (Map.Entry<String, TreeNode> entry : nodeMap.entrySet()) {
            TreeNode value = entry.getValue();
            TreeNode treeNode = getTreeNode(treeId, value, parentId);
            if (treeNode != null) {
                return treeNode;
            }
        }
        return null;
    }

    /**
     * Works depth first, with children checked before the node itself. With parentId "_@_SP", the
     * root "_@_SP" has parentid "", so its children are visited. Each leaf there has parentid
     * "_@_SP", so it is not descended into and is matched by id only. With a null parentId every
     * subtree is searched in full.
     */
    private TreeNode getTreeNode(String treeId, TreeNode treeNode, String parentId) {
        // 如果parentId不为空，那么就需要比较节点的父节点ID和传的父节点Id是否一致，一致则比较节点id。
        if (parentId == null || !SWCStringUtils.equals(parentId, treeNode.getParentid())) {
            List<TreeNode> childTrees = treeNode.getChildren();
            if (childTrees != null && childTrees.size() > 0) {
                for (TreeNode childTree : childTrees) {
                    TreeNode node = getTreeNode(treeId, childTree, parentId);
                    if (node != null) {
                        return node;
                    }
                }
            }
        }
        if (SWCStringUtils.equals(treeId, treeNode.getId())) {
            return treeNode;
        }
        return null;
    }

}
