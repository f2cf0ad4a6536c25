// Stand-in for the platform's FormView: an open form that keeps what was done to it (forms shown, notifications, confirms, control states, returned data).
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.mvc.SessionManager;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final PageCache pageCache = new PageCache();
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final List<IFormView> sentViews = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    /**
     * Opens a form with its model (null for a form without data). A page id is given to the show
     * parameter if it has none; the view is registered in the current session.
     */
    public FormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(newPageId());
        }
        services.put(IPageCache.class, pageCache);
        services.put(IClientViewProxy.class, clientViewProxy);
        SessionManager.getCurrent().put(this);
    }

    private static String newPageId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    /** The entity of the model; the form id when the form has no model. */
    @Override
    public String getEntityId() {
        return model == null ? formShowParameter.getFormId() : model.getDataEntityType().getName();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    /** The open view of the root page this form was opened from, or null. */
    @Override
    public IFormView getMainView() {
        return SessionManager.getCurrent().getViewNoPlugin(formShowParameter.getRootPageId());
    }

    /**
     * An added control, or else the control the model implies: the grid of an entry, the F7 edit
     * of a base-data field, the edit of another field. Null for an unknown key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && model != null) {
            control = createControl(key);
            if (control != null) {
                control.setKey(key);
                control.setId(key);
                addControl(control);
            }
        }
        return (T) control;
    }

    private Control createControl(String key) {
        if (model.getEntryEntity(key) != null) {
            return new EntryGrid();
        }
        IDataEntityProperty property = model.getProperty(key);
        if (property instanceof MainOrgProp) {
            return new MainOrgEdit();
        }
        if (property instanceof BasedataProp) {
            return new BasedataEdit();
        }
        return property == null ? null : new FieldEdit();
    }

    /** Adds a control (tree, tab, custom grid ...) to the form; it is bound to this view. */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        return (T) services.get(serviceClass);
    }

    /** Adds a view service (e.g. an IFormUserConfig). */
    public <T> void addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /**
     * Opens a form from this page: it gets this page as parent, this page's root (or this page) as
     * root, and a page id if it has none; it is recorded and registered in the session.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(getPageId());
        }
        if (parameter.getRootPageId() == null) {
            String root = formShowParameter.getRootPageId();
            parameter.setRootPageId(root == null ? getPageId() : root);
        }
        if (parameter.getPageId() == null) {
            parameter.setPageId(newPageId());
        }
        shownForms.add(parameter);
        SessionManager.getCurrent().putFormShowParameter(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        showConfirm(message, options, ConfirmTypes.Default, callBack);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener callBack) {
        confirms.add(new Confirm(message, options, confirmType, callBack));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            this.enable.put(key + "#" + rowIndex, enable);
        }
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentViews.add(view);
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** Closes the page: it leaves the session. */
    @Override
    public void close() {
        closed = true;
        SessionManager.getCurrent().remove(getPageId());
    }

    /** The forms shown from this page, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** The visibility last set for a control, or null when never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** The enabled state last set for a control in a row, or null when never set. */
    public Boolean getEnable(String key, int rowIndex) {
        return enable.get(key + "#" + rowIndex);
    }

    /** The keys sent to the client again by updateView, in order. */
    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    /** The views whose actions were sent with this view's. */
    public List<IFormView> getSentViews() {
        return sentViews;
    }

    /** The data handed back to the parent page, or null. */
    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** A confirm box shown by the page. */
    public static class Confirm {
        private final String message;
        private final MessageBoxOptions options;
        private final ConfirmTypes confirmType;
        private final ConfirmCallBackListener callBack;

        Confirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener callBack) {
            this.message = message;
            this.options = options;
            this.confirmType = confirmType;
            this.callBack = callBack;
        }

        public String getMessage() {
            return message;
        }

        public MessageBoxOptions getOptions() {
            return options;
        }

        public ConfirmTypes getConfirmType() {
            return confirmType;
        }

        public ConfirmCallBackListener getCallBack() {
            return callBack;
        }
    }
}
