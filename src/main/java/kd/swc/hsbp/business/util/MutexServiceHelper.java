/*
 * Wraps the platform data-mutex calls so each answer comes back as a BaseResult that can carry who
 * holds the lock. Each lock-info read opens a DataMutex, reads the entry for the record, group id
 * and entity, and closes it in a finally block, ignoring close errors. require asks MutexHelper
 * first and reads holder info only if the lock is refused. release checks the holder's global
 * session against the caller's before releasing; releaseForce skips that check, and
 * getMutexLockInfo only reports.
 */
package kd.swc.hsbp.business.util;

import java.io.IOException;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.DataMutex;
import kd.swc.hsbp.common.enums.ResultStatusEnum;
import kd.swc.hsbp.common.model.MutexLockInfo;
import kd.swc.hsbp.common.util.BaseResult;

/**
 * 类似于 {@link MutexHelper#require} ,{@link MutexHelper#release}
 * 只是多返回了 {@link MutexLockInfo} 对象
 */
public class MutexServiceHelper {

    /**
     * 方式是严格锁
     */
    public static BaseResult<MutexLockInfo> require(String entityName, String pkId, String opKey) {
        // Delegates to the four-argument overload with isStrict set to true.
        return require(entityName, pkId, opKey, true);
    }

    /**
     * @param isStrict  true 严格锁；false 非严格锁
     */
    public static BaseResult<MutexLockInfo> require(String entityName, String pkId, String opKey, boolean isStrict) {
        StringBuilder msg = new StringBuilder();
        // MutexHelper fills msg, which is passed on as the result message whether or not the lock
        // is granted.
        boolean require = MutexHelper.require(entityName, pkId, opKey, isStrict, msg);
        if (require) {
            //锁可以拿到
            BaseResult<MutexLockInfo> result = BaseResult.success(null);
            return result.ofMessage(msg.toString());
        }
        // 获得锁占用的信息
        String groupId = MutexHelper.getMutexGroupId(entityName, opKey);
        DataMutex dataMutex = null;
        try {
            dataMutex = DataMutex.create();
            Map<String, String> mutex = dataMutex.getLockInfo(pkId, groupId, entityName);
            BaseResult<MutexLockInfo> result = BaseResult.fail(msg.toString());
            // On refusal the data is the current holder's info, so the caller can show who holds
            // the lock.
            return result.ofData(new MutexLockInfo().initByMap(mutex));
        } finally {
            if (dataMutex != null) {
                try {
                    // A failing close is ignored, so the result built in the try block is still
                    // returned.
                    dataMutex.close();
                } catch (IOException e) { }
            }
        }
    }

    /**
     * 释放锁只允许锁的拥有人自己释放，其他人操作会失败
     */
    public static BaseResult<MutexLockInfo> release(String entityName, String pkId, String opKey) {
        // 获得锁占用的信息
        String groupId = MutexHelper.getMutexGroupId(entityName, opKey);
        DataMutex dataMutex = null;
        try {
            dataMutex = DataMutex.create();
            Map<String, String> mutex = dataMutex.getLockInfo(pkId, groupId, entityName);
            // If there is no lock, the method returns success with WARN status and "not locked",
            // and no release is attempted.
            if (null == mutex || mutex.isEmpty()) {
                //直接返回成功
                BaseResult<MutexLockInfo> result = BaseResult.success(null);
                return result.ofMessage("not locked").ofStatus(ResultStatusEnum.WARN.getCode());
            }
            // Ownership is judged by the GLOBALSESSION entry against the current request's global
            // session id; nullSafeEquals treats two nulls as equal.
            String lockOwner = mutex.get("GLOBALSESSION");
            String currentOwner = RequestContext.get().getGlobalSessionId();
            if (!ObjectUtils.nullSafeEquals(lockOwner, currentOwner)) {
                return BaseResult.fail("lock owner is not current user");
            }
            boolean release = MutexHelper.release(entityName, opKey, pkId);
            // The success flag is whatever MutexHelper.release returned, and the data is the lock
            // info read before the release.
            return new BaseResult(release, new MutexLockInfo().initByMap(mutex),"");
        } finally {
            if (dataMutex != null) {
                try {
                    dataMutex.close();
                } catch (IOException e) { }
            }
        }
    }

    /**
     * 任何人都可以释放锁 慎用
     */
    public static BaseResult<MutexLockInfo> releaseForce(String entityName, String pkId, String opKey) {
        // 获得锁占用的信息
        String groupId = MutexHelper.getMutexGroupId(entityName, opKey);
        DataMutex dataMutex = null;
        try {
            dataMutex = DataMutex.create();
            Map<String, String> mutex = dataMutex.getLockInfo(pkId, groupId, entityName);
            if (null == mutex || mutex.isEmpty()) {
                //直接返回成功
                BaseResult<MutexLockInfo> result = BaseResult.success(null);
                return result.ofMessage("not locked").ofStatus(ResultStatusEnum.WARN.getCode());
            }
            // There is no owner check here, so a lock held by any session is released.
            boolean release = MutexHelper.release(entityName, opKey, pkId);
            return new BaseResult(release, new MutexLockInfo().initByMap(mutex),"");
        } finally {
            if (dataMutex != null) {
                try {
                    dataMutex.close();
                } catch (IOException e) { }
            }
        }
    }

    /**
     * Success means a lock exists and failure means there is none. As in release, a null or empty
     * map counts as unlocked.
     */
    public static BaseResult<MutexLockInfo> getMutexLockInfo(String entityName, String pkId, String opKey) {
        DataMutex dataMutex = null;
        try {
            String groupId = MutexHelper.getMutexGroupId(entityName, opKey);
            dataMutex = DataMutex.create();
            Map<String, String> mutex = dataMutex.getLockInfo(pkId, groupId, entityName);
            BaseResult<MutexLockInfo> result;
            if (mutex == null || mutex.isEmpty()) {
                // A failure with an empty message means no lock was found.
                result = BaseResult.fail("");
            } else { //已被锁住
                result = BaseResult.success(null);
            }
            // The data is built in both branches, so an unlocked result still carries a
            // MutexLockInfo made from the map that was read.
            return result.ofData(new MutexLockInfo().initByMap(mutex));
        } finally {
            if (dataMutex != null) {
                try {
                    dataMutex.close();
                } catch (IOException e) {}
            }
        }
    }

}
