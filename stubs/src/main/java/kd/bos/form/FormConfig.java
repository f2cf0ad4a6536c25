// Stand-in for the platform's FormConfig: the configuration of a form from its metadata (entity, caption, app).
package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String entityTypeId;
    private final LocaleString caption;
    private final String bizAppNumber;

    public FormConfig(String entityTypeId, LocaleString caption, String bizAppNumber) {
        this.entityTypeId = entityTypeId;
        this.caption = caption;
        this.bizAppNumber = bizAppNumber;
    }

    /** The entity the form edits. */
    public String getEntityTypeId() {
        return entityTypeId;
    }

    public LocaleString getCaption() {
        return caption;
    }

    /** Number of the business app the form belongs to; null when the metadata names none. */
    public String getBizAppNumber() {
        return bizAppNumber;
    }
}
