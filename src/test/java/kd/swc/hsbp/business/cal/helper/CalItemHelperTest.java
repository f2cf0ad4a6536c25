/*
 * Checks that CalItemHelper lists and looks up support items only when they are enabled ("1") and
 * have status "C", and that it keeps the given sort order.
 */
package kd.swc.hsbp.business.cal.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class CalItemHelperTest {

    @Test
    void onlyEnabledAuditedItemsAreListedAndLookedUp() {
        EntityStore.clear();
        // Only SP001 and SP004 are both enabled and in status "C"; SP002 has status "A" and SP003
        // is disabled.
        save("SP001", "Tax rate", "1", "C", 2);
        save("SP002", "Draft rate", "1", "A", 1);
        save("SP003", "Old rate", "0", "C", 3);
        save("SP004", "Base rate", "1", "C", 1);

        QFilter all = new QFilter("id", ">", 0L);
        List<Map<String, Object>> items = CalItemHelper.getItemMapList("hsbs_supportitem", "uniquecode,name", all, "index asc");
        // The two listed items follow "index asc", so SP004 (index 1) comes before SP001 (index
        // 2).
        assertEquals(2, items.size());
        assertEquals("SP004", items.get(0).get("uniquecode"));
        assertEquals("Tax rate", items.get(1).get("name"));

        QFilter draft = new QFilter("uniquecode", "=", "SP002");
        // isExists with the bare filter finds the draft SP002. Adding the enable-and-audit filter
        // makes it miss.
        assertTrue(CalItemHelper.isExists("hsbs_supportitem", draft));
        assertFalse(CalItemHelper.isExists("hsbs_supportitem", draft.and(CalItemHelper.getEnableAuditFilter())));
        // getItemOne returns the single matching row, so its name can be read directly.
        assertEquals("Base rate", CalItemHelper.getItemOne("hsbs_supportitem", "id,name",
            new QFilter("uniquecode", "=", "SP004")).getString("name"));
    }

    private static void save(String code, String name, String enable, String status, int index) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hsbs_supportitem");
        row.set("uniquecode", code);
        row.set("name", name);
        row.set("enable", enable);
        row.set("status", status);
        row.set("index", index);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
