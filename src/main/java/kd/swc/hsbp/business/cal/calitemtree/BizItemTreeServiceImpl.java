/*
 * Builds the business item branch of the calculation item tree from rows tagged "BS". Each row is
 * grouped by its classification ("0" for business items, "1" for attendance items) and a type
 * number, producing leaves under one type node per pair. The Guava table holds the leaves by
 * (classification, type), and the linked map holds the type nodes in first-seen order. When the
 * attendance integration parameter is on, the type nodes sit under two group nodes below the root;
 * otherwise only classification "0" types sit directly under the root, and the root is returned
 * only if it ends up with children.
 */
package kd.swc.hsbp.business.cal.calitemtree;

import com.google.common.collect.HashBasedTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.cal.helper.CalItemHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.constants.WtcInteCfgConstants;
import kd.swc.hsbp.common.enums.AttBizItemtypeEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 业务项目树节点构建服务-实现
 * 
 *
 */
public class BizItemTreeServiceImpl extends BaseItemTreeService {
    @Override
    public List<Map<String, Object>> getItemDataList(String entityName, String selectFields, QFilter filter, String orderBys) {
        List<Map<String, Object>> itemMapList = CalItemHelper.getItemMapList(entityName, selectFields, filter, orderBys);
        itemMapList.forEach(data -> data.put("itemcategory", "BS"));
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

        // 创建业务项目根节点
        TreeNode bizRoot = new TreeNode("", "ALL_@_BS",
            ResManager.loadKDString("业务项目-BS", "BizItemTreeServiceImpl_0", "swc-hsbp-business", new Object[0]));
        bizRoot.setExpend(isExpend);
        bizRoot.setIsOpened(isExpend);

        // 按业务项目分类分组，业务项目分类默认分为-业务项目、考勤业务项目
        HashBasedTable<String, String, List<TreeNode>> bsNodeTable = HashBasedTable.create();
        Map<String, Map<String, TreeNode>> bsClassNodeMap = new LinkedHashMap<>(16);
        for (Map<String, Object> bsItem : dataBySearch) {
            // 业务项目分类
            String bizTypNumber = MapUtils.getString(bsItem, "bizitemcategory.number");
            String bizTypName = MapUtils.getString(bsItem, "bizitemcategory.name");
            // 分类标识 业务项目-0、考勤业务项目-1
            String classification = MapUtils.getString(bsItem, "classification");
            // For attendance rows, the type number comes from attitemtype and its name from the
            // enum, replacing the category fields read above.
            if ("1".equals(classification)) {
                bizTypNumber = MapUtils.getString(bsItem, "attitemtype");
                bizTypName = AttBizItemtypeEnum.getDesc(bizTypNumber);
            }

            // Rows with no type or no classification are dropped entirely and produce neither a
            // leaf nor a type node.
            if (SWCStringUtils.isEmpty(bizTypNumber) || SWCStringUtils.isEmpty(classification)) {
                continue;
            }
            // 构建业务项目
            TreeNode bsNode = new TreeNode(classification + "_@_" + bizTypNumber + "_@_BS",
                String.valueOf(bsItem.get("uniquecode")), MapUtils.getString(bsItem, "name"), bsItem);
            bsNode.setLeaf(true);

            // 存入分类节点
            List<TreeNode> treeNodes = bsNodeTable.get(classification, bizTypNumber);
            if (treeNodes == null) {
                treeNodes = new ArrayList<>(10);
                bsNodeTable.put(classification, bizTypNumber, treeNodes);
            }
            treeNodes.add(bsNode);

            Map<String, TreeNode> bsTypeNodeMap = bsClassNodeMap.computeIfAbsent(classification, key -> new LinkedHashMap<>(16));
            // 生成业务项目类型节点
            if (!bsTypeNodeMap.containsKey(bizTypNumber)) {
                // A type node keeps the first row of its type as its data. It starts with parent
                // ALL_@_BS, which the integration branch below replaces.
                bsTypeNodeMap.put(bizTypNumber,
                    new TreeNode("ALL_@_BS",
                        classification + "_@_" + bizTypNumber + "_@_BS",
                        bizTypName,
                        bsItem));
            }
        }

        // The integration setting decides the layout: when it is on, both classifications are
        // shown, each under its own group node.
        if (isEnableWtcInte()) {
            // 已启用集成，业务项目、考勤业务项目分两组显示
            List<TreeNode> childrenList = new ArrayList<>(10);

            // 业务项目
            Map<String, TreeNode> bizBsTypeNodeMap = bsClassNodeMap.get("0");
            if (bizBsTypeNodeMap != null) {
                TreeNode bizItemNode = new TreeNode("ALL_@_BS", "_@_BS",
                    ResManager.loadKDString("业务项目", "BizItemTreeServiceImpl_1", "swc-hsbp-business", new Object[0]));
                bizItemNode.setExpend(isExpend);
                bizItemNode.setIsOpened(isExpend);
                childrenList.add(bizItemNode);
                bizBsTypeNodeMap.forEach((bizTypNumber, treeNode) -> {
                    List<TreeNode> treeNodeList = bsNodeTable.get("0", bizTypNumber);
                    // Type nodes are reparented from ALL_@_BS to the group node's id so that the
                    // tree links through the group.
                    treeNode.setParentid("_@_BS");
                    treeNode.setExpend(isExpend);
                    treeNode.setIsOpened(isExpend);
                    treeNode.setChildren(treeNodeList);
                });
                bizItemNode.setChildren(new ArrayList<>(bizBsTypeNodeMap.values()));
            }

            // 考勤业务项目
            Map<String, TreeNode> attBsTypeNodeMap = bsClassNodeMap.get("1");
            if (attBsTypeNodeMap != null) {
                TreeNode attItemNode = new TreeNode("ALL_@_BS", "ATT_@_BS",
                    ResManager.loadKDString("考勤业务项目", "BizItemTreeServiceImpl_2", "swc-hsbp-business", new Object[0]));
                attItemNode.setExpend(isExpend);
                attItemNode.setIsOpened(isExpend);
                childrenList.add(attItemNode);
                attBsTypeNodeMap.forEach((bizTypNumber, treeNode) -> {
                    List<TreeNode> treeNodeList = bsNodeTable.get("1", bizTypNumber);
                    treeNode.setParentid("ATT_@_BS");
                    treeNode.setExpend(isExpend);
                    treeNode.setIsOpened(isExpend);
                    treeNode.setChildren(treeNodeList);
                });
                attItemNode.setChildren(new ArrayList<>(attBsTypeNodeMap.values()));
            }
            bizRoot.setChildren(childrenList);
        } else {
            // 未启用集成，分类节点直接挂在根节点下
            Map<String, TreeNode> bizBsTypeNodeMap = bsClassNodeMap.get("0");
            if (bizBsTypeNodeMap != null) {
                bizBsTypeNodeMap.forEach((bizTypNumber, treeNode) -> {
                    List<TreeNode> treeNodeList = bsNodeTable.get("0", bizTypNumber);
                    treeNode.setExpend(isExpend);
                    treeNode.setIsOpened(isExpend);
                    treeNode.setChildren(treeNodeList);
                });
                bizRoot.setChildren(new ArrayList<>(bizBsTypeNodeMap.values()));
            }
        }

        // If no type node was attached, for example because every match was an attendance row and
        // integration is off, the result is an empty list.
        if (!CollectionUtils.isEmpty(bizRoot.getChildren())) {
            nodeList.add(bizRoot);
        }
        return nodeList;
    }

    /**
     * 是否已启用集成（方案一或方案二）
     */
    private boolean isEnableWtcInte() {
        // The method returns false for a null parameter map. A missing scheme defaults to scheme
        // three, so the result is true only when enableWtcInte is true and the scheme is one or
        // two.
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam("wtcinte");
        boolean enableWtcInte = Boolean.FALSE;
        if (paramMap != null) {
            Boolean wtcinte = MapUtils.getBoolean(paramMap, "enableWtcInte");
            Integer scheme = (Integer) paramMap.getOrDefault("scheme", WtcInteCfgConstants.FIELD_SCHEME_THREE);
            if (Boolean.TRUE.equals(wtcinte) && (WtcInteCfgConstants.FIELD_SCHEME_ONE.equals(scheme) || WtcInteCfgConstants.FIELD_SCHEME_TWO.equals(scheme))) {
                enableWtcInte = Boolean.TRUE;
            }
        }
        return enableWtcInte;
    }
}
