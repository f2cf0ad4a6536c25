// Stand-in for the platform's MessageBoxResult: the button the user pressed to close a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes,
    Cancel
}
