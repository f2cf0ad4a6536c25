/*
 * Builds the parts of a dynamic base-data reference field: an in-memory BasedataProp that points
 * at another entity, its edit control, and its form and entry appearances. Each prop is marked
 * dbIgnore, takes its complex type from EntityMetadataCache for the referenced entity, and gets a
 * companion id property named after the field with _id appended. createDynamicProp only returns
 * the property. The two registry methods rebuild it from an existing BasedataProp and attach both
 * parts to the header, or to the entryentity entry, of a new main type.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

/**
 * 基础资料类
 */
public class BasedataPropHandler implements IDynamicPropHandler {

    @Override
    public DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String baseEntityId, List<ValueMapItem> comoItems) {
        String refIdPropName;
        String keyRef;
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setName(fieldNumber);
        basedataProp.setDisplayName(displayName);
        basedataProp.setBaseEntityId(baseEntityId);
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");
        basedataProp.setDisplayProp("name");

        // The referenced entity's metadata becomes the complex type, so baseEntityId must name an
        // entity the cache can load.
        MainEntityType baseEntity = EntityMetadataCache.getDataEntityType(baseEntityId);
        basedataProp.setComplexType(baseEntity);

        // Companion id property name: a field named org yields org_id, stored on the prop as both
        // its ref id property and its ref id property name.
        keyRef = fieldNumber + "_id";
        DynamicSimpleProperty refIdProp = basedataProp.createRefIDProp();
        refIdProp.setName(keyRef);
        // Not the primary key of the owning type, and dbIgnore keeps it out of storage like its
        // parent prop.
        refIdProp.setPrimaryKey(false);
        refIdProp.setDbIgnore(true);
        basedataProp.setRefIdProp(refIdProp);
        refIdPropName = keyRef;
        basedataProp.setRefIdPropName(refIdPropName);
        return basedataProp;
    }

    @Override
    public FieldEdit createEdit(DynamicProperty property, AbstractFormPlugin plugin) {
        String name = property.getName();
        BasedataEdit basedataEdit = new BasedataEdit();
        basedataEdit.setId(name);
        basedataEdit.setKey(name);
        basedataEdit.setF7MultipleSelect(false);
        basedataEdit.setView(plugin.getView());
        // The plugin is cast to BeforeF7SelectListener, so a plugin that does not implement it
        // fails here with ClassCastException; it gets the event before the selection list opens.
        basedataEdit.addBeforeF7SelectListener((BeforeF7SelectListener) plugin);
        return basedataEdit;
    }

    @Override
    public FieldAp createFieldAp(FieldAp refAp, DynamicProperty property) {
        // Returns null for any other property type, so callers must check the result.
        if(!(property instanceof BasedataProp)){
            return null;
        }
        BasedataProp prop = (BasedataProp)property;
        String fieldNumber = prop.getName();
        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber)
                .setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true)
                .build();
        fieldAp.setQuickAddNew(false);
        fieldAp.setF7MultipleSelect(false);
        BasedataField field = new BasedataField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);

        // The base entity id is used as both the id and the number of the referenced entity.
        field.setBaseEntityId(prop.getBaseEntityId());
        field.setBaseEntityNumber(prop.getBaseEntityId());
        fieldAp.setField(field);
        return fieldAp;
    }

    @Override
    public EntryFieldAp createEntryFieldAp(DynamicProperty property) {
        if(!(property instanceof BasedataProp)){
            return null;
        }
        BasedataProp prop = (BasedataProp)property;
        String fieldNumber = prop.getName();
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
        // Entry appearances take the LocaleString as is, while createFieldAp flattens it to the
        // current locale value.
        fieldAp.setName(property.getDisplayName());
        fieldAp.setFireUpdEvt(true);
        fieldAp.setQuickAddNew(false);
        fieldAp.setF7MultipleSelect(false);
        BasedataField field = new BasedataField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);

        field.setBaseEntityId(prop.getBaseEntityId());
        field.setBaseEntityNumber(prop.getBaseEntityId());
        fieldAp.setField(field);
        return fieldAp;
    }

    /**
     * 基础资料
     *
     * @param property
     * @param newMainType
     */
    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        BasedataProp basedataProp = new BasedataProp();
        // The cast requires a BasedataProp; the new prop copies name, display name and base entity
        // from it.
        String baseEntityId = ((BasedataProp)property).getBaseEntityId();
        basedataProp.setName(fieldNumber);
        basedataProp.setDisplayName(property.getDisplayName());
        basedataProp.setBaseEntityId(baseEntityId);
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");
        MainEntityType baseEntity = EntityMetadataCache.getDataEntityType(baseEntityId);
        basedataProp.setComplexType(baseEntity);
        String key_ref = fieldNumber + "_id";
        DynamicSimpleProperty refIdProp = basedataProp.createRefIDProp();
        refIdProp.setPrimaryKey(false);
        refIdProp.setName(key_ref);
        refIdProp.setDbIgnore(true);
        basedataProp.setRefIdProp(refIdProp);
        basedataProp.setRefIdPropName(key_ref);
        // The id property is added as a plain property and the reference is registered as a
        // complex one, so both exist on the new type.
        newMainType.addProperty(refIdProp);
        newMainType.registerComplexProperty(basedataProp);
    }

    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        // newMainType must already contain an entry named entryentity; the cast and the register
        // calls below depend on it.
        EntryType entryType =(EntryType) newMainType.getAllEntities().get("entryentity");
        String baseEntityId = ((BasedataProp)property).getBaseEntityId();
        BasedataProp basedataProp = new BasedataProp();
        String keyRef;
        String refIdPropName;
        basedataProp.setName(fieldNumber);
        basedataProp.setDisplayName(property.getDisplayName());
        basedataProp.setBaseEntityId(baseEntityId);
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");
        basedataProp.setDisplayProp("name");

        MainEntityType baseEntity = EntityMetadataCache.getDataEntityType(baseEntityId);
        basedataProp.setComplexType(baseEntity);

        keyRef = fieldNumber + "_id";
        DynamicSimpleProperty refIdProp = basedataProp.createRefIDProp();
        refIdProp.setName(keyRef);
        refIdProp.setPrimaryKey(false);
        refIdProp.setDbIgnore(true);
        basedataProp.setRefIdProp(refIdProp);
        refIdPropName = keyRef;
        basedataProp.setRefIdPropName(refIdPropName);
        entryType.registerComplexProperty(basedataProp);
        entryType.addProperty(refIdProp);
    }
}
