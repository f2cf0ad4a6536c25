/*
 * Turns report display-node settings into grid column entities for a dynamic report. getFixColumns
 * returns the locked columns as a flat list in lock order. getRptDisplayColumnEntity builds a
 * header tree from parent numbers, and createColEntity maps one node to one column.
 * getDefaultColWidth reads the width from the report type. The column methods return null, not an
 * empty list, when no nodes are configured.
 */
package kd.swc.hsbp.business.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;

/**
 * 薪酬报表-动态报表字段展示服务类
 */
public class RptDisplayService {

    /**
     * 默认列宽，ListGridColModel
     * 
     * @param rptTypeId 动态报表类型标识
     * @return 列宽
     */
    public static int getDefaultColWidth(String rptTypeId) {
        DynamicObject rptTypeDyn = RptTypeHelper.querytRptTypeDyn(rptTypeId);
        // An unknown report type falls back to a width of 120.
        if (rptTypeDyn == null) {
            return 120;
        } else {
            return rptTypeDyn.getInt("columnwidth");
        }
    }

    /**
     * 获取固定字段/维度字段CloumnEntity呈现结构
     *
     * @param rptFormId 动态报表模板标识
     * @return 固定字段列集合
     */
    public static List<RptDisplayColumnEntity> getFixColumns(String rptFormId) {
        List<RptShowNodeVo> nodeVos = RptShowNodeHelper.queryFixFieldNodes(rptFormId);
        if (CollectionUtils.isEmpty(nodeVos)) {
            return null;
        }
        return nodeVos.stream().map(obj -> createColEntity(obj)).collect(Collectors.toList());
    }

    /**
     * 获取CloumnEntity呈现结构
     *
     * @param rptFormId 动态报表模板标识
     * @return 列集合
     */
    public static List<RptDisplayColumnEntity> getRptDisplayColumnEntity(String rptFormId) {
        Map<String, RptShowNodeVo> nodeVoMap = RptShowNodeHelper.queryRptShowNodeMap(rptFormId);
        if (CollectionUtils.isEmpty(nodeVoMap)) {
            return null;
        }
        List<RptDisplayColumnEntity> colList = Lists.newArrayListWithExpectedSize(nodeVoMap.size());
        // 列表
        Map<String, RptDisplayColumnEntity> colMap = Maps.newLinkedHashMapWithExpectedSize(nodeVoMap.size());
        // 循环节点,创建列
        for (Map.Entry<String, RptShowNodeVo> nodeVoEntry : nodeVoMap.entrySet()) {
            String nodeNum = nodeVoEntry.getKey();
            RptShowNodeVo nodeVo = nodeVoEntry.getValue();
            // 不显示,略过
            if (!nodeVo.isShow()) {
                continue;
            }
            // 列对象
            RptDisplayColumnEntity colEntity = colMap.computeIfAbsent(nodeNum, val -> createColEntity(nodeVo));
            String parentNumber = nodeVo.getParentNumber();
            // A null or empty parent number makes a top-level column. Only these go into the
            // returned list; deeper columns reach it through their parents' children.
            if (StringUtils.isEmpty(parentNumber)) {
                // 无上级,加入头部
                colList.add(colEntity);
            } else {
                // 有上级,加入上级的孩子集合
                RptDisplayColumnEntity parentColEntity = colMap.computeIfAbsent(parentNumber, val -> createColEntity(nodeVoMap.get(val)));
                parentColEntity.addChildren(colEntity);
            }
        }
        return colList;
    }

    public static RptDisplayColumnEntity createColEntity(RptShowNodeVo nodeVo) {
        if (nodeVo == null) {
            return null;
        }
        RptDisplayColumnEntity colEntity = new RptDisplayColumnEntity();
        // The name becomes the caption, the number the field value and the query field the alias.
        // A null node gives a null column.
        colEntity.setFieldName(nodeVo.getName());
        colEntity.setFieldValue(nodeVo.getNumber());
        colEntity.setColumnWidth(nodeVo.getColumnWidth());
        colEntity.setAlignment(nodeVo.getAlignment());
        colEntity.setFieldAlias(nodeVo.getQueryField());
        colEntity.setFieldType(nodeVo.getFieldType());
        // 维度标识
        colEntity.addCustomParam("isdimension", nodeVo.isDimension() ? "1" : "0");
        // 二级表头分组
        colEntity.setSecondaryHeader(nodeVo.getSecondHeadName());
        return colEntity;
    }

}
