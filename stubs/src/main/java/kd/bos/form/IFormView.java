// Stand-in for the platform's IFormView: an open form (page) with its model, controls, cache and client actions.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    /** The entity the form edits. */
    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    /** The main (outermost) page this form was opened from, or null. */
    IFormView getMainView();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> serviceClass);

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener callBack);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    /** Sends the model values of a control (field, entry) to the client again. */
    void updateView(String key);

    /** Sends the pending client actions of another view together with this view's response. */
    void sendFormAction(IFormView view);

    /** Hands data back to the parent page; it reaches the parent's close call-back. */
    void returnDataToParent(Object returnData);

    void close();
}
