// Stand-in for the platform's MutexHelper: takes and releases the network-control lock of a data row for an operation (on DataMutex).
package kd.bos.form.operate;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.mutex.DataMutex;

public final class MutexHelper {
    /** The stand-in keeps no mutex configuration: all operations of an entity exclude each other. */
    private static final String DEFAULT_GROUP = "default";

    private MutexHelper() {
    }

    /** The mutex group of an operation of an entity. */
    public static String getMutexGroupId(String entityKey, String opKey) {
        return DEFAULT_GROUP;
    }

    /**
     * Takes the lock of the row for the current session. When the row is held by someone else,
     * returns false and appends to msg who holds it and for which operation.
     */
    public static boolean require(String entityKey, Object dataObjId, String opKey, boolean isStrict, StringBuilder msg) {
        String id = String.valueOf(dataObjId);
        String groupId = getMutexGroupId(entityKey, opKey);
        DataMutex mutex = DataMutex.create();
        if (mutex.require(id, groupId, entityKey, opKey, isStrict)) {
            return true;
        }
        Map<String, String> info = mutex.getLockInfo(id, groupId, entityKey);
        if (msg != null && info != null) {
            msg.append(ResManager.loadKDString("数据正被用户{0}执行“{1}”操作锁定，请稍后再试。", "MutexHelper_0", "bos-form-business",
                    info.get("userid"), info.get("opkey")));
        }
        return false;
    }

    /** Releases the lock of the row, whoever holds it; true when there was one. */
    public static boolean release(String entityKey, String opKey, Object dataObjId) {
        return DataMutex.create().release(String.valueOf(dataObjId), getMutexGroupId(entityKey, opKey), entityKey);
    }
}
