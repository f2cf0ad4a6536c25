// Stand-in for the platform's EntryGrid: the grid control of an entry entity (row selection, data binding).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;

public class EntryGrid extends Control {
    private boolean serverFilterModle;

    /** The entry entity the grid shows; it has the grid's key. */
    public String getEntryKey() {
        return getKey();
    }

    /** Whether the grid filters its rows on the server rather than in the client. */
    public boolean isServerFilterModle() {
        return serverFilterModle;
    }

    public void setServerFilterModle(boolean serverFilterModle) {
        this.serverFilterModle = serverFilterModle;
    }

    public int[] getSelectRows() {
        return proxy().getEntryState(getEntryKey()).getSelectedRows();
    }

    /** Selects one row (dropping the previous selection); focus also moves the focus to it. */
    public void selectRows(int row, boolean focus) {
        EntryState state = proxy().getEntryState(getEntryKey());
        state.setSelectedRows(new int[] {row});
        if (focus) {
            state.setFocusRow(row);
        }
    }

    /** Sends the grid's rows to the client. */
    public void bindData(BindingContext bctx) {
        bindPageData(bctx);
    }

    /** Sends the entry rows of the bound data entity to the client ("setRows" with the row list). */
    private void bindPageData(BindingContext bctx) {
        List<DynamicObject> rows = new ArrayList<>();
        Object dataEntity = bctx == null ? null : bctx.getDataEntity();
        if (dataEntity instanceof DynamicObject && ((DynamicObject) dataEntity).containsProperty(getEntryKey())) {
            rows.addAll(((DynamicObject) dataEntity).getDynamicObjectCollection(getEntryKey()));
        }
        proxy().invokeControlMethod(getEntryKey(), "setRows", rows);
    }

    private IClientViewProxy proxy() {
        return view.getService(IClientViewProxy.class);
    }
}
