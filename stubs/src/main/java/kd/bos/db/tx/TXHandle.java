// Stand-in for the platform's transaction handle: closing it commits, or restores the store when rollback was marked.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    private final Object snapshot;
    private boolean rollback;
    private boolean closed;
    private boolean committed;

    TXHandle(TXHandle outer, Object snapshot) {
        this.outer = outer;
        this.snapshot = snapshot;
    }

    TXHandle getOuter() {
        return outer;
    }

    public void markRollback() {
        rollback = true;
    }

    /** Makes the work so far stay: a rollback marked after this no longer undoes it. */
    public void commit() {
        committed = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.end(this, snapshot, rollback && !committed);
    }
}
