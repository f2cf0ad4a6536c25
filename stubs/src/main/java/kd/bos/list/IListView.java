// Stand-in for the platform's IListView: an open list of a bill form, with its focused and selected rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    /** Primary key of the focused row, or null. */
    Object getFocusRowPkId();

    /** The focused row, or null. */
    ListSelectedRow getCurrentSelectedRowInfo();

    ListSelectedRowCollection getSelectedRows();
}
