// Stand-in for the platform's ListView: an open list of a bill form, with its focused and selected rows.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow focusRow;

    public ListView(ListShowParameter parameter) {
        super(parameter, null);
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRow == null ? null : focusRow.getPrimaryKeyValue();
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRow;
    }

    /** Puts the focus on a row (null: no focus). */
    public void setFocusRow(ListSelectedRow focusRow) {
        this.focusRow = focusRow;
    }

    /** The selected rows (a modifiable collection). */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
