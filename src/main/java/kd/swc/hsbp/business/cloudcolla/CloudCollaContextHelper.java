/*
 * Decides the field values of an object about to be saved in a cloud collaboration step, using the
 * execution context maps passed in by the caller. Rule-engine results are looked up by the current
 * pay-roll action id and the object's entity name, and they map each field to a code: "0" clears
 * it, "1" copies it from an existing object, "2" copies it from a record an earlier batch task
 * flowed out. Flowed-out records are found by parsing the JSON result of each task-center entry
 * row under key "2" of batchTaskCenterData and querying the listed ids. The public wrappers only
 * choose which of the existing and flowed-out sources reach the shared private method.
 */
package kd.swc.hsbp.business.cloudcolla;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 新版云协同的执行结果处理
 */
public class CloudCollaContextHelper {
    
    private static final Log LOGGER = LogFactory.getLog(CloudCollaContextHelper.class);
    
    /**
     * Holder whose constant is built the first time INSTANCE is read, giving one lazily created
     * shared helper; the helper has no instance fields, so one instance serves all callers.
     */
    private interface Load {
        
        CloudCollaContextHelper INSTANCE = new CloudCollaContextHelper();
    }
    
    private CloudCollaContextHelper() {
    }
    
    /**
     * 获取单例
     * @return 单例对象
     */
    public static CloudCollaContextHelper getInstance() {
        return CloudCollaContextHelper.Load.INSTANCE;
    }
    
    /**
     * 获取自定义规则的执行结果
     * @param context 上下文
     * @param currentActionId 当前的actionId
     * @param entityNumber 实体
     * @return 自定义规则的执行结果
     */
    public Map<String, String> parseCustomiseResult(Map<String, Object> context, Long currentActionId, String entityNumber) {
        // Without a context or action id there is nothing to match; the empty maps returned by
        // this method are immutable.
        if(context == null || currentActionId == null) {
            return Collections.emptyMap();
        }
        List<Map<String, Object>> collaActContext = (List<Map<String, Object>>) MapUtils.getObject(context, "collaActContext");
        if(CollectionUtils.isEmpty(collaActContext)) {
            return Collections.emptyMap();
        }
        // Only the first action context whose payRollActId equals currentActionId is used, and
        // MapUtils.getLong turns a number or numeric string into a Long, so an id stored as an
        // Integer still matches. If that action has no ruleEngineCustomizedResult or no entry for
        // entityNumber, the empty map is returned without looking at later actions.
        for(Map<String, Object> actContext: collaActContext) {
            Long payRollActId = MapUtils.getLong(actContext, "payRollActId");
            if(Objects.equals(currentActionId, payRollActId)) {
                return MapUtils.getMap((Map) MapUtils.getMap(actContext, "ruleEngineCustomizedResult"), entityNumber, Collections.emptyMap());
            }
        }
        return Collections.emptyMap();
    }
    
    /**
     * 按自定义规则执行结果设置currentObject的字段值, 只使用流出数据
     * 结果值为0时置空, 为2时取流出数据的值
     * @param currentObject 当前要保存的对象
     * @param commonParams 公共参数, 包含executeInfoMap
     * @return currentObject对象
     */
    public DynamicObject parseAndSetCustomizeResultOnlyFlowOutData(DynamicObject currentObject, Map<String, Object> commonParams) {
        // Passing null as the existing object means "1" codes change nothing on this path.
        return parseAndSetCustomizeResult(currentObject, commonParams, null, true);
    }
    
    /**
     * 按自定义规则执行结果设置currentObject的字段值, 只使用已存在数据
     * 结果值为0时置空, 为1时取已存在对象的值
     * @param currentObject 当前要保存的对象
     * @param commonParams 公共参数, 包含executeInfoMap
     * @param existObject 已存在对象
     * @return currentObject对象
     */
    public DynamicObject parseAndSetCustomizeResultOnlyExistData(DynamicObject currentObject, Map<String, Object> commonParams, DynamicObject existObject) {
        // Flow-out is not queried on this path, so "2" codes change nothing.
        return parseAndSetCustomizeResult(currentObject, commonParams, existObject, false);
    }
    
    /**
     * 获取当前流程配置的字段
     * @param commonParams 流程上下文
     * @param entityNumber 实体
     * @return 字段列表
     */
    public Set<String> parseCurrentCollaFields(Map<String, Object> commonParams, String entityNumber) {
        if(SWCStringUtils.isEmpty(entityNumber)) {
            return Collections.emptySet();
        }
        Map<String, Object> executeInfo = (Map<String, Object>) MapUtils.getObject(commonParams, "executeInfoMap");
        if(executeInfo == null) {
            return Collections.emptySet();
        }
        List<Map<String, Object>> collaActContext = (List<Map<String, Object>>) MapUtils.getObject(executeInfo, "collaActContext", Collections.emptyList());
        // Unlike parseCustomiseResult, this does not filter by action: it scans every action's
        // triggers and returns the fields of the first trigger whose objectName is entityNumber.
        for(Map<String, Object> actContext: collaActContext) {
            List<Map<String, Object>> triggers = (List<Map<String, Object>>) MapUtils.getObject(actContext, "triggers", Collections.emptyList());
            for(Map<String, Object> trigger: triggers) {
                if(entityNumber.equals(MapUtils.getString(trigger, "objectName"))) {
                    // A new HashSet is returned, so repeated field names collapse into one and the
                    // caller gets its own set.
                    return new HashSet<>((Collection<String>) MapUtils.getObject(trigger, "fields", Collections.emptyList()));
                }
            }
        }
        return Collections.emptySet();
    }
    
    /**
     * 拷贝字段值到对象中
     * @param source 来源
     * @param target 目标
     * @param fields 生效字段
     */
    public void copyPropValue(DynamicObject source, DynamicObject target, Set<String> fields) {
        // A null source or target, or no fields, makes this a no-op; otherwise every listed field
        // of target is overwritten with whatever source holds.
        if(CollectionUtils.isEmpty(fields) || source == null || target == null) {
            return;
        }
        for(String field: fields) {
            target.set(field, source.get(field));
        }
    }
    
    /**
     * 按自定义规则执行结果设置currentObject的字段值, 同时使用已存在数据与流出数据
     * @param currentObject 当前数据 可能为空
     * @param commonParams 上下文
     * @param existObject 已存在数据
     * @return 数据
     */
    public DynamicObject parseAndSetCustomizeResultOnlyAllData(DynamicObject currentObject, Map<String, Object> commonParams, DynamicObject existObject) {
        // Both sources are used here, but "1" codes still need a non-null existObject to have any
        // effect.
        return parseAndSetCustomizeResult(currentObject, commonParams, existObject, true);
    }
    
    /**
     * 按自定义规则执行结果设置currentObject的字段值
     * 结果值为0时置空, 为1时取已存在对象的值, 为2时取流出数据的值
     * @param currentObject 当前要保存的对象
     * @param commonParams 公共参数, 包含executeInfoMap
     * @param existObject 已存在对象
     * @param isHandleFlowOut 是否处理流出值
     * @return currentObject对象
     */
    private DynamicObject parseAndSetCustomizeResult(DynamicObject currentObject, Map<String, Object> commonParams, DynamicObject existObject, boolean isHandleFlowOut) {
        // With no object or an empty parameter map the object is returned untouched.
        if(currentObject == null || CollectionUtils.isEmpty(commonParams)) {
            return currentObject;
        }
        
        // The object's entity type name is the key into both the rule results and the flowed-out
        // JSON, so only data of that same entity is considered.
        String entityNumber = currentObject.getDynamicObjectType().getName();
        Map<String, Object> context = (Map<String, Object>) MapUtils.getObject(commonParams, "executeInfoMap");
        // The action id is read from commonParams itself, while the action list comes from its
        // executeInfoMap.
        Long actionId = MapUtils.getLong(commonParams, "currentPayRollActId");
        CloudCollaContextHelper contextHelper = CloudCollaContextHelper.getInstance();
        Map<String, String> customiseResult = contextHelper.parseCustomiseResult(context, actionId, entityNumber);
        
        // 若流出了多条只取第一条
        Set<String> tempChangeType = Sets.newHashSet("NEW", "CHANGE", "DO_NOTHING");
        List<DynamicObject> flowOutObjectList = Collections.emptyList();
        // Without flow-out handling the list stays empty, so the "2" codes below leave fields
        // unchanged.
        if(isHandleFlowOut) {
            flowOutObjectList = contextHelper.parseFlowOutData(context, entityNumber, tempChangeType);
        }
        LOGGER.info("[colla] find multi flowOutObject, ids={}", flowOutObjectList.stream().map(item -> item.getLong("id")).collect(Collectors.toList()));
        // With no flowed-out record null is passed, so fields coded "2" keep their current values.
        contextHelper.parseAndSetCustomizeResult(currentObject, customiseResult, existObject, flowOutObjectList.size() >= 1 ? flowOutObjectList.get(0) : null);
        return currentObject;
    }
    
    /**
     * 解析并且设置值
     * @param currentObject 当前对象
     * @param customizeResult 自定义的规则结果
     * @param existObject 已经存在的数据, 这个数据中的值可能会流到当前实体
     * @param flowOutObject 已经流出的数据 这个数据可能不属于当前实体
     * @return 当前对象
     */
    public DynamicObject parseAndSetCustomizeResult(DynamicObject currentObject, Map<String, String> customizeResult, DynamicObject existObject, DynamicObject flowOutObject) {
        LOGGER.info("[colla] parseSetCustomizeResult, customizeResult = {} ,currentObject.isnull={}, existObject.id ={}, flowOutObject.id={}",
            JSON.toJSONString(customizeResult), currentObject == null, Optional.ofNullable(existObject).map(item -> item.get("id")).orElse(null), Optional.ofNullable(flowOutObject).map(item -> item.get("id")).orElse(null));
    
        // Nothing is changed when there is no object or the rule result is empty.
        if(currentObject == null || CollectionUtils.isEmpty(customizeResult)) {
            return currentObject;
        }
        
        // Each field is handled on its own. Example: with {"name":"0","amount":"2"}, an existing
        // object and a flowed-out record whose amount is 30, name becomes null and amount becomes
        // 30, and the existing object is not read. A "1" or "2" whose source object is null, and
        // any other code, leaves the field as it was.
        customizeResult.forEach((field, type) -> {
            switch (type) {
                case "0":
                    currentObject.set(field, null);
                    break;
                case "1":
                    Optional.ofNullable(existObject).ifPresent(item -> currentObject.set(field, item.get(field)));
                    break;
                case "2":
                    Optional.ofNullable(flowOutObject).ifPresent(item -> currentObject.set(field, item.get(field)));
                    break;
                default:
                    break;
            }
        });
        return currentObject;
    }
    
    /**
     * 解析流出的数据
     * @param executeContext 执行的上下文
     * @param entityNumber 实体编码
     * @param typeSet 生效的类型
     * @return 当前实体对象列表
     */
    private List<DynamicObject> parseFlowOutData(Map<String, Object> executeContext, String entityNumber, Set<String> typeSet) {
        // Task-center rows are grouped under string keys; only the list under key "2" is read here
        // as flowed-out data.
        Map<String, List<Map<String, Object>>> batchTaskCenterData = (Map<String, List<Map<String, Object>>>) MapUtils.getObject(executeContext, "batchTaskCenterData");
        if (CollectionUtils.isEmpty(batchTaskCenterData)) {
            return Collections.emptyList();
        }
        
        List<Map<String, Object>> flowOutTaskCenterList = MapUtils.getObject(batchTaskCenterData, "2",
            Collections.emptyList());
        if (CollectionUtils.isEmpty(flowOutTaskCenterList)) {
            return Collections.emptyList();
        }
        
        List<String> resultIdList = new ArrayList<>(10);
        // Rows with no entryEntity or an empty result are skipped; each remaining result string
        // adds the dataIds that parseResult picks for this entity.
        for (Map<String, Object> taskCenterMap : flowOutTaskCenterList) {
            List<Map<String, Object>> entryEntity = (List<Map<String, Object>>) MapUtils.getObject(taskCenterMap, "entryEntity");
            if (CollectionUtils.isEmpty(entryEntity)) {
                continue;
            }
            for (Map<String, Object> entryRow : entryEntity) {
                String rowResult = MapUtils.getString(entryRow, "result");
                if (SWCStringUtils.isEmpty(rowResult)) {
                    continue;
                }
                resultIdList.addAll(parseResult(rowResult, typeSet, entityNumber));
            }
        }
        if (CollectionUtils.isEmpty(resultIdList)) {
            return Collections.emptyList();
        }
        // 查询数据
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject[] query;
        // The id filter must match the primary key's type: with a Long key the collected string
        // ids are converted to Long first, otherwise they are passed as strings.
        ISimpleProperty primaryKey = dataEntityType.getPrimaryKey();
        if (primaryKey instanceof LongProp) {
            query = helper.query(SWCHisBaseDataHelper.getSelectProperties(entityNumber),
                new QFilter[] {new QFilter("id", "in", resultIdList.stream().map(Long::valueOf).collect(Collectors.toList()))});
        } else {
            query = helper.query(SWCHisBaseDataHelper.getSelectProperties(entityNumber),
                new QFilter[] {new QFilter("id", "in", resultIdList)});
        }
        
        // A null or empty query result becomes an empty list, so the caller can always call size()
        // on the return value.
        if (query == null || query.length == 0) {
            return Collections.emptyList();
        }
        
        return Arrays.stream(query).collect(Collectors.toList());
    }
    
    /**
     * 解析数据中流出的dataId
     * @param rowResult json串
     * @param typeSet 需要包含的类型
     * @param entityNumber 结果组的key
     * @return result
     */
    private List<String> parseResult(String rowResult, Set<String> typeSet, String entityNumber) {
        if (SWCStringUtils.isEmpty(rowResult)) {
            return Collections.emptyList();
        }
        
        // The result string is JSON whose top-level keys are entity numbers, each holding a list
        // of entries that carry type and dataId.
        Map<String, Object> parseMap = SWCJSONUtils.jsonToMap(rowResult);
        List<Map<String, Object>> entityDataMapList = (List<Map<String, Object>>) MapUtils.getObject(parseMap, entityNumber);
        if (CollectionUtils.isEmpty(entityDataMapList)) {
            return Collections.emptyList();
        }
        
        List<String> result = new ArrayList<>(10);
        // 按照优先级取第一个存在的类型下的全部数据
        List<String> typeList = ImmutableList.of("NEW", "CHANGE", "DO_NOTHING", "ENABLE", "DISABLE");
        // Grouping by type lets each priority type be checked with one lookup, and entries keep
        // their original order within a group.
        Map<String, List<Map<String, Object>>> groupResult = entityDataMapList.stream().collect(Collectors.groupingBy(item -> MapUtils.getString(item, "type")));
        // Example: entries typed CHANGE, NEW and NEW return only the two NEW dataIds. Types that
        // typeSet leaves out are skipped.
        for (String type : typeList) {
            List<Map<String, Object>> tempResult = MapUtils.getObject(groupResult, type);
            if (!typeSet.contains(type) || CollectionUtils.isEmpty(tempResult)) {
                continue;
            }
            result.addAll(tempResult.stream().map(item -> MapUtils.getString(item, "dataId")).collect(Collectors.toList()));
            return result;
        }
        
        // This loop is reached only when no entry has one of the five listed types that typeSet holds.
        for (Map<String, Object> entityDataMap : entityDataMapList) {
            String type = MapUtils.getString(entityDataMap, "type");
            // Here every entry whose type is in typeSet but outside the fixed list is collected in
            // original order, so such mixed types come back together rather than by priority.
            if (typeSet.contains(type)) {
                result.add(MapUtils.getString(entityDataMap, "dataId"));
            }
        }
        return result;
    }
}
