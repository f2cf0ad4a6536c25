/*
 * Renames the tab that shows a form inside its app's main page. The field-based method reads a
 * value from the form's data and hands it to the suffix method. The suffix method produces "entity
 * display name - value", and the whole-value method uses the given text as it is. Both look up the
 * app view in the current session, fetch its "_submaintab_" tab control, rename the tab keyed by
 * this form's page id, and then send the app view's actions so the client sees the change. Any
 * missing piece ends the call silently with no rename.
 */
package kd.swc.hsbp.business.tab;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.mvc.SessionManager;

/**
 * 更新标签页名称助手
 */
public class UpdateTabNameHelper {

    public static void updateTabName(IFormView formView, String fieldKey){
        // If the field is empty, the suffix method returns without renaming.
        String name =formView.getModel().getDataEntity().getString(fieldKey);
        updateTabNameBySuffixValue(formView,name);
    }

    public static void updateTabNameBySuffixValue(IFormView formView, String suffixValue){
        String appId =  formView.getFormShowParameter().getAppId();
        IFormView mainView = formView.getMainView();
        if(appId == null || mainView == null){
            return;
        }
        // The session view key is the app id joined directly to the main view's page id, so app
        // "hsas" with page "p1" gives "hsasp1".
        IFormView appView = (IFormView)SessionManager.getCurrent().getViewNoPlugin(formView.getFormShowParameter().getAppId() + mainView.getPageId());
        if(appView == null){
            return;
        }
        Tab tab = (Tab)appView.getControl("_submaintab_");
        // The metadata lookup runs before the empty-suffix check, so it happens even when no
        // rename follows.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formView.getEntityId());
        String displayName =  mainEntityType.getDisplayName().getLocaleValue();
        if(ObjectUtils.isEmpty(suffixValue) || tab == null){
            return;
        }
        // For example, display name "Payroll" with suffix "June batch" gives the tab title
        // "Payroll - June batch".
        displayName = displayName + " - " + suffixValue;
        tab.updateTabName(formView.getPageId(),displayName);
        // The tab change is made on the app view, so that view's actions are sent for the new
        // title to reach the page.
        formView.sendFormAction(appView);
    }

    public static void updateTabNameByWholeValue(IFormView formView, String value){
        String appId =  formView.getFormShowParameter().getAppId();
        IFormView mainView = formView.getMainView();
        if(appId == null || mainView == null){
            return;
        }
        IFormView appView = (IFormView)SessionManager.getCurrent().getViewNoPlugin(formView.getFormShowParameter().getAppId() + mainView.getPageId());
        if(appView == null){
            return;
        }
        Tab tab = (Tab)appView.getControl("_submaintab_");
        if(ObjectUtils.isEmpty(value) || tab == null){
            return;
        }
        tab.updateTabName(formView.getPageId(),value);
        formView.sendFormAction(appView);
    }

}
