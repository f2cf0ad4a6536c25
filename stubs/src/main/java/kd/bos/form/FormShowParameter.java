// Stand-in for the platform's FormShowParameter: everything needed to open a form (form id, page ids, status, custom parameters, open style, call-back).
package kd.bos.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Holds a form's show settings as plain fields, starting with ADDNEW status and a shown title.
 * createFormShowParameter copies five known map keys into fields as strings and keeps every other
 * entry as a custom parameter. Plug-ins are created by reflection from their class names through a
 * no-argument constructor, and any failure is wrapped in IllegalStateException. getFormConfig
 * looks the configuration up again on each call.
 */
public class FormShowParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String formId;
    private String pageId;
    private String parentPageId;
    private String rootPageId;
    private String parentFormId;
    private String appId;
    private String caption;
    private boolean showTitle = true;
    private OperationStatus status = OperationStatus.ADDNEW;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final List<String> custPlugins = new ArrayList<>();
    private int cancelRight;
    private boolean cancelDataRight;
    private String permissionItemId;
    private String checkRightAppId;

    /**
     * Builds a show parameter from its map form: "formId", "pageId", "parentPageId", "appId" and
     * "caption" are set as such, every other entry becomes a custom parameter.
     */
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.fill(map);
        return parameter;
    }

    protected void fill(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            String text = value == null ? null : String.valueOf(value);
            switch (entry.getKey()) {
                case "formId":
                    setFormId(text);
                    break;
                case "pageId":
                    setPageId(text);
                    break;
                case "parentPageId":
                    setParentPageId(text);
                    break;
                case "appId":
                    setAppId(text);
                    break;
                case "caption":
                    setCaption(text);
                    break;
                default:
                    setCustomParam(entry.getKey(), value);
            }
        }
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /** Page id of the main (outermost) page this form was opened from. */
    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** Non-zero once the function right to this form was withdrawn while it was open. */
    public int getCancelRight() {
        return cancelRight;
    }

    public void setCancelRight(int cancelRight) {
        this.cancelRight = cancelRight;
    }

    public boolean isCancelDataRight() {
        return cancelDataRight;
    }

    public void setCancelDataRight(boolean cancelDataRight) {
        this.cancelDataRight = cancelDataRight;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    /** The form's metadata configuration. */
    public FormConfig getFormConfig() {
        return FormMetadataCache.getFormConfig(formId);
    }

    /** Adds a plug-in class (by name) that this form runs. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    /** Creates one instance of each plug-in class of this form. */
    public List<IFormPlugin> createPlugin() {
        List<IFormPlugin> plugins = new ArrayList<>(custPlugins.size());
        for (String className : custPlugins) {
            try {
                plugins.add((IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + className, e);
            }
        }
        return plugins;
    }

    /**
     * Lets each plug-in add its runtime (custom) control metadata and puts the result under
     * "metas": a tree {"id": formId, "items": [control metas, each with "id" and maybe "items"
     * or "columns"]}.
     */
    private void loadCustomControlMetas(List<IFormPlugin> plugins, Map<String, Object> result) {
        LoadCustomControlMetasArgs args = new LoadCustomControlMetasArgs(this);
        for (IFormPlugin plugin : plugins) {
            plugin.loadCustomControlMetas(args);
        }
        Map<String, Object> metas = new HashMap<>(4);
        metas.put("id", formId);
        metas.put("items", args.getItems());
        result.put("metas", metas);
    }
}
