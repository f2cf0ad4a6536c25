package kd.swc.hsbp.business.cal.calitemtree;

import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/**
 * 项目树节点构建服务
 * 
 *
 */
public interface ICalItemTreeService {
    /**
     * 获取数据列表
     *
     * @param entityName 实体名称
     * @param selectFields 查询字段
     * @param filter 过滤条件
     * @param orderBys 排序条件
     * @return 数据列表
     */
    List<Map<String, Object>> getItemDataList(String entityName, String selectFields, QFilter filter, String orderBys);

    /**
     * 构建项目树
     * @param isExpend 是否展开节点
     * @param searchText 搜索文本
     * @param dataList 数据列表
     * @return 项目树节点
     */
    List<TreeNode> getTreeNodeList(boolean isExpend, String searchText, List<Map<String, Object>> dataList);
}
