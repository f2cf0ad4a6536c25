package kd.swc.hsbp.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据锁占用信息：取自平台数据锁的锁信息（键值对）
 */
public class MutexLockInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Key of the owner's global session id in the lock info. */
    public static final String KEY_GLOBALSESSION = "GLOBALSESSION";

    private String globalSession;

    private Map<String, String> lockInfo = new HashMap<>(8);

    /**
     * Copies the lock info; a null map leaves the object empty. Returns this object.
     */
    public MutexLockInfo initByMap(Map<String, String> mutex) {
        if (mutex != null) {
            this.lockInfo = new HashMap<>(mutex);
            this.globalSession = mutex.get(KEY_GLOBALSESSION);
        }
        return this;
    }

    /** The global session id of the lock's owner. */
    public String getGlobalSession() {
        return globalSession;
    }

    /** All values of the lock info as read. */
    public Map<String, String> getLockInfo() {
        return lockInfo;
    }
}
