// Stand-in for the platform's data mutex: in-JVM locks on data rows (entity + data id + mutex group), each recorded with
// the owner's user, operation and session id.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {

    /** lock key -> lock info. Guarded by LOCKS. */
    private static final Map<String, Map<String, String>> LOCKS = new HashMap<>();

    private DataMutex() {
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String lockKey(String dataObjId, String groupId, String entityKey) {
        return entityKey + "|" + groupId + "|" + dataObjId;
    }

    /**
     * Takes the lock of a data row for the current session. A lock held by the same session is taken again; with
     * isStrict false a lock held by the same user in another session is taken over. Otherwise false.
     */
    public boolean require(String dataObjId, String groupId, String entityKey, String opKey, boolean isStrict) {
        RequestContext ctx = RequestContext.get();
        String session = ctx.getGlobalSessionId();
        String userId = String.valueOf(ctx.getCurrUserId());
        synchronized (LOCKS) {
            String key = lockKey(dataObjId, groupId, entityKey);
            Map<String, String> info = LOCKS.get(key);
            if (info != null && !session.equals(info.get("GLOBALSESSION"))
                    && (isStrict || !userId.equals(info.get("userid")))) {
                return false;
            }
            Map<String, String> newInfo = new HashMap<>(8);
            newInfo.put("dataobjid", dataObjId);
            newInfo.put("groupid", groupId);
            newInfo.put("entitykey", entityKey);
            newInfo.put("opkey", opKey);
            newInfo.put("userid", userId);
            newInfo.put("GLOBALSESSION", session);
            LOCKS.put(key, newInfo);
            return true;
        }
    }

    /** Drops the lock of a data row whoever holds it; true when there was one. */
    public boolean release(String dataObjId, String groupId, String entityKey) {
        synchronized (LOCKS) {
            return LOCKS.remove(lockKey(dataObjId, groupId, entityKey)) != null;
        }
    }

    /** A copy of the lock info of a data row, or null when it is not locked. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        synchronized (LOCKS) {
            Map<String, String> info = LOCKS.get(lockKey(dataObjId, groupId, entityKey));
            return info == null ? null : new HashMap<>(info);
        }
    }

    @Override
    public void close() throws IOException {
        // Locks outlive the handle: they stay until released.
    }
}
