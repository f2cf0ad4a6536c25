/*
 * Contract for the per-type handlers that DynamicPropCreatorFactory returns. Each one builds a
 * runtime property, its edit control and its header and entry-column appearances, and registers a
 * copy of the property into a main entity type or its entry.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

public interface IDynamicPropHandler {

    DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String baseEntityId, List<ValueMapItem> comoItems);

    FieldEdit createEdit(DynamicProperty property, AbstractFormPlugin plugin);

    FieldAp createFieldAp(FieldAp refAp, DynamicProperty property);

    EntryFieldAp createEntryFieldAp(DynamicProperty property);

    /**
     * The shown implementations register on newMainType itself, while the Entry variant targets
     * its "entryentity" entry type.
     */
    void createAndRegistryDynamicProps(DynamicProperty property, MainEntityType newMainType);

    void createAndRegistryDynamicEntryProps(DynamicProperty property, MainEntityType newMainType);
}
