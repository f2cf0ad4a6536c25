/*
 * Supplies text fields that exist only at runtime and works the same way as the integer handler.
 * It builds a TextProp for the data side, a TextEdit bound to the plugin's view, and
 * TextField-based header and entry appearances. It also registers rebuilt TextProps on the main
 * type or its "entryentity" entry, and every piece is keyed by the property name.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

public class TextPropHandler implements IDynamicPropHandler {

    @Override
    public DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String baseEntityId, List<ValueMapItem> comoItems) {
        TextProp textProp = new TextProp();
        textProp.setName(fieldNumber);
        textProp.setDisplayName(displayName);
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        return textProp;
    }

    @Override
    public FieldEdit createEdit(DynamicProperty property, AbstractFormPlugin plugin) {
        String name = property.getName();
        TextEdit textEdit = new TextEdit();
        // Id and key both take the property name, so the control matches the appearance created
        // for the same field.
        textEdit.setId(name);
        textEdit.setKey(name);
        textEdit.setView(plugin.getView());
        return textEdit;
    }

    @Override
    public FieldAp createFieldAp(FieldAp refAp, DynamicProperty property) {
        // Any input that is not a TextProp yields null rather than an exception.
        if (!(property instanceof TextProp)) {
            return null;
        }
        TextProp prop = (TextProp)property;
        String fieldNumber = prop.getName();
        // The display name is flattened to the current locale's string for the header appearance,
        // while createEntryFieldAp keeps the full LocaleString.
        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber)
                .setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true)
                .build();
        TextField field = new TextField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        fieldAp.setField(field);
        return fieldAp;
    }

    @Override
    public EntryFieldAp createEntryFieldAp(DynamicProperty property) {
        if (!(property instanceof TextProp)) {
            return null;
        }
        TextProp prop = (TextProp)property;
        String fieldNumber = prop.getName();
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
        fieldAp.setName(property.getDisplayName());
        fieldAp.setFireUpdEvt(true);
        TextField field = new TextField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        fieldAp.setField(field);
        return fieldAp;
    }

    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        // Registers a newly built TextProp rather than the given property; only its name and
        // display name are copied.
        TextProp textProp = new TextProp();
        textProp.setName(fieldNumber);
        textProp.setDisplayName(property.getDisplayName());
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        newMainType.registerSimpleProperty(textProp);
    }

    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        // The main type must contain an EntryType under "entryentity"; otherwise the cast or the
        // registration below fails.
        EntryType entryType = (EntryType) newMainType.getAllEntities().get("entryentity");
        TextProp textProp = new TextProp();
        textProp.setName(fieldNumber);
        textProp.setDisplayName(property.getDisplayName());
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        entryType.registerSimpleProperty(textProp);
    }
}
