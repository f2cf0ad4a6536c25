/*
 * Holds the search step shared by every item tree builder. An empty search text returns the input
 * list itself. Otherwise a new list keeps only the rows whose name or number contains the text,
 * matched case-sensitively as String.contains does.
 */
package kd.swc.hsbp.business.cal.calitemtree;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.swc.hsbp.common.constants.CalItemTreeConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 项目树节点构建服务
 * 
 *
 */
public abstract class BaseItemTreeService implements CalItemTreeConstants, ICalItemTreeService {
    public List<Map<String, Object>> findDataBySearch(String searchText, List<Map<String, Object>> dataList) {
        // 搜索文本为空，返回全部数据列表
        if (SWCStringUtils.isEmpty(searchText)) {
            return dataList;
        }

        return dataList.stream()
            .filter(
                data -> MapUtils.getString(data, "name").contains(searchText) || MapUtils.getString(data, "number").contains(searchText))
            .collect(Collectors.toList());
    }
}
