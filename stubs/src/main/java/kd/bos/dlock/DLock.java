// Stand-in for the platform's distributed lock: an in-JVM lock per key, held by one DLock instance and recorded with
// the owner's session id.
package kd.bos.dlock;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class DLock implements AutoCloseable {

    /** key -> current holder. Guarded by HOLDERS. */
    private static final Map<String, DLock> HOLDERS = new HashMap<>();

    private final String key;
    private String ownerSessionId;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Waits up to timeoutMillis for the lock; true when this instance holds it. */
    public boolean tryLock(long timeoutMillis) {
        long deadline = System.currentTimeMillis() + Math.max(0L, timeoutMillis);
        synchronized (HOLDERS) {
            while (true) {
                DLock holder = HOLDERS.get(key);
                if (holder == null || holder == this) {
                    take();
                    return true;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    HOLDERS.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /** Waits until the lock is free and takes it. */
    public void lock() {
        synchronized (HOLDERS) {
            while (true) {
                DLock holder = HOLDERS.get(key);
                if (holder == null || holder == this) {
                    take();
                    return;
                }
                try {
                    HOLDERS.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("Interrupted while waiting for lock " + key, e);
                }
            }
        }
    }

    private void take() {
        HOLDERS.put(key, this);
        this.ownerSessionId = RequestContext.get().getGlobalSessionId();
    }

    /** Releases the lock if this instance holds it; otherwise does nothing. */
    public void unlock() {
        synchronized (HOLDERS) {
            if (HOLDERS.get(key) == this) {
                HOLDERS.remove(key);
                ownerSessionId = null;
                HOLDERS.notifyAll();
            }
        }
    }

    /** Releases the lock of the key whoever holds it. */
    public static void forceUnlock(String key) {
        synchronized (HOLDERS) {
            DLock holder = HOLDERS.remove(key);
            if (holder != null) {
                holder.ownerSessionId = null;
                HOLDERS.notifyAll();
            }
        }
    }

    @Override
    public void close() {
        unlock();
    }

    /** Session id of the owner while this instance holds the lock. */
    public String getOwnerSessionId() {
        synchronized (HOLDERS) {
            return ownerSessionId;
        }
    }
}
