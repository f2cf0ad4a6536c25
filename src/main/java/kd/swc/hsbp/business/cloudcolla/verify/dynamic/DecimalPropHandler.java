/*
 * Supplies the decimal kind of dynamic property. createDynamicProp fixes the precision and scale
 * on a new DecimalProp. The two appearance methods read those values back into a DecimalField for
 * a form field or an entry column. The registration methods copy them onto a fresh DecimalProp
 * registered on the main entity type or on its entryentity entry. The editor carries no digits of
 * its own. The appearance methods return null for input that is not a DecimalProp, while the
 * registration methods cast and require one.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

/**
 * @Description 小数类型动态属性操作类
 */
public class DecimalPropHandler implements IDynamicPropHandler {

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
            // Precision 23 with scale 10 gives every created decimal 10 fractional digits and 13
            // integer digits. These values then flow into the DecimalField built by the appearance
            // methods and into the registered copies.
            DecimalProp decimalProp = new DecimalProp();
            decimalProp.setName(fieldNumber);
            decimalProp.setDisplayName(displayName);
            decimalProp.setDbIgnore(true);
            decimalProp.setAlias("");
            //一般的精度和小数点设置
            decimalProp.setPrecision(23);
            decimalProp.setScale(10);

            return decimalProp;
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
        // No precision or scale is set on the editor; those reach the form only through the
        // DecimalField in the appearance.
        DecimalEdit decimalEdit = new DecimalEdit();
        decimalEdit.setId(name);
        decimalEdit.setKey(name);
        decimalEdit.setView(plugin.getView());
        return decimalEdit;
    }

    /**
     * 创建动态属性在视图上的外观
     *
     * @param refAp    实体上本属性构建的外观
     * @param property 动态属性
     * @return 动态属性外观
     */
    @Override
    public FieldAp createFieldAp(FieldAp refAp, DynamicProperty property) {
        if(!(property instanceof DecimalProp)){
            return null;
        }

        DecimalProp prop = (DecimalProp) property;
        String fieldNumber = prop.getName();

        // refAp is not read, so the field's digits come only from prop.
        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber).setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true).build();
        // Precision and scale are read back from prop, so a prop made by createDynamicProp yields
        // a field with precision 23 and scale 10.
        DecimalField field = new DecimalField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        // 设置字段属性[precision,scale]
        field.setPrecision(prop.getPrecision());
        field.setScale(prop.getScale());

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
        if(!(property instanceof DecimalProp)){
            return null;
        }

        DecimalProp prop = (DecimalProp) property;
        String fieldNumber = prop.getName();


        // The entry column keeps the full LocaleString name, unlike the locale-resolved string
        // used in createFieldAp.
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
        // 设置名称，多语
        fieldAp.setName(property.getDisplayName());
        // 设置触发事件
        fieldAp.setFireUpdEvt(true);

        DecimalField field = new DecimalField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        // 设置字段属性[精度，小数位]
        field.setPrecision(prop.getPrecision());
        field.setScale(prop.getScale());

        fieldAp.setField(field);
        return fieldAp;
    }


    /**
     * 将动态属性注册为DecimalProp
     * @param property 动态属性
     */
    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();

        DecimalProp decimalProp = new DecimalProp();
        decimalProp.setName(fieldNumber);
        decimalProp.setDisplayName(property.getDisplayName());
        decimalProp.setDbIgnore(true);
        decimalProp.setAlias("");
        // Precision and scale are copied from the source property, so the cast requires a
        // DecimalProp.
        decimalProp.setPrecision(((DecimalProp) property).getPrecision());
        decimalProp.setScale(((DecimalProp) property).getScale());
        newMainType.registerSimpleProperty(decimalProp);
    }

    /**
     * Registers the same decimal copy, with the source's precision and scale, on the entity under
     * entryentity, which must be present as an EntryType.
     */
    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();

        EntryType entryType = (EntryType) newMainType.getAllEntities().get("entryentity");

        DecimalProp decimalProp = new DecimalProp();
        decimalProp.setName(fieldNumber);
        decimalProp.setDisplayName(property.getDisplayName());
        decimalProp.setDbIgnore(true);
        decimalProp.setPrecision(((DecimalProp) property).getPrecision());
        decimalProp.setScale(((DecimalProp) property).getScale());
        decimalProp.setAlias("");
        entryType.registerSimpleProperty(decimalProp);
    }
}
