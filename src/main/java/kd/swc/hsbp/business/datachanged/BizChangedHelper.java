/*
 * Edits which properties of a DynamicObject are flagged as business-changed in its
 * DataEntityState, for a set of field names. RETAIN walks the flagged properties and keeps only
 * those named. ADD flags each named field not already flagged. DELETE clears the named fields. A
 * name matches the property of that name or its "_id" counterpart: through getBizOrdinalMap for
 * ADD and DELETE, and through suffix stripping for RETAIN.
 */
package kd.swc.hsbp.business.datachanged;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.util.CollectionUtils;

public class BizChangedHelper {

    public enum OperateEnum {
        ADD,
        DELETE,
        RETAIN;
    }

    /**
     *功能描述: 操作dynamicObject的bizChangedProperties数据
     *@param dataEntity 操作元数据
     *@param needOptFields 需要操作字段
     *@param operateEnum 操作类型 ，ADD：追加 DELETE：删除 RETAIN：保留
     **/
    public static void operateBizChangedSet(DynamicObject dataEntity, Collection<String> needOptFields, OperateEnum operateEnum) {
        // Null or empty input leaves every flag as it is, so for RETAIN an empty set clears
        // nothing.
        if (CollectionUtils.isEmpty(needOptFields)) {
            return;
        }
        if (!(needOptFields instanceof Set)) {
            // Duplicates collapse here, and contains lookups in RETAIN stay constant time.
            needOptFields = new HashSet<>(needOptFields);
        }
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        if (OperateEnum.RETAIN == operateEnum) {
            for (IDataEntityProperty bizChangedProperty : dataEntityState.getBizChangedProperties()) {
                String bizChangedPropertyName = bizChangedProperty.getName();
                if (bizChangedPropertyName.endsWith("_id")) {
                    // For example, "org_id" becomes "org", so it is kept when "org" is in the set.
                    bizChangedPropertyName = bizChangedPropertyName.substring(0, bizChangedPropertyName.lastIndexOf("_id"));
                }
                // Only already-flagged properties are visited, so RETAIN can clear flags but never
                // set new ones.
                dataEntityState.setBizChanged(bizChangedProperty.getOrdinal(), needOptFields.contains(bizChangedPropertyName));
            }
        } else {
            Map<String, Integer> changedFieldAndOrdinalMap = null;
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            for (String needOptField : needOptFields) {
                Map<String, Integer> bizOrdinalMap = getBizOrdinalMap(properties, needOptField);
                if (OperateEnum.ADD == operateEnum) {
                    if (changedFieldAndOrdinalMap == null) {
                        // Built once, on the first ADD field. Flags set later in this loop are not
                        // added to it.
                        changedFieldAndOrdinalMap = getChangedFieldAndOrdinalMap(dataEntityState);
                    }
                    // removeAll returns true when the field name is already a key of the changed
                    // map, and then nothing is set. Otherwise the single ordinal in bizOrdinalMap
                    // is flagged.
                    if (bizOrdinalMap.size() > 0 && !bizOrdinalMap.keySet().removeAll(changedFieldAndOrdinalMap.keySet())) {
                        dataEntityState.setBizChanged(bizOrdinalMap.values().iterator().next(), true);
                    }
                } else if (OperateEnum.DELETE == operateEnum) {
                    bizOrdinalMap.values().forEach(ordinal -> dataEntityState.setBizChanged(ordinal, false));
                }
            }
        }
    }

    //获取字段以及基础资料字段的ordinal
    private static Map<String, Integer> getBizOrdinalMap(DataEntityPropertyCollection properties, String needOptField) {
        List<String> needOptFields = Arrays.asList(needOptField, needOptField + "_id");
        Map<String, Integer> bizOrdinalMap = new HashMap<>(2);
        for (String optField : needOptFields) {
            IDataEntityProperty iDataEntityProperty = properties.get(optField);
            if (iDataEntityProperty != null) {
                // Both lookups use needOptField as the key, so the map holds at most one entry.
                // When both "x" and "x_id" exist, the ordinal of "x_id" replaces that of "x".
                bizOrdinalMap.put(needOptField, iDataEntityProperty.getOrdinal());
            }
        }
        return bizOrdinalMap;
    }

    //获取已更改字段
    public static Map<String, Integer> getChangedFieldAndOrdinalMap(DataEntityState dataEntityState) {
        // Keys are raw property names, with any "_id" suffix kept.
        Map<String, Integer> changedFieldAndOrdinalMap = new HashMap<>(16);
        for (IDataEntityProperty dataEntityProperty : dataEntityState.getBizChangedProperties()) {
            changedFieldAndOrdinalMap.put(dataEntityProperty.getName(), dataEntityProperty.getOrdinal());
        }
        return changedFieldAndOrdinalMap;
    }
}
