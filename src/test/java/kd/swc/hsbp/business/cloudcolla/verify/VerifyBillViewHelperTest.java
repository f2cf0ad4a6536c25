/*
 * Builds a dynamic entity hsas_dynverifybill with an entry and turns ten field kinds into
 * properties through DynamicPropCreatorFactory. It checks that VerifyBillViewHelper registers
 * these properties on head and entry. It also checks the matching layout pieces: a head FieldAp
 * from a reference appearance, an EntryFieldAp, and a FieldEdit bound to a form plug-in's view.
 * KINDS drives the loop, and its row index is also the index into fields used by prop(). The test
 * ends with carried-over masks, precisions, basedata settings, combo items, and the factory's
 * handling of unknown class names.
 */
package kd.swc.hsbp.business.cloudcolla.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.cloudcolla.verify.dynamic.DynamicPropCreatorFactory;
import kd.swc.hsbp.business.cloudcolla.verify.dynamic.TextPropHandler;

class VerifyBillViewHelperTest {

    /** The caller's form plug-in: F7 fields report to it before their list opens. */
    private static class BillPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
        /**
         * Empty: the test only checks that the plug-in is added as a listener on the main-org
         * edit.
         */
        @Override
        public void beforeF7Select(BeforeF7SelectEvent evt) {
        }
    }

    /** Field number, kind given to the factory, and the class names of property, field, entry field and edit. */
    private static final String[][] KINDS = {
        {"remark", "java.lang.String", "TextProp", "TextField", "TextEdit"},
        {"flag", "java.lang.Boolean", "BooleanProp", "CheckBoxField", "RadioEdit"},
        {"bigcount", "java.lang.Long", "BigIntProp", "BigIntField", "DecimalEdit"},
        {"count", "java.lang.Integer", "IntegerProp", "IntegerField", "IntegerEdit"},
        {"bizdate", "java.util.Date", "DateProp", "DateField", "DateEdit"},
        {"amount", "java.math.BigDecimal", "DecimalProp", "DecimalField", "DecimalEdit"},
        {"dept", "kd.bos.dataentity.entity.DynamicObject", "BasedataProp", "BasedataField", "BasedataEdit"},
        {"biztime", "kd.bos.entity.property.DateTimeProp", "DateTimeProp", "DateTimeField", "DateTimeEdit"},
        {"kind", "kd.bos.entity.property.ComboProp", "ComboProp", "ComboField", "ComboEdit"},
        {"mainorg", "kd.bos.entity.property.MainOrgProp", "MainOrgProp", "BasedataField", "MainOrgEdit"}};

    @Test
    void dynamicFieldsOfTheTenKindsAreRegisteredAndLaidOut() {
        // Starts from an empty store so the org saved next is the one found by its key.
        EntityStore.clear();
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("name", "Org one");
        SaveServiceHelper.save(new DynamicObject[]{org});
        MainEntityType main = new MainEntityType("hsas_dynverifybill");
        EntryType entry = new EntryType("entryentity");
        // The entry is added both to the entity map and as an EntryProp; the bill rows below are
        // created through this EntryProp.
        main.getAllEntities().put("entryentity", entry);
        main.addProperty(new EntryProp("entryentity", entry));
        // Combo items; a later check expects the second item to get seq 1, its list index.
        List<ValueMapItem> items = Arrays.asList(new ValueMapItem("", "1", new LocaleString("One")),
                new ValueMapItem("", "2", new LocaleString("Two")));

        List<Map<String, Object>> fields = new ArrayList<>();
        for (String[] kind : KINDS) {
            // Every kind receives the same base entity bos_org and the same combo items.
            DynamicProperty prop = DynamicPropCreatorFactory.create(kind[1])
                    .createDynamicProp(kind[0], new LocaleString("Caption " + kind[0]), "bos_org", items);
            assertEquals(kind[2], prop.getClass().getSimpleName());
            fields.add(Collections.singletonMap("prop", prop));
        }
        VerifyBillViewHelper helper = VerifyBillViewHelper.getInstance();
        // Registers the same property list on the head first, then on the entry.
        helper.createAndRegistryDynamicProps(fields, main);
        helper.createAndRegistryDynamicEntryProps(fields, main);

        BillPlugin plugin = new BillPlugin();
        // The edits built below must share this view.
        plugin.setView(new FormView(new FormShowParameter(), null));
        // Reference appearance whose mask the head date FieldAp copies.
        FieldAp refAp = new FieldAp();
        refAp.setMask("yyyy/MM/dd");
        for (int i = 0; i < KINDS.length; i++) {
            String number = KINDS[i][0];
            DynamicProperty prop = (DynamicProperty) fields.get(i).get("prop");
            assertEquals(KINDS[i][2], main.getProperty(number).getClass().getSimpleName());
            // Dynamic head properties are marked to stay out of the database.
            assertTrue(main.getProperty(number).isDbIgnore());
            // Combo fields stay off the entry.
            assertEquals(!"kind".equals(number), entry.getProperties().containsKey(number));

            FieldAp fieldAp = helper.createFieldAp(refAp, prop);
            assertEquals(number, fieldAp.getKey());
            assertEquals("Caption " + number, fieldAp.getName().getLocaleValue());
            assertEquals(KINDS[i][3], fieldAp.getField().getClass().getSimpleName());
            EntryFieldAp entryAp = helper.createEntryFieldAp(number, prop);
            assertEquals(KINDS[i][3], entryAp.getField().getClass().getSimpleName());
            assertTrue(entryAp.isFireUpdEvt());
            // Each edit takes its key from the property and its view from the plug-in.
            FieldEdit edit = helper.createFieldEdit(prop, plugin);
            assertEquals(KINDS[i][4], edit.getClass().getSimpleName());
            assertEquals(number, edit.getKey());
            assertSame(plugin.getView(), edit.getView());
        }

        // Basedata and main org keep an "_id" companion on head and entry.
        DynamicObject bill = new DynamicObject(main);
        // Setting only the _id companion is enough: dept resolves to the stored org, and its name
        // reads back.
        bill.set("dept_id", org.getPkValue());
        // A string set on the decimal property reads back as BigDecimal 12.50.
        bill.set("amount", "12.50");
        assertEquals("Org one", bill.getString("dept.name"));
        assertEquals(new BigDecimal("12.50"), bill.getBigDecimal("amount"));
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        // On the entry, setting the object fills mainorg_id with its key.
        row.set("mainorg", org);
        assertEquals(org.getPkValue(), row.get("mainorg_id"));

        // Layout details carried from the property or the reference appearance.
        assertEquals("yyyy/MM/dd", helper.createFieldAp(refAp, prop(fields, 4)).getMask());
        assertEquals("yyyy-MM-dd", helper.createEntryFieldAp("bizdate", prop(fields, 4)).getMask());
        assertEquals("yyyy-MM-dd", ((DateEdit) helper.createFieldEdit(prop(fields, 4), plugin)).getMask());
        // Big integer fields get precision 19; decimal fields get precision 23 with scale 10.
        assertEquals(19, ((BigIntField) helper.createFieldAp(refAp, prop(fields, 2)).getField()).getPrecision());
        DecimalField decimal = (DecimalField) helper.createEntryFieldAp("amount", prop(fields, 5)).getField();
        assertEquals(Arrays.asList(23, 10), Arrays.asList(decimal.getPrecision(), decimal.getScale()));
        // The dept field points to base entity bos_org and offers no quick add.
        FieldAp deptAp = helper.createFieldAp(refAp, prop(fields, 6));
        assertEquals("bos_org", ((BasedataField) deptAp.getField()).getBaseEntityId());
        assertFalse(deptAp.isQuickAddNew());
        // The main-org edit lists the plug-in as its only F7 listener.
        assertEquals(Collections.singletonList(plugin),
                ((BasedataEdit) helper.createFieldEdit(prop(fields, 9), plugin)).getBeforeF7SelectListeners());
        // Each combo item carries caption, seq and value: the second item is Two, seq 1, value 2.
        ComboField combo = (ComboField) helper.createFieldAp(refAp, prop(fields, 8)).getField();
        assertEquals("Two", combo.getItems().get(1).getCaption().getLocaleValue());
        assertEquals(1, combo.getItems().get(1).getSeq());
        assertEquals("2", combo.getItems().get(1).getValue());

        // A subclass of a listed property finds its handler; anything else is refused.
        assertTrue(DynamicPropCreatorFactory.create("kd.bos.entity.property.LargeTextProp") instanceof TextPropHandler);
        assertEquals("java.lang.Object not supported yet",
                assertThrows(KDBizException.class, () -> DynamicPropCreatorFactory.create("java.lang.Object")).getMessage());
        // A class name that cannot be found is refused the same way as an unsupported class.
        assertThrows(KDBizException.class, () -> DynamicPropCreatorFactory.create("kd.bos.entity.property.NoSuchProp"));
    }

    /**
     * Reads back the property stored for the KINDS row at index.
     */
    private static DynamicProperty prop(List<Map<String, Object>> fields, int index) {
        return (DynamicProperty) fields.get(index).get("prop");
    }
}
