/*
 * Builds dynamic verify-bill fields for the front end by delegation. Each method looks up an
 * IDynamicPropHandler from DynamicPropCreatorFactory by the property's runtime class name and
 * passes the work to it, so each property type is handled by its matching handler. Two methods
 * build field appearances and edit controls for a form. The two registry methods add properties to
 * a new main entity type, on its header or on its entry.
 */
package kd.swc.hsbp.business.cloudcolla.verify;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.business.cloudcolla.verify.dynamic.DynamicPropCreatorFactory;
import kd.swc.hsbp.business.cloudcolla.verify.dynamic.IDynamicPropHandler;

/**
 * 校验单据在前台的构造 单例
 */
public class VerifyBillViewHelper {

    /**
     * Holder class: INSTANCE is created once, when getInstance first loads Load.
     */
    private static class Load{
        private static final VerifyBillViewHelper INSTANCE = new VerifyBillViewHelper();
    }

    public static VerifyBillViewHelper getInstance(){
        return Load.INSTANCE;
    }

    private VerifyBillViewHelper() {
    }

    /**
     * 创建页面的字段编辑
     *
     * @param fieldAp
     * @param property
     */
    public FieldAp createFieldAp(FieldAp fieldAp, DynamicProperty property){
        IDynamicPropHandler handler = DynamicPropCreatorFactory.create(property.getClass().getName());
        return handler.createFieldAp(fieldAp, property);
    }

    public EntryFieldAp createEntryFieldAp(String fieldNumber, DynamicProperty property){
        IDynamicPropHandler handler = DynamicPropCreatorFactory.create(property.getClass().getName());
        return handler.createEntryFieldAp(property);
    }

    /**
     * Each map in fields must hold the DynamicProperty under the key prop; the handler builds a
     * copy of it and registers it on newMainType itself.
     */
    public void createAndRegistryDynamicProps(List<Map<String, Object>> fields, MainEntityType newMainType){
        for(Map<String, Object> field : fields){
            DynamicProperty property = (DynamicProperty)field.get("prop");
            IDynamicPropHandler creator = DynamicPropCreatorFactory.create(property.getClass().getName());

            creator.createAndRegistryDynamicProps(property, newMainType);
        }
    }

    public FieldEdit createFieldEdit(DynamicProperty property, AbstractFormPlugin plugin){
        IDynamicPropHandler handler = DynamicPropCreatorFactory.create(property.getClass().getName());
        return handler.createEdit(property, plugin);
    }

    /**
     * Same walk as the header variant, but each handler places its property on the entry of
     * newMainType.
     */
    public void createAndRegistryDynamicEntryProps(List<Map<String, Object>> fields, MainEntityType newMainType){
        for(Map<String, Object> field : fields){
            DynamicProperty property = (DynamicProperty) field.get("prop");
            IDynamicPropHandler handler = DynamicPropCreatorFactory.create(property.getClass().getName());
            handler.createAndRegistryDynamicEntryProps(property, newMainType);
        }
    }
}
