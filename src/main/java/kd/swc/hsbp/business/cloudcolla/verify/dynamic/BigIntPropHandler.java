/*
 * Builds the parts of a dynamic whole-number field backed by BigIntProp: the in-memory property, a
 * DecimalEdit control, and form and entry appearances carrying a BigIntField. Properties are
 * dbIgnore with an empty alias. The registry methods rebuild one from an existing property's name
 * and display name and register it as a simple property on the header, or on the entryentity
 * entry, of a new main type.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BigIntProp;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

/**
 * 大整数的类型
 */
public class BigIntPropHandler implements IDynamicPropHandler {

    /**
     * Nineteen digits with no fraction, enough for any signed 64-bit long, whose largest value
     * 9223372036854775807 has 19 digits.
     */
    private static final int PRECISION = 19;
    private static final int SCALE = 0;

    @Override
    public DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String baseEntityId, List<ValueMapItem> comoItems) {
        BigIntProp bigIntProp = new BigIntProp();
        bigIntProp.setName(fieldNumber);
        bigIntProp.setDisplayName(displayName);
        bigIntProp.setDbIgnore(true);
        bigIntProp.setPrecision(PRECISION);
        bigIntProp.setScale(SCALE);
        bigIntProp.setAlias("");
        return bigIntProp;
    }

    @Override
    public FieldEdit createEdit(DynamicProperty property, AbstractFormPlugin plugin) {
        String name = property.getName();
        // Whole numbers are edited with the platform's DecimalEdit, bound to the field by using
        // its name as both id and key.
        DecimalEdit edit = new DecimalEdit();
        edit.setId(name);
        edit.setKey(name);
        edit.setView(plugin.getView());
        return edit;
    }

    /**
     * 创建字段编辑
     *
     * @param refAp
     * @param property
     * @return
     */
    @Override
    public FieldAp createFieldAp(FieldAp refAp, DynamicProperty property) {
        // Returns null for any other property type, so callers must check the result.
        if(!(property instanceof BigIntProp)){
            return null;
        }
        BigIntProp prop = (BigIntProp) property;
        String fieldNumber = prop.getName();

        // 字段名称
        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber)
                .setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true)
                .build();
        // 字段长度
        BigIntField field = new BigIntField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        // Precision and scale come from the prop, so one built by createDynamicProp yields 19 and
        // 0.
        field.setPrecision(prop.getPrecision());
        field.setScale(prop.getScale());
        fieldAp.setField(field);
        return fieldAp;
    }

    @Override
    public EntryFieldAp createEntryFieldAp(DynamicProperty property) {
        if(!(property instanceof BigIntProp)){
            return null;
        }
        BigIntProp prop = (BigIntProp) property;
        String fieldNumber = prop.getName();
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
        // Entry appearances take the LocaleString as is, while createFieldAp flattens it to the
        // current locale value.
        fieldAp.setName(property.getDisplayName());
        fieldAp.setFireUpdEvt(true);
        BigIntField field = new BigIntField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        field.setPrecision(prop.getPrecision());
        field.setScale(prop.getScale());
        fieldAp.setField(field);
        return fieldAp;
    }

    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        BigIntProp bigIntProp = new BigIntProp();
        bigIntProp.setName(fieldNumber);
        bigIntProp.setDisplayName(property.getDisplayName());
        bigIntProp.setDbIgnore(true);
        bigIntProp.setAlias("");
        // Only name and display name carry over from the source property before it is registered
        // as a simple property on the header.
        newMainType.registerSimpleProperty(bigIntProp);
    }

    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        // newMainType must already contain an entry named entryentity, since the new prop is
        // registered on it.
        EntryType entryType =(EntryType) newMainType.getAllEntities().get("entryentity");
        BigIntProp bigIntProp = new BigIntProp();
        bigIntProp.setName(fieldNumber);
        bigIntProp.setDisplayName(property.getDisplayName());
        bigIntProp.setDbIgnore(true);
        bigIntProp.setAlias("");
        entryType.registerSimpleProperty(bigIntProp);
    }
}
