/*
 * Checks that EnumConfigCacheUtils caches the value-to-name pairs of a saved hsbs_enumconfig
 * record. putEnumValueToCache reads the record's entry rows into the cache, and getEnumValue
 * answers from that cache, so a later save shows only after another put.
 */
package kd.swc.hsbp.business.formula.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class EnumConfigCacheUtilsTest {

    @Test
    void enumNamesAreReadOnceAndCachedUntilCleared() {
        EntityStore.clear();
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("hsbs_enumconfig");
        DynamicObjectCollection rows = config.getDynamicObjectCollection("entryentity");
        addValue(rows, "1", "Single");
        addValue(rows, "2", "Married");
        SaveServiceHelper.save(new DynamicObject[]{config});
        // The id read after saving is the only key passed to both cache calls.
        long id = config.getLong("id");
        EnumConfigCacheUtils.putEnumValueToCache(id);

        Map<String, String> expected = new HashMap<>();
        expected.put("1", "Single");
        expected.put("2", "Married");
        assertEquals(expected, EnumConfigCacheUtils.getEnumValue(id));

        // Renaming value 2 and saving again leaves the cached map unchanged until
        // putEnumValueToCache is called once more.
        rows.get(1).set("enumname", "Wed");
        SaveServiceHelper.save(new DynamicObject[]{config});
        assertEquals(expected, EnumConfigCacheUtils.getEnumValue(id));
        EnumConfigCacheUtils.putEnumValueToCache(id);
        assertEquals("Wed", EnumConfigCacheUtils.getEnumValue(id).get("2"));
    }

    /**
     * Adds one entry row pairing an enum value with its display name.
     */
    private static void addValue(DynamicObjectCollection rows, String value, String name) {
        DynamicObject row = rows.addNew();
        row.set("enumvalue", value);
        row.set("enumname", name);
    }
}
