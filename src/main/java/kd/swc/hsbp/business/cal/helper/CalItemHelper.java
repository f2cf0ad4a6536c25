/*
 * Query helpers for calculation-item entities chosen by entity name. Each call builds an
 * SWCDataServiceHelper for that entity and passes a single filter wrapped in an array.
 * getItemMapList adds the enabled-and-audited condition to the caller's filter, loads rows through
 * getItemCol, and converts each row to a map limited to the selected fields.
 */
package kd.swc.hsbp.business.cal.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.DynamicTransformUtil;

public class CalItemHelper {

    /**
     * 获取计算项目数据Map形式
     * 
     * @param entityName
     * @param selectFields
     * @param filter
     * @param orderBys  传空串，则不排序
     * @return
     */
    public static List<Map<String, Object>> getItemMapList(String entityName, String selectFields, QFilter filter, String orderBys) {
        List<Map<String, Object>> itemMapList = new ArrayList(10);

        // 生效且已审核
        filter.and(getEnableAuditFilter());

        // 查找项目列表
        DynamicObjectCollection itemCol = getItemCol(entityName, selectFields, filter, orderBys);

        // 动态对象转Map
        List<String> needKeys = Arrays.asList(selectFields.split(","));
        // needKeys comes from splitting selectFields on commas without trimming, so each key is
        // exactly the text between commas. The same string drives both the query columns and the
        // map keys.
        for (DynamicObject item : itemCol) {
            Map<String, Object> itemMap = DynamicTransformUtil.dynamicObjectToMap(item, null, needKeys);
            itemMapList.add(itemMap);
        }
        // The list is created fresh on each call, so a query with no rows yields an empty list
        // rather than null.
        return itemMapList;
    }
    
    

    /**
     * 查询项目数据
     * 
     * @param entityName
     * @param selectFields
     * @param filter
     * @param orderBys  传空串，则不排序
     * @return
     */
    public static DynamicObjectCollection getItemCol(String entityName, String selectFields, QFilter filter, String orderBys) {
        // orderBys is passed straight through; per the doc comment, an empty string means no
        // ordering.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        return helper.queryOriginalCollection(selectFields, new QFilter[] {filter}, orderBys);
    }

    
    /**
     * 根据entityName和filter查询
     * @param entityName
     * @param selectFields
     * @param filter
     * @return
     */
    public static DynamicObject getItemOne(String entityName, String selectFields, QFilter filter) {
        // Only one row is returned even if the filter matches several.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        return helper.queryOne(selectFields, new QFilter[] {filter});
    }

    /**
     * 是否存在
     * @param entityName
     * @param qFilter
     * @return
     */
    public static boolean isExists(String entityName,QFilter qFilter) {
        // Answers existence without loading any fields.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        return helper.isExists(new QFilter[] {qFilter});
    }
    
    /**
     * 启用且已审核 QFilter
     * @return
     */
    public static QFilter getEnableAuditFilter() {
        // A new filter object is built on each call, so callers that and more conditions onto it
        // do not affect other callers. Status "C" is the audited state, per the comment above.
        QFilter filter = new QFilter("enable", "=", "1");
        //已审核
        filter.and(new QFilter("status", "=", "C"));
        return filter;
    }
}
