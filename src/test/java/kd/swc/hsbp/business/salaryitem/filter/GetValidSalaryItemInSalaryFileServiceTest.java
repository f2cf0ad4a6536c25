/*
 * Tests GetValidSalaryItemInSalaryFileService by saving salary items, item group 800 and
 * item-group configurations for three salary files, then asking for each file's valid items over
 * March 2024 from a given set of rule items. Only file 1's configuration narrows the set. The
 * other files get the rule items back unchanged, and an empty rule set gives an empty map.
 */
package kd.swc.hsbp.business.salaryitem.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Valid salary items per salary file, from the item groups of its configuration. */
class GetValidSalaryItemInSalaryFileServiceTest {

    /**
     * The period is March 2024; file 3's configuration starts on the 10th, after START.
     */
    private static final Date START = Date.valueOf("2024-03-01");
    private static final Date END = Date.valueOf("2024-03-31");

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    /**
     * Builds a row without saving it, so entries can be added before the save.
     */
    private static DynamicObject row(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
    }

    /**
     * Saves the row and returns its generated id.
     */
    private static long save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    private static void config(long fileId, String type, String bsed) {
        // Every configuration points to group 800 and has datastatus "1"; only the file, the type
        // and the start date vary.
        save(row("hsas_itemgrpcfg", "salaryfile", fileId, "itemgrp", 800L, "type", type, "datastatus", "1",
                "bsed", Date.valueOf(bsed)));
    }

    private static HashSet<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void itemsOfTheFilesItemGroupsLessTheExcludedOnes() {
        // Two enabled items of type 61 are saved, followed by a disabled one of the same type.
        long typeItem = save(row("hsbs_salaryitem", "status", "C", "enable", "1", "salaryitemtype", 61L));
        long excluded = save(row("hsbs_salaryitem", "status", "C", "enable", "1", "salaryitemtype", 61L));
        save(row("hsbs_salaryitem", "status", "C", "enable", "0", "salaryitemtype", 61L));
        // Group 800 lists item 10 and type 61, less the excluded item.
        DynamicObject group = row("hsas_itemgroup", "boid", 800L, "datastatus", "1", "bsed", Date.valueOf("2024-01-01"));
        // Item 10 is listed directly and has no salary-item row of its own.
        group.getDynamicObjectCollection("slitementry").addNew().set("salaryitem", 10L);
        DynamicObject type = group.getDynamicObjectCollection("slitemtypeentry").addNew();
        type.set("salaryitemtype", 61L);
        // The exclusion is attached under the type-61 entry, so it removes one item that the type
        // would otherwise bring in.
        type.getDynamicObjectCollection("excslitemsubentry").addNew().set("excsalaryitem", excluded);
        save(group);
        config(1L, "1", "2024-01-01");
        // Configurations that keep the full rule set: another type, and one starting after the period start.
        config(2L, "2", "2024-01-01");
        config(3L, "1", "2024-03-10");

        // The rule items are item 10, both enabled type-61 items and 99, which is in neither the
        // group nor the store.
        HashSet<Long> ruleItems = set(10L, typeItem, excluded, 99L);
        Map<Long, HashSet<Long>> items = GetValidSalaryItemInSalaryFileService.createInstance()
                .getValidSalaryItemMap(Arrays.asList(1L, 2L, 3L, 4L), START, END, ruleItems);
        // File 1 keeps 10 (listed) and typeItem (type 61); excluded is dropped by the group, and
        // 99 is outside the group.
        assertEquals(set(10L, typeItem), items.get(1L));
        // Files 2 (type "2"), 3 (starting after START) and 4 (no configuration) all get the full
        // rule set back.
        assertEquals(ruleItems, items.get(2L));
        assertEquals(ruleItems, items.get(3L));
        assertEquals(ruleItems, items.get(4L));

        // An empty rule set gives an empty map, even for file 1.
        assertTrue(GetValidSalaryItemInSalaryFileService.createInstance()
                .getValidSalaryItemMap(Arrays.asList(1L), START, END, new HashSet<>()).isEmpty());
    }
}
