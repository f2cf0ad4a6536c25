/*
 * Supplies the boolean kind of dynamic property. createDynamicProp builds a BooleanProp from a
 * field number and a display name. The other methods take such a property and derive from it a
 * radio editor bound to the form plugin's view, a checkbox appearance for a form or for an entry,
 * or a fresh BooleanProp registered on a main entity type or on its entryentity entry. Every
 * object built here uses the property name as both id and key, and that shared name is what ties
 * the editor, the appearances and the registered property together. Both appearance methods return
 * null for any property that is not a BooleanProp.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.RadioEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

/**
 * @Description 布尔类型动态属性处理器
 */
public class BooleanPropHandler implements IDynamicPropHandler {

    /**
     * 创建动态属性
     *
     * @param fieldNumber 动态属性编号
     * @param displayName 动态属性名称
     * @param baseEntityId 基础实体编号
     * @return 动态属性
     */
    @Override
    public DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String baseEntityId, List<ValueMapItem> comoItems) {
        // comoItems and baseEntityId are not read here. The result is db-ignored with an empty
        // alias, the same settings the registration methods below give their copies.
        BooleanProp booleanProp = new BooleanProp();
        booleanProp.setName(fieldNumber);
        booleanProp.setDisplayName(displayName);
        booleanProp.setDbIgnore(true);
        booleanProp.setAlias("");
        return booleanProp;
    }

    /**
     * 创建动态属性编辑器
     *
     * @param property 动态属性
     * @param plugin 表单插件
     * @return 字段编辑器
     */
    @Override
    public FieldEdit createEdit(DynamicProperty property, AbstractFormPlugin plugin) {
        String name = property.getName();
        // The editor is a RadioEdit keyed by the property name. plugin.getView() supplies its
        // view, so plugin must not be null.
        RadioEdit radioEdit = new RadioEdit();
        radioEdit.setId(name);
        radioEdit.setKey(name);
        radioEdit.setView(plugin.getView());
        return radioEdit;
    }

    /**
     * 创建动态属性在视图上的外观
     *
     * @param refAp 基础实体外观
     * @param property 动态属性
     * @return 动态属性外观
     */
    @Override
    public FieldAp createFieldAp(FieldAp refAp, DynamicProperty property) {
        // A property of any other type yields null, so callers must check the result before using
        // it.
        if(!(property instanceof BooleanProp)){
            return null;
        }

        BooleanProp prop = (BooleanProp) property;
        String fieldNumber = prop.getName();

        // The form appearance takes the display name resolved to the current locale as a plain
        // string, while the entry version below keeps the whole LocaleString. refAp is not read.
        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber).setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true).build();

        CheckBoxField field = new CheckBoxField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        fieldAp.setField(field);
        return fieldAp;
    }

    /**
     * 创建动态属性在分录上的视图外观
     *
     * @param property 动态属性
     * @return 动态属性外观
     */
    @Override
    public EntryFieldAp createEntryFieldAp(DynamicProperty property) {
        if(!(property instanceof BooleanProp)){
            return null;
        }

        BooleanProp prop = (BooleanProp) property;
        String fieldNumber = prop.getName();

        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
        // 设置名称，多语
        fieldAp.setName(property.getDisplayName());
        // 设置触发事件
        fieldAp.setFireUpdEvt(true);

        CheckBoxField field = new CheckBoxField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        fieldAp.setField(field);
        return fieldAp;
    }

    /**
     * 将动态属性注册为BooleanProp
     * @param property 动态属性
     */
    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        // Builds a new BooleanProp rather than registering the one passed in, carrying over only
        // its name and display name.
        String fieldNumber = property.getName();

        BooleanProp booleanProp = new BooleanProp();
        booleanProp.setName(fieldNumber);
        booleanProp.setDisplayName(property.getDisplayName());
        booleanProp.setDbIgnore(true);
        booleanProp.setAlias("");
        newMainType.registerSimpleProperty(booleanProp);
    }

    /**
     * Registers the same boolean copy on the entity found under the key entryentity. That entity
     * must exist and be an EntryType: otherwise the cast throws ClassCastException, or the
     * register call is made on null.
     */
    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {
        // 动态属性字段名称
        String fieldNumber = property.getName();

        EntryType entryType = (EntryType) newMainType.getAllEntities().get("entryentity");

        // 动态属性新建
        BooleanProp booleanProp = new BooleanProp();
        booleanProp.setName(fieldNumber);
        booleanProp.setDisplayName(property.getDisplayName());
        booleanProp.setDbIgnore(true);
        booleanProp.setAlias("");
        entryType.registerSimpleProperty(booleanProp);

    }
}
