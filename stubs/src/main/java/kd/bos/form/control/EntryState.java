// Stand-in for the platform's EntryState: the client state of an entry grid (selected rows, focused row).
package kd.bos.form.control;

public class EntryState {
    private int[] selectedRows = new int[0];
    private int focusRow = -1;

    public int[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows == null ? new int[0] : selectedRows;
    }

    public int getFocusRow() {
        return focusRow;
    }

    public void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }
}
