/*
 * Reads the display-node settings of a dynamic report template from hsbs_rptshownode, selecting
 * records by their group number, and turns each record into an RptShowNodeVo. The query methods
 * differ only in filter and order: all nodes in tree order, nodes flagged for more filters, or
 * locked nodes by lock index. The list and map variants return null, not an empty collection, when
 * nothing matches.
 */
package kd.swc.hsbp.business.report;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 薪酬报表-展示字段辅助服务类
 */
public class RptShowNodeHelper {

    /**
     * Every query here shares this field list, and createRptShowNodeVo reads from it, so any field
     * that method reads must stay listed.
     */
    public static String select = "number,name,group.id,parent.number,index,queryfield," +
            "secondheadname,fieldtype,columnwidth,alignment,isshow,fixfieldindex,isdimension,ismorefilter,morefiltername,morefilterindex";

    public static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hsbs_rptshownode");

    /**
     * 根据动态报表模板标识查询展示字段值
     * @param rptFormId 动态报表模板标识
     * @return 展示字段
     */
    public static DynamicObject[] queryRptShowNodeDyns(String rptFormId) {
        // Ordering by parent and then index keeps siblings in their configured order, which
        // queryRptShowNodeMap then preserves.
        return serviceHelper.query(select, new QFilter[]{new QFilter("group.number","=", rptFormId)}, "parent,index");
    }

    /**
     * 获取所有展示字段做为更多过滤
     * @param rptFormId 动态报表模板标识
     * @return 展示字段
     */
    public static List<RptShowNodeVo> getMoreFilterNodes(String rptFormId) {
        QFilter filter = new QFilter("group.number","=", rptFormId);
        filter.and("ismorefilter", "=", "1");
        // Ordered by the configured more-filter index, then by tree position.
        DynamicObject[] nodeDyns = serviceHelper.query(select, new QFilter[]{filter}, "morefilterindex,parent,index");
        if (nodeDyns == null || nodeDyns.length == 0) {
            return null;
        }
        return Arrays.stream(nodeDyns).map(obj -> createRptShowNodeVo(obj)).collect(Collectors.toList());
    }

    /**
     * 获取所有锁列
     * @param rptFormId 动态报表模板标识
     * @return 展示字段
     */
    public static List<RptShowNodeVo> queryFixFieldNodes(String rptFormId) {
        QFilter filter = new QFilter("group.number","=", rptFormId);
        // Only nodes with a positive fixfieldindex count as locked; a value of 0 or less leaves
        // the node out.
        filter.and("fixfieldindex", ">", 0);
        DynamicObject[] nodeDyns = serviceHelper.query(select, new QFilter[]{filter}, "fixfieldindex");
        if (nodeDyns == null || nodeDyns.length == 0) {
            return null;
        }
        return Arrays.stream(nodeDyns).map(obj -> createRptShowNodeVo(obj)).collect(Collectors.toList());
    }

    /**
     * 根据动态报表模板标识获取展示字段
     * @param rptFormId 动态报表模板标识
     * @return 展示字段集合
     */
    public static Map<String, RptShowNodeVo> queryRptShowNodeMap(String rptFormId) {
        DynamicObject[] nodeDyns = queryRptShowNodeDyns(rptFormId);
        if (nodeDyns == null || nodeDyns.length == 0) {
            return null;
        }
        // The map keeps query order and is keyed by node number. If two records share a number,
        // the later node replaces the earlier one but keeps the earlier one's position.
        Map<String, RptShowNodeVo> nodeVoMap = Maps.newLinkedHashMapWithExpectedSize(nodeDyns.length);
        for (DynamicObject nodeDyn : nodeDyns) {
            RptShowNodeVo nodeVo = createRptShowNodeVo(nodeDyn);
            nodeVoMap.put(nodeVo.getNumber(), nodeVo);
        }
        return nodeVoMap;
    }

    /**
     * Copies the queried fields one to one into a new node. morefilterindex is selected but used
     * only for ordering in getMoreFilterNodes, and is not copied.
     */
    public static RptShowNodeVo createRptShowNodeVo(DynamicObject nodeDyn) {
        RptShowNodeVo nodeVo = new RptShowNodeVo();
        nodeVo.setNumber(nodeDyn.getString("number"));
        nodeVo.setName(nodeDyn.getString("name"));
        nodeVo.setGroupId(nodeDyn.getLong("group.id"));
        nodeVo.setParentNumber(nodeDyn.getString("parent.number"));
        nodeVo.setIndex(nodeDyn.getInt("index"));
        nodeVo.setQueryField(nodeDyn.getString("queryfield"));
        nodeVo.setSecondHeadName(nodeDyn.getString("secondheadname"));
        nodeVo.setFieldType(nodeDyn.getString("fieldtype"));
        nodeVo.setColumnWidth(nodeDyn.getInt("columnwidth"));
        nodeVo.setAlignment(nodeDyn.getString("alignment"));
        nodeVo.setShow(nodeDyn.getBoolean("isshow"));
        nodeVo.setFixfieldindex(nodeDyn.getInt("fixfieldindex"));
        nodeVo.setDimension(nodeDyn.getBoolean("isdimension"));
        nodeVo.setMoreFilter(nodeDyn.getBoolean("ismorefilter"));
        nodeVo.setMoreFilterName(nodeDyn.getString("morefiltername"));
        return nodeVo;
    }
}
