/*
 * Supplies main-organisation reference fields that exist only at runtime. Each MainOrgProp it
 * builds points at a base entity whose metadata comes from EntityMetadataCache, shows that
 * entity's "name" property, and carries a companion ref-id property named after the field plus
 * "_id". The appearance methods describe the field as a BasedataField, and the edit control is a
 * single-select MainOrgEdit that passes F7 selection events to the form plugin. The register
 * methods rebuild the property from a given MainOrgProp and add it, together with its ref-id
 * property, to the main type or its "entryentity" entry.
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
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.control.SWCFieldAp;

public class MainOrgPropHandler implements IDynamicPropHandler {

    @Override
    public DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String baseEntityId, List<ValueMapItem> comoItems) {
        MainOrgProp mainOrgProp = new MainOrgProp();
        mainOrgProp.setName(fieldNumber);
        mainOrgProp.setDisplayName(displayName);
        mainOrgProp.setBaseEntityId(baseEntityId);
        mainOrgProp.setDbIgnore(true);
        mainOrgProp.setAlias("");
        mainOrgProp.setDisplayProp("name");
        MainEntityType baseEntity = EntityMetadataCache.getDataEntityType(baseEntityId);
        mainOrgProp.setComplexType(baseEntity);

        //处理refId属性，也就是id字段
        String keyRef = fieldNumber + "_id";
        DynamicSimpleProperty refIdProp = mainOrgProp.createRefIDProp();
        refIdProp.setName(keyRef);
        refIdProp.setPrimaryKey(false);
        refIdProp.setDbIgnore(true);
        //  set ref id
        mainOrgProp.setRefIdProp(refIdProp);
        mainOrgProp.setRefIdPropName(keyRef);
        return mainOrgProp;
    }

    @Override
    public FieldEdit createEdit(DynamicProperty property, AbstractFormPlugin plugin) {
        String name = property.getName();
        MainOrgEdit mainOrgEdit = new MainOrgEdit();
        mainOrgEdit.setId(name);
        mainOrgEdit.setKey(name);
        mainOrgEdit.setF7MultipleSelect(false);
        mainOrgEdit.setView(plugin.getView());
        // The plugin must implement BeforeF7SelectListener; otherwise this cast throws
        // ClassCastException.
        mainOrgEdit.addBeforeF7SelectListener((BeforeF7SelectListener)plugin);
        return mainOrgEdit;
    }

    @Override
    public FieldAp createFieldAp(final FieldAp refAp, DynamicProperty property) {
        if (!(property instanceof MainOrgProp)) {
            return null;
        }
        MainOrgProp prop = (MainOrgProp)property;
        String fieldNumber = prop.getName();
        FieldAp fieldAp = new SWCFieldAp.Builder(fieldNumber)
                .setName(property.getDisplayName().getLocaleValue())
                .setFireUpdEvt(true)
                .build();
        // Quick add-new and multiple selection are both switched off for this reference field.
        fieldAp.setQuickAddNew(false);
        fieldAp.setF7MultipleSelect(false);
        BasedataField field = new BasedataField();
        field.setId(fieldNumber);
        field.setKey(fieldNumber);
        // The same base entity id serves as both the id and the number of the referenced entity.
        field.setBaseEntityId(prop.getBaseEntityId());
        field.setBaseEntityNumber(prop.getBaseEntityId());
        fieldAp.setField(field);
        return fieldAp;
    }

    @Override
    public EntryFieldAp createEntryFieldAp(DynamicProperty property) {
        if (!(property instanceof MainOrgProp)) {
            return null;
        }
        MainOrgProp prop = (MainOrgProp)property;
        String fieldNumber = prop.getName();
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(fieldNumber);
        fieldAp.setKey(fieldNumber);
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

    @Override
    public void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        MainOrgProp mainOrgProp = new MainOrgProp();
        // property must be a MainOrgProp because it is cast to one below. Its base entity id and
        // org view scheme are copied, and apart from those only the name and display name are
        // taken over.
        String baseEntityId = ((BasedataProp)property).getBaseEntityId();
        mainOrgProp.setName(fieldNumber);
        mainOrgProp.setDisplayName(property.getDisplayName());
        mainOrgProp.setBaseEntityId(baseEntityId);
        mainOrgProp.setDbIgnore(true);
        mainOrgProp.setAlias("");
        mainOrgProp.setDisplayProp("name");
        mainOrgProp.setOrgViewScheme(((MainOrgProp)property).getOrgViewScheme());
        MainEntityType baseEntity = EntityMetadataCache.getDataEntityType(baseEntityId);
        mainOrgProp.setComplexType(baseEntity);

        // 创建BasedataProp属性对应的_id虚拟属性
        String keyRef = fieldNumber + "_id";
        DynamicSimpleProperty refIdProp = mainOrgProp.createRefIDProp();
        refIdProp.setPrimaryKey(false);
        refIdProp.setName(keyRef);
        refIdProp.setDbIgnore(true);
        //  set ref id
        mainOrgProp.setRefIdProp(refIdProp);
        mainOrgProp.setRefIdPropName(keyRef);
        // Here the ref-id property is added before the complex property is registered; the entry
        // variant below does the same two steps in the opposite order.
        newMainType.addProperty(refIdProp); // 添加虚拟属性
        newMainType.registerComplexProperty(mainOrgProp); // 添加基础资料属性
    }

    @Override
    public void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType) {
        String fieldNumber = property.getName();
        // 取得单据体entryentity
        EntryType entryType = (EntryType)newMainType.getAllEntities().get("entryentity");

        // 创建bosProp
        String baseEntityId = ((MainOrgProp)property).getBaseEntityId();
        MainOrgProp mainOrgProp = new MainOrgProp();
        mainOrgProp.setName(fieldNumber);
        mainOrgProp.setDisplayName(property.getDisplayName());
        mainOrgProp.setBaseEntityId(baseEntityId);
        mainOrgProp.setDbIgnore(true);
        mainOrgProp.setAlias("");
        mainOrgProp.setDisplayProp("name");
        // Copying the org view scheme gives the rebuilt property the same organisation view as the
        // source property.
        mainOrgProp.setOrgViewScheme(((MainOrgProp)property).getOrgViewScheme());
        MainEntityType baseEntity = EntityMetadataCache.getDataEntityType(baseEntityId);
        mainOrgProp.setComplexType(baseEntity);
        // 处理refId属性，也就是ID属性
        String keyRef = fieldNumber + "_id";
        DynamicSimpleProperty refIdProp = mainOrgProp.createRefIDProp();
        refIdProp.setName(keyRef);
        refIdProp.setPrimaryKey(false);
        refIdProp.setDbIgnore(true);
        // 将refIdProp保存到bosProp内
        mainOrgProp.setRefIdProp(refIdProp);
        mainOrgProp.setRefIdPropName(keyRef);
        // 注册当前创建的基础资料属性，以及bosProp关联的refIdProp
        entryType.registerComplexProperty(mainOrgProp);
        entryType.addProperty(refIdProp);
    }
}
