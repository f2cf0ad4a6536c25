/*
 * Reads and writes salary parameters kept as JSON text in the data field of hsbs_salaryparam rows,
 * each row linked to a parameter configuration that is found by id or by number through paramcfg.
 * Getters load only the data field and either parse it into a map or pull one key from it; they
 * return null when no row exists. Setters load the row with the select properties that
 * SWCHisBaseDataHelper gives for the entity, then either save a new row or update the found one.
 * In both cases they stamp modifier and modify time from the current request user. All calls share
 * one static SWCDataServiceHelper for that entity.
 */
package kd.swc.hsbp.business.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCJSONUtils;

/**
 * <p>
 * SalaryParameterServiceHelper
 * </p>
 */
public class SWCSalaryParameterServiceHelper {

    /**
     * data字段
     */
    private static final String DATA = "data";
    /**
     * 实体标识
     */
    private static final String HSBS_SALARYPARAM = "hsbs_salaryparam";

    /**
     * Shared by every static method here and passed explicitly to the private query and save
     * helpers.
     */
    private static SWCDataServiceHelper helper = new
            SWCDataServiceHelper(HSBS_SALARYPARAM);

    /**
     * 获取薪酬参数中的某一个
     *
     * @param paramCfgId
     * @param paramKey
     * @return
     */
    public static Object getSalaryParam(long paramCfgId, String paramKey) {
        // Parses the whole JSON text on each call. A missing row or a null data value returns
        // null, and so does a key absent from the object.
        String data = getSalaryParamData(paramCfgId);
        return data != null ? JSONObject.parseObject(data).get(paramKey) : null;
    }

    /**
     * 根据薪酬参数id获取薪酬参数
     *
     * @param paramCfgId
     * @return
     */
    public static Map<String, Object> getSalaryParam(long paramCfgId) {
        String data = getSalaryParamData(paramCfgId);
        return data != null ? SWCJSONUtils.jsonToMap(data) : null;
    }

    /**
     * 根据薪酬参数编码获取薪酬参数
     *
     * @param paramCfgNmber
     * @return
     */
    public static Map<String, Object> getSalaryParam(String paramCfgNmber) {
        String data = getSalaryParamData(paramCfgNmber);
        return data != null ? SWCJSONUtils.jsonToMap(data) : null;
    }

    /**
     * 获取薪酬参数中的某一个
     *
     * @param paramCfgNmber
     * @param paramKey
     * @return
     */
    public static Object getSalaryParam(String paramCfgNmber, String paramKey) {
        String data = getSalaryParamData(paramCfgNmber);
        return data != null ? JSONObject.parseObject(data).get(paramKey) : null;
    }

    /**
     * 通过薪酬参数id修改薪酬参数
     */
    public static void setSalaryParam(long paramCfgId, Map<String, Object> paramMap) {
        // Loads the entity's select properties rather than only data, because the update path
        // saves this same object back.
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(HSBS_SALARYPARAM);
        DynamicObject dynamicObject = queryParameterById(selectProperties, paramCfgId, helper);
        // Replaces the whole stored JSON with paramMap, so keys that are not in the map are
        // dropped.
        saveMap(paramCfgId, paramMap, helper, dynamicObject);
    }

    /**
     * 通过薪酬参数编码修改薪酬参数
     *
     * @param paramCfgNmber
     * @param paramMap
     */
    public static void setSalaryParam(String paramCfgNmber, Map<String, Object> paramMap) {
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(HSBS_SALARYPARAM);
        DynamicObject dynamicObject = queryParameterByNumber(selectProperties, paramCfgNmber, helper);
        // The configuration id is read from the found row, so a row with this number must already
        // exist for this call to have an id to pass on.
        saveMap(dynamicObject.getLong("paramcfg.id"), paramMap, helper, dynamicObject);
    }

    /**
     * 根据薪酬参数id设置薪酬参数中的某一个
     *
     * @param paramCfgId
     * @param paramKey
     * @param paramValue
     */
    public static void setSalaryParam(long paramCfgId, String paramKey, Object paramValue) {
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(HSBS_SALARYPARAM);
        DynamicObject dynamicObject = queryParameterById(selectProperties, paramCfgId, helper);
        // Merges a single key into the stored JSON and keeps the other keys; an existing value
        // under paramKey is overwritten.
        savaOne(paramCfgId, paramKey, paramValue, helper, dynamicObject);
    }

    /**
     * 根据薪酬参数编码设置薪酬参数中的某一个
     *
     * @param paramCfgNmber
     * @param paramKey
     * @param paramValue
     */
    public static void setSalaryParam(String paramCfgNmber, String paramKey, Object paramValue) {
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(HSBS_SALARYPARAM);
        DynamicObject dynamicObject = queryParameterByNumber(selectProperties, paramCfgNmber, helper);
        savaOne(dynamicObject.getLong("paramcfg.id"), paramKey, paramValue, helper, dynamicObject);
    }

    /**
     * 获取data字段json格式
     *
     * @param paramCfgId
     * @return
     */
    public static String getSalaryParamData(long paramCfgId) {
        DynamicObject dynamicObject = queryParameterById(DATA, paramCfgId, helper);
        return dynamicObject != null ? dynamicObject.getString(DATA) : null;
    }

    /**
     * 根据参数id查询
     *
     * @param selectProperties
     * @param paramCfgId
     * @param helper
     * @return
     */
    private static DynamicObject queryParameterById(String selectProperties, long paramCfgId,
                                                    SWCDataServiceHelper helper) {
        // Filters on the configuration's id. Callers treat a null result as meaning no row is
        // stored for it.
        QFilter filter = new QFilter("paramcfg.id", "=", paramCfgId);
        DynamicObject dynamicObject = helper.queryOne(selectProperties,
                new QFilter[]{filter});
        return dynamicObject;
    }

    /**
     * 获取data字段json格式
     *
     * @param paramCfgNmber
     * @return
     */
    private static String getSalaryParamData(String paramCfgNmber) {
        DynamicObject dynamicObject = queryParameterByNumber(DATA, paramCfgNmber, helper);
        return dynamicObject != null ? dynamicObject.getString(DATA) : null;
    }

    /**
     * 通过薪酬参数编码获取薪酬参数
     *
     * @param selectProperties
     * @param paramCfgNmber
     * @param helper
     * @return
     */
    private static DynamicObject queryParameterByNumber(String selectProperties, String paramCfgNmber,
                                                        SWCDataServiceHelper helper) {
        QFilter filter = new QFilter("paramcfg.number", "=", paramCfgNmber);
        DynamicObject dynamicObject = helper.queryOne(selectProperties,
                new QFilter[]{filter});
        return dynamicObject;
    }

    /**
     * 保存一个值
     *
     * @param paramCfgId
     * @param paramKey
     * @param paramValue
     * @param helper
     * @param dynamicObject
     */
    private static void savaOne(long paramCfgId, String paramKey, Object paramValue,
                                SWCDataServiceHelper helper, DynamicObject dynamicObject) {
        Date operateDate = new Date();
        // 新建
        if (dynamicObject == null) {
            // Creating starts a JSON object that holds only this key. It sets creator and modifier
            // to the same request user and uses one timestamp for both create and modify time.
            dynamicObject = helper.generateEmptyDynamicObject();
            JSONObject json = new JSONObject();
            json.put(paramKey, paramValue);
            dynamicObject.set(DATA, json);
            dynamicObject.set("creator", RequestContext.get().getUserId());
            dynamicObject.set("createtime", operateDate);
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", operateDate);
            dynamicObject.set("paramcfg",paramCfgId);
            helper.saveOne(dynamicObject);
        } else { // 更新
            // Existing data is parsed, changed and written back as a JSONObject, whereas saveMap
            // writes a string.
            JSONObject json = JSONObject.parseObject(dynamicObject.getString(DATA));
            json.put(paramKey, paramValue);
            dynamicObject.set(DATA, json);
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", operateDate);
            helper.updateOne(dynamicObject);
        }
    }

    /**
     * 保存一个Mapdata数据
     *
     * @param paramCfgId
     * @param paramMap
     * @param helper
     * @param dynamicObject
     */
    private static void saveMap(long paramCfgId, Map<String, Object> paramMap,
                                SWCDataServiceHelper helper,
                                DynamicObject dynamicObject) {

        Date operateDate = new Date();
        // DisableCircularReferenceDetect makes fastjson write a repeated object out in full each
        // time instead of as a $ref reference.
        String data = JSON.toJSONString(paramMap,
                SerializerFeature.DisableCircularReferenceDetect);
        // 新建
        if (dynamicObject == null) {
            dynamicObject = helper.generateEmptyDynamicObject();
            dynamicObject.set("creator", RequestContext.get().getUserId());
            dynamicObject.set("createtime", operateDate);
            dynamicObject.set(DATA, data);
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", operateDate);
            dynamicObject.set("paramcfg",paramCfgId);
            helper.saveOne(dynamicObject);
        } else { // 更新
            dynamicObject.set(DATA, data);
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", operateDate);
            helper.updateOne(dynamicObject);
        }
    }

    /**
     * 查询薪酬审核参数"参与审核流程的自助人员"data数据
     *
     * @return
     */
    public static Map<String, Object> getSalaryParamForPerson() {
        // Unlike the other getters, a missing row yields an empty immutable map rather than null,
        // so callers can iterate the result directly.
        String paramCfgNmber = "salaryaudit_person";
        String data = getSalaryParamData(paramCfgNmber);
        return data != null ? SWCJSONUtils.jsonToMap(data) : Collections.emptyMap();
    }

}
