/*
 * Supplies integer fields that exist only at runtime. createDynamicProp yields an IntegerProp, and
 * createEdit binds an IntegerEdit to the plugin's view. The two appearance methods wrap an
 * IntegerField, and the register methods add a rebuilt IntegerProp to the main type or its entry.
 * Every piece uses the property name as its id and key, so the pieces line up.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.IntegerProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.IntegerEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

public class IntegerPropHandler implements IDynamicPropHandler {

    @Override
    public DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String baseEntityId, List<ValueMapItem> comoItems) {
        IntegerProp integerProp = new IntegerProp();
        integerProp.setName(fieldNumber);
        integerProp.setDisplayName(displayName);
        integerProp.setDbIgnore(true);
        integerProp.setAlias("");
        return integerProp;
    }

    @Override
    public FieldEdit createEdit(DynamicProperty property, AbstractFormPlugin plugin) {
        String name = property.getName();
        IntegerEdit integerEdit = new IntegerEdit();
        // Id and key both equal the property name, which matches the keys the appearance methods
        // below use for the same field.
        integerEdit.setId(name);
        integerEdit.setKey(name);
        integerEdit.setView(plugin.getView());
        return integerEdit;
    }

    @Override
    public FieldAp createFieldAp(FieldAp refAp, DynamicProperty property) {
        // Returns null for any property that is not an IntegerProp, so callers must check for
        // null.
        if (!(property instanceof IntegerProp)) {
            return null;
        }
        IntegerProp prop = (IntegerProp)property;
        String fieldNumber = prop.getName();
        // The header appearance takes the display name resolved to the current locale as a plain
        // string.
        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber)
                .setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true)
                .build();
        IntegerField field = new IntegerField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        fieldAp.setField(field);
        return fieldAp;
    }

    @Override
    public EntryFieldAp createEntryFieldAp(DynamicProperty property) {
        if (!(property instanceof IntegerProp)) {
            return null;
        }
        IntegerProp prop = (IntegerProp)property;
        String fieldNumber = prop.getName();
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
        // Unlike the header version, the entry column keeps the whole LocaleString rather than one
        // locale's value.
        fieldAp.setName(property.getDisplayName());
        fieldAp.setFireUpdEvt(true);
        IntegerField field = new IntegerField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        fieldAp.setField(field);
        return fieldAp;
    }

    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        // Builds a new IntegerProp rather than registering the given one; only the name and
        // display name are carried over.
        IntegerProp integerProp = new IntegerProp();
        integerProp.setName(fieldNumber);
        integerProp.setDisplayName(property.getDisplayName());
        integerProp.setDbIgnore(true);
        integerProp.setAlias("");
        newMainType.registerSimpleProperty(integerProp);
    }

    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        // newMainType must hold an EntryType under the key "entryentity"; otherwise the cast or
        // the registration below fails.
        EntryType entryType = (EntryType) newMainType.getAllEntities().get("entryentity");
        IntegerProp integerProp = new IntegerProp();
        integerProp.setName(fieldNumber);
        integerProp.setDisplayName(property.getDisplayName());
        integerProp.setDbIgnore(true);
        integerProp.setAlias("");
        entryType.registerSimpleProperty(integerProp);
    }
}
