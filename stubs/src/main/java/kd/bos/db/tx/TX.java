// Stand-in for the platform's transactions on the in-memory store: a rolled-back scope restores the rows it began with.
package kd.bos.db.tx;

import kd.bos.orm.impl.EntityStore;

public final class TX {
    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private TX() {
    }

    /** Joins the running transaction of the thread, or begins one. */
    public static TXHandle required() {
        TXHandle outer = CURRENT.get();
        TXHandle handle = new TXHandle(outer, outer == null ? EntityStore.snapshot() : null);
        CURRENT.set(handle);
        return handle;
    }

    /** Begins a transaction of its own, even inside another. */
    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(CURRENT.get(), EntityStore.snapshot());
        CURRENT.set(handle);
        return handle;
    }

    static void end(TXHandle handle, Object snapshot, boolean rollback) {
        TXHandle outer = handle.getOuter();
        CURRENT.set(outer);
        if (snapshot == null) {
            // A joined scope: a rollback mark is the outer transaction's.
            if (rollback && outer != null) {
                outer.markRollback();
            }
            return;
        }
        if (rollback) {
            EntityStore.restore(snapshot);
        }
    }
}
