// Stand-in for the platform's IClientViewProxy: the actions a view sends to its client, and the client state of its grids.
package kd.bos.form;

import kd.bos.form.control.EntryState;

public interface IClientViewProxy {

    /** Queues a call of a method of a client control. */
    void invokeControlMethod(String key, String methodName, Object... args);

    /** Queues a page action. */
    void addAction(String actionName, Object param);

    /** Drops every queued page action of this name. */
    void removeAction(String actionName);

    /** The client state (selection, focus) of an entry grid. */
    EntryState getEntryState(String key);
}
