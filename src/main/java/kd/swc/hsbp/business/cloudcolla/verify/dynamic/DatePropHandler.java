/*
 * Supplies the date kind of dynamic property. createDynamicProp builds a bare DateProp. createEdit
 * turns a DateProp into a DateEdit on the plugin's view, using the property's mask. The two
 * appearance methods build a DateField that carries the property's time zone transfer type and
 * region flag. The registration methods put a copy with the same mask on a main entity type or on
 * its entryentity entry. The appearance methods return null for input that is not a DateProp,
 * while createEdit and the registration methods cast directly and therefore require a DateProp.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.DateProp;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

/**
 * @Description 日期类型动态属性操作类
 */
public class DatePropHandler implements IDynamicPropHandler {

    /**
     * 创建动态属性
     *
     * @param fieldNumber 动态属性编号
     * @param displayName 动态属性名称
     * @param baseEntityId 基础实体编号
     * @return 动态属性
     */
    @Override
    public DateProp createDynamicProp(String fieldNumber, LocaleString displayName, String baseEntityId, List<ValueMapItem> comoItems) {
        // No mask, time zone type or region flag is set here, so each keeps whatever default
        // DateProp has. comoItems and baseEntityId are unused.
        DateProp dateProp = new DateProp();
        dateProp.setName(fieldNumber);
        dateProp.setDisplayName(displayName);
        dateProp.setDbIgnore(true);
        dateProp.setAlias("");
        return dateProp;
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
        DateEdit dateEdit = new DateEdit();
        dateEdit.setId(name);
        dateEdit.setKey(name);
        dateEdit.setView(plugin.getView());
        // The cast means property must be a DateProp; any other type throws ClassCastException.
        dateEdit.setMask(((DateProp) property).getMask());
        return dateEdit;
    }

    /**
     * 创建动态属性在视图上的外观
     *
     * @param refAp 实体上本属性构建的外观
     * @param property 动态属性
     * @return 动态属性外观
     */
    @Override
    public FieldAp createFieldAp(FieldAp refAp, DynamicProperty property) {
        if (!(property instanceof DateProp)) {
            return null;
        }

        DateProp prop = (DateProp) property;
        String fieldNumber = prop.getName();


        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber).setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true).build();

        DateField field = new DateField();
        // The time zone transfer type and the region flag are read from the property and set on
        // the field, so the field follows the property's configuration.
        int timeZoneTransType = prop.getTimeZoneTransType();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        // 设置字段属性[时区转换类型，是否启用区域类型]
        field.setTimeZoneTransType(timeZoneTransType);
        field.setUseRegion(prop.isUseRegion());

        // The form appearance takes its mask from refAp, not from the property. When refAp is
        // null, the mask set by the builder is left untouched.
        if (refAp != null){
            fieldAp.setMask(refAp.getMask());
        }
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
        if (!(property instanceof DateProp)) {
            return null;
        }

        DateProp prop = (DateProp) property;
        String fieldNumber = prop.getName();

        // The entry appearance takes its mask from the property itself, because no refAp is passed
        // to this method.
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
        // 设置名称，多语
        fieldAp.setName(property.getDisplayName());
        // 设置触发事件
        fieldAp.setFireUpdEvt(true);
        // 设置字段mask
        fieldAp.setMask(prop.getMask());

        DateField field = new DateField();
        int timeZoneTransType = prop.getTimeZoneTransType();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        // 设置字段属性[时区转换类型，是否启用区域类型]
        field.setTimeZoneTransType(timeZoneTransType);
        field.setUseRegion(prop.isUseRegion());
        fieldAp.setField(field);
        return fieldAp;
    }

    /**
     * 将动态属性注册为DateProp
     * @param property 动态属性
     */
    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();

        // Only name, display name and mask are carried over; the registered copy gets no time zone
        // type or region flag.
        DateProp dateProp = new DateProp();
        dateProp.setName(fieldNumber);
        dateProp.setDisplayName(property.getDisplayName());
        dateProp.setDbIgnore(true);
        dateProp.setAlias("");
        dateProp.setMask(((DateProp) property).getMask());
        newMainType.registerSimpleProperty(dateProp);
    }

    /**
     * Makes the same copy as above but registers it on the entity stored under entryentity, which
     * must exist and be an EntryType for the cast and the call to succeed.
     */
    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {

        // 动态属性字段名称
        String fieldNumber = property.getName();

        EntryType entryType = (EntryType) newMainType.getAllEntities().get("entryentity");
        DateProp dateProp = new DateProp();
        dateProp.setName(fieldNumber);
        dateProp.setDisplayName(property.getDisplayName());
        dateProp.setDbIgnore(true);
        dateProp.setAlias("");
        dateProp.setMask(((DateProp) property).getMask());
        entryType.registerSimpleProperty(dateProp);
    }
}
