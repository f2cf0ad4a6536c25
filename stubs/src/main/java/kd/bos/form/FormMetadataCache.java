// Stand-in for the platform's FormMetadataCache: form configuration and form operations, read from the entity metadata.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.operate.FormOperate;

public final class FormMetadataCache {

    private FormMetadataCache() {
    }

    /**
     * The configuration of a form. A form of the stand-in edits the entity of the same id: its
     * caption is the entity's display name and its business app the entity's app (null when the
     * schema names none). A form with no entity gets neither.
     */
    public static FormConfig getFormConfig(String formId) {
        LocaleString caption = null;
        String bizAppNumber = null;
        if (formId != null && EntityMetadataCache.exists(formId)) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
            caption = type.getDisplayName();
            bizAppNumber = type.getAppId();
        }
        return new FormConfig(formId, caption, bizAppNumber);
    }

    /** The operation opKey of a form, or null when the form's entity has no such operation. */
    @SuppressWarnings("unchecked")
    public static FormOperate getFormOperation(String formId, String opKey) {
        Map<String, Object> operate = EntityMetadataCache.getDataEntityOperate(getFormConfig(formId).getEntityTypeId(), opKey);
        if (operate == null) {
            return null;
        }
        Object name = operate.get("name");
        LocaleString operateName = name instanceof Map ? LocaleString.fromMap((Map<String, String>) name)
                : new LocaleString(name == null ? null : String.valueOf(name));
        return new FormOperate(operateName);
    }
}
