/*
 * Runs collaboration rules one after another and reports each outcome in a map with success, data
 * and msg keys. executeCloudCollaTask walks the task-center entries of one batch, under a
 * distributed lock named from the caller's key when one is given. Each step receives the results
 * of the steps before it. executeCollaRule runs a list of rule maps one by one. Both hand each
 * rule to doCollaRule, which builds the execution context, runs it and turns failures and
 * exceptions into error results; both loops can stop after a failure, keeping the results gathered
 * so far.
 */
package kd.swc.hsbp.business.cloudcolla;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

import org.apache.commons.collections4.MapUtils;

// 负责接受标准暴露的调用, 支持批量执行提交对应的参数, 也支持执行单个规则
public class CommonBizAppCloudCollaExecuteHelper {
    
    private static final Log LOGGER = LogFactory.getLog(CommonBizAppCloudCollaExecuteHelper.class);
    
    private CommonBizAppCloudCollaExecuteHelper() {
    }
    
    /**
     * Holder class loaded on the first getInstance call, so the single instance, which has no
     * instance fields, is created lazily and once.
     */
    private static class Load {
        private static final CommonBizAppCloudCollaExecuteHelper INSTANCE = new CommonBizAppCloudCollaExecuteHelper();
    }
    
    public static CommonBizAppCloudCollaExecuteHelper getInstance() {
        return Load.INSTANCE;
    }
    
    /**
     * 批量执行, 返回的map中key为centerEntId, value为真正的返回值
     * @param paramMap param
     * @return Map<Long, Map<String, Object>>
     */
    public Map<Long, Map<String, Object>> executeCloudCollaTask(Map<String, Object> paramMap) {
        // 使用分布式锁
        String key = (String)paramMap.get("key");
        // Without a key the batch runs unlocked; with one, batches sharing the key run one at a
        // time.
        if(SWCStringUtils.isEmpty(key)) {
            return doExecuteCloudCollaTask(paramMap);
        } else {
            String lockKey = "executeCloudCollaTask_" + key;
            // The lock name is built from the key, so batches with different keys do not block
            // each other.
            DLock lock = DLock.create(lockKey);
            // 最多等待10s
            if(!lock.tryLock(10000)) {
                // 超时之后强制解锁
                DLock.forceUnlock(lockKey);
                // 确保加锁
                lock.lock();
            }
            
            // Unlock and close run in finally, so the lock is released even when execution throws.
            try {
                return doExecuteCloudCollaTask(paramMap);
            } finally {
                releaseLock(key,lock);
                lock.close();
            }
        }
    }
    /* ********************************* 标准调用方法为executeCloudCollaTask, executeCollaRule ***************** */
    
    private void releaseLock(String key, DLock lock) {
        lock.unlock();
    }
    
    private Map<Long, Map<String, Object>> doExecuteCloudCollaTask(Map<String, Object> paramMap) {
        // 全部使用参数, 兼容并发, 调用方需要传入相应对象
        // centerEntId -> payRollActGrpId -> payRollActGrpClass -> stopAfterFail
        List<Map<String, Object>> entryDatas = (List<Map<String, Object>>)paramMap.get("taskCenterEntryData");
        // No entries gives null rather than an empty map, so callers must handle null.
        if(CollectionUtils.isEmpty(entryDatas)) {
            return null;
        }
        List<Map<String, Object>> exeResultList = new ArrayList<>(entryDatas.size());
        // The first element of the history list is the caller's preExeResult, or an empty map, and
        // each step's data is appended after it. With three entries the third step sees [pre,
        // data1, data2].
        Map<String, Object> preExeResult = (Map<String, Object>)MapUtils.getObject(paramMap, "preExeResult", Collections.emptyMap());
        exeResultList.add(preExeResult);
        Map<Long, Map<String, Object>> result = new HashMap<>(entryDatas.size());
        for(int i = 0 ; i < entryDatas.size() ; i++){
            Map<String, Object> entryData = entryDatas.get(i);
            Long payRollActGrpId = (Long)entryData.get("payRollActGrpId");
            Long payRollActGrpVid = (Long)entryData.get("payRollActGrpVid");
            Long centerEntId = (Long)entryData.get("centerEntId");
            Boolean isManualVerify = (Boolean)entryData.getOrDefault("isManualVerify", Boolean.FALSE);
            // A manually verified entry runs the group's version id and marks ruleDataSource 1;
            // otherwise the group id is used with source 0.
            paramMap.put("payRollActGrpId",isManualVerify ? payRollActGrpVid : payRollActGrpId);
            paramMap.put("centerEntId", centerEntId);
            paramMap.put("ruleDataSource", isManualVerify ? 1 : 0);
            // paramMap is the caller's own map and is overwritten for each entry, so after the
            // loop it holds the last entry's values and the shared history list.
            paramMap.put("preExeResult", exeResultList);
            paramMap.put("payRollActGrpClass", MapUtils.getString(entryData, "payRollActGrpClass"));
            Map<String, Object> executeCloudCollaTask = doCollaRule(paramMap);
            // Results are keyed by centerEntId, so entries sharing one keep only the last result.
            result.put(centerEntId, executeCloudCollaTask);
            exeResultList.add((Map<String, Object>)executeCloudCollaTask.get("data"));
            // A failed step ends the batch only when its entry sets stopAfterFail; otherwise later
            // entries still run and see null appended as the failed step's data.
            if(!(Boolean)executeCloudCollaTask.get("success") && (Boolean)entryData.get("stopAfterFail")){
                LOGGER.info("[colla]:stop after fail,payRollActGrpId={},centerEntId={}",payRollActGrpId, centerEntId);
                break;
            }
        }
        return result;
    }
    
    /**
     * 返回结果的data为map, key为payRollActGrpId, value为真正的返回值
     */
    public Map<String, Object> executeCollaRule(Map<String, Object> paramMap){
        List<Map<String, Object>> collaRules = (List<Map<String, Object>>)paramMap.get("collaRules");
        if(CollectionUtils.isEmpty(collaRules)) {
            return null;
        }
        Map<Long, Map<String, Object>> result = new HashMap<>(collaRules.size());
        // Each rule map itself, not paramMap, is given to doCollaRule, so every rule is built from
        // its own entries. The loop stops at the first failure, and the outer result still reports
        // success with the per-group results gathered, the failed one included.
        for(int i = 0 ; i < collaRules.size() ; i++){
            Map<String, Object> collaRule = collaRules.get(i);
            Long payRollActGrpId = (Long)collaRule.get("payRollActGrpId");
            paramMap.put("payRollActGrpId", payRollActGrpId);
            Map<String, Object> executeCloudCollaTask = doCollaRule(collaRule);
            result.put(payRollActGrpId, executeCloudCollaTask);
            if(!(Boolean)executeCloudCollaTask.get("success")){
                LOGGER.info("[colla]:executeCollaRule fail,payRollActGrpId={},payRollActGrpId={}", payRollActGrpId);
                break;
            }
        }
        return success(result);
    }
    /* ********************************* 结尾为具体的执行逻辑 ***************** */
    
    /**
     * 单个action的执行
     */
    private Map<String, Object> doCollaRule(Map<String, Object> paramMap){
        // Any exception from building or running is caught and returned as an error carrying its
        // message, so it does not escape to the batch loops.
        try {
            CollaRuleExecuteContext collaExecuteInfo = CommonBizAppCloudCollaRuleConstructHelper.getInstance().constructCollaRuleExecuteContext(paramMap);
            if(collaExecuteInfo == null){
                // A null context yields an error with an empty message.
                return error("");
            }
            Map<String, Object> exeResult = new StandardCloudCollaTaskExecuteHelper(collaExecuteInfo).executeCloudCollaTask();
            Boolean success = (Boolean)exeResult.get("success");
            // On success the data returned is the context's own exeResult, not the executor's map;
            // a missing success flag counts as failure.
            if(success != null && success){
                return success(collaExecuteInfo.getExeResult());
            }
            return error((String)exeResult.get("msg"));
        } catch (Exception ex) {
            LOGGER.info("[colla] doCollaRule error.", ex);
            return error(ex.getMessage());
        }
    }
    
    /**
     * Both envelopes always hold all three keys, with data null on error and msg null on success.
     */
    private Map<String, Object> success(Object data) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", true);
        result.put("data", data);
        result.put("msg", null);
        return result;
    }
    
    private Map<String, Object> error(String msg) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", false);
        result.put("data", null);
        result.put("msg", msg);
        return result;
    }
}
