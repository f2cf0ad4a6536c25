/*
 * Supplies the combo-box kind of dynamic property, whose choices arrive as ValueMapItem values.
 * createDynamicProp stores the item list on a ComboProp. The two appearance methods convert that
 * list into ComboItem entries of a ComboField, one for a form field and one for an entry column.
 * createAndRegistryDynamicProps copies the property, together with its items, onto a main entity
 * type. The name doubles as id and key in every object built here, and both appearance methods
 * return null for any property that is not a ComboProp.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

/**
 * @Description 下拉框类型动态属性创建
 */
public class ComboPropHandler implements IDynamicPropHandler {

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
        // baseEntityId is ignored. comoItems is stored as given, so the choices are exactly the
        // list the caller passes.
        ComboProp comboProp = new ComboProp();
        comboProp.setName(fieldNumber);
        comboProp.setDisplayName(displayName);
        comboProp.setDbIgnore(true);
        comboProp.setAlias("");
        // 设置包含内容
        comboProp.setComboItems(comoItems);
        return comboProp;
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
        String key = property.getName();
        // Only id, key and view are set on the editor. The choices live on the property and on the
        // ComboField that the appearance methods build.
        ComboEdit comboEdit = new ComboEdit();
        comboEdit.setId(key);
        comboEdit.setKey(key);
        comboEdit.setView(plugin.getView());
        return comboEdit;
    }

    /**
     * 创建动态属性在视图上的外观
     *
     * @param refAp      基础实体外观
     * @param property   动态属性
     * @return 动态属性外观
     */
    @Override
    public FieldAp createFieldAp(FieldAp refAp, DynamicProperty property) {
        if (!(property instanceof ComboProp)){
            return null;
        }

        ComboProp prop = (ComboProp) property;
        String fieldNumber = prop.getName();

        // refAp is not read; caption, visibility and value all come from the property's own items.
        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber).setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true).build();


        List<ValueMapItem> comboItems = prop.getComboItems();
        // 10 is only an initial capacity, and the list grows to hold every item.
        List<ComboItem> items = new ArrayList<>(10);
        ComboItem item;

        // Each ValueMapItem becomes one ComboItem whose seq is its list index, so the original
        // order is kept: items A, B, C get seq 0, 1, 2. comboItems must not be null, and an empty
        // list gives a field with no choices.
        for (int i = 0; i < comboItems.size(); i++){

            ValueMapItem comboItem = comboItems.get(i);
            item = new ComboItem();
            item.setCaption(comboItem.getName());
            item.setItemVisible(comboItem.isItemVisible());
            item.setValue(comboItem.getValue());
            item.setSeq(i);

            items.add(item);
        }

        ComboField field = new ComboField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        field.setItems(items);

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
        if (!(property instanceof ComboProp)){
            return null;
        }

        ComboProp prop = (ComboProp) property;
        String fieldNumber = prop.getName();

        // Unlike createFieldAp, this builds a plain EntryFieldAp and keeps the display name as a
        // full LocaleString.
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
        // 设置名称，多语
        fieldAp.setName(property.getDisplayName());
        // 设置触发事件
        fieldAp.setFireUpdEvt(true);

        List<ValueMapItem> comboItems = prop.getComboItems();
        List<ComboItem> items = new ArrayList<>(10);
        ComboItem item;

        // 设置包含内容
        for (int i = 0; i < comboItems.size(); i++){

            // The seq values restart at 0 on every call, matching the order produced by the form
            // version.
            ValueMapItem comboItem = comboItems.get(i);
            item = new ComboItem();
            item.setCaption(comboItem.getName());
            item.setItemVisible(comboItem.isItemVisible());
            item.setValue(comboItem.getValue());
            item.setSeq(i);

            items.add(item);
        }

        ComboField field = new ComboField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        field.setItems(items);

        fieldAp.setField(field);
        return fieldAp;
    }

    /**
     * 将动态属性注册为ComboProp
     * @param property 动态属性
     */
    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        // 字段名称
        String fieldNumber = property.getName();

        // 动态属性新建
        ComboProp comboProp = new ComboProp();
        comboProp.setName(fieldNumber);
        comboProp.setDisplayName(property.getDisplayName());
        comboProp.setDbIgnore(true);
        comboProp.setAlias("");
        // The cast requires property to be a ComboProp. The list returned by getComboItems is
        // passed straight to the new prop instead of being rebuilt.
        comboProp.setComboItems(((ComboProp)property).getComboItems());
        newMainType.registerSimpleProperty(comboProp);
    }

    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {

    }
}
