/*
 * Checks three cached lookups in FormulaCacheUtils against rows kept in EntityStore, which is
 * cleared before each test. checkItemIsUsedForFormula maps item codes to the names of formulas
 * that use them. getCalProgerssFromPage counts calculation results for one record, stores three
 * progress maps in that record's SWCAppCache and later returns the cached map.
 * updatePushDataToTaxCount keeps running totals under a key built from a record id and reports
 * completion. The save helper takes alternating field names and values.
 */
package kd.swc.hsbp.business.formula.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

class FormulaCacheUtilsTest {

    @BeforeEach
    void clearStore() {
        EntityStore.clear();
    }

    @Test
    void itemsUsedByFormulasAreFoundByExactCode() {
        save("hsas_formula", "name", "Gross", "datastatus", "1", "dependonsitem", "SL001,SL002");
        save("hsas_formula", "name", "Net", "datastatus", "-3", "dependonsitem", "SL002");
        save("hsas_formula", "name", "Long code", "datastatus", "1", "dependonsitem", "SL0010");
        save("hsas_formula", "name", "Old", "datastatus", "3", "dependonsitem", "SL001");
        save("hsas_formula", "name", "Bonus rule", "datastatus", "0", "dependonbsitem", "SL001");

        // Only Gross and Net count. Long code lists SL0010, which must not match SL001; Old has
        // datastatus 3; Bonus rule has datastatus 0 and keeps its code in dependonbsitem instead
        // of dependonsitem. SL003 gets no key at all rather than an empty set.
        Map<String, Set<String>> used = FormulaCacheUtils.checkItemIsUsedForFormula(Arrays.asList("SL001", "SL002", "SL003"), "SL");
        Map<String, Set<String>> expected = new HashMap<>();
        expected.put("SL001", Collections.singleton("Gross"));
        expected.put("SL002", new HashSet<>(Arrays.asList("Gross", "Net")));
        assertEquals(expected, used);
        // an item that no formula uses, an unknown type
        assertTrue(FormulaCacheUtils.checkItemIsUsedForFormula(Collections.singletonList("SL003"), "SL").isEmpty());
        assertTrue(FormulaCacheUtils.checkItemIsUsedForFormula(Collections.singletonList("SL001"), "XX").isEmpty());
    }

    @Test
    void calculationProgressIsCountedFromCalStatusesAndCached() {
        long record = 7001L;
        // Six people get detail rows for record 7001; the seventh person saved below has status 4
        // but no detail row for the record.
        String[] statuses = {"4", "4", "7", "5", "2", "1"};
        for (String status : statuses) {
            long person = save("hsas_calperson", "calstatus", status);
            save("hsas_caldetail", "record", record, "calpersonid", person);
        }
        save("hsas_calperson", "calstatus", "4");
        ISWCAppCache cache = SWCAppCache.get("CACHE_SWC_CAL_PROGRESS_KEY_" + record);
        String preKey = "pretax_cal_progress_" + record;
        // Removing the cached map first makes the next call compute from the stored rows instead
        // of returning an earlier result.
        cache.remove(preKey);

        Map<String, Integer> pre = FormulaCacheUtils.getCalProgerssFromPage(record, preKey);
        // One call fills three keys in the same cache: 5, 1, 1 for the requested key and 2, 2, 1
        // for both the tax key and the record key.
        assertEquals(progress(5, 1, 1), pre);
        assertEquals(progress(2, 2, 1), cache.get("tax_cal_progress_" + record, Map.class));
        assertEquals(progress(2, 2, 1), cache.get("calrecord_progress_" + record, Map.class));

        // a cached map is returned as it is; updates add to it
        Map<String, Integer> updated = FormulaCacheUtils.updateProgress(cache, 3, 1, 2, preKey);
        // updateProgress adds 3, 1 and 2 to the cached 5, 1, 1, giving 8, 2, 3, and the next read
        // returns that very map instance.
        assertEquals(progress(8, 2, 3), updated);
        assertSame(updated, FormulaCacheUtils.getCalProgerssFromPage(record, preKey));
        // a record without calculation rows gives no progress
        assertNull(FormulaCacheUtils.getCalProgerssFromPage(7002L, "pretax_cal_progress_7002"));
    }

    @Test
    void pushToTaxFinishesWhenAllRowsArePushed() {
        ISWCAppCache cache = SWCAppCache.get("push_test");
        // These are running figures for record id 9. The second arguments add up to 100, 120, 120
        // and the third to 40, 90, 120, so only the third call, where both totals reach 120,
        // returns true.
        assertFalse(FormulaCacheUtils.updatePushDataToTaxCount(cache, 100, 40, 9L));
        assertFalse(FormulaCacheUtils.updatePushDataToTaxCount(cache, 20, 50, 9L));
        assertTrue(FormulaCacheUtils.updatePushDataToTaxCount(cache, 0, 30, 9L));
        // Once finished, the count map under the key built from id 9 is gone from the cache.
        assertNull(cache.get("updatePushToTaxCount_9", Map.class));
    }

    /**
     * Builds the map shape the progress calls return, spelling the success key sucesscount as they
     * do.
     */
    private static Map<String, Integer> progress(int success, int fail, int onlyPreCal) {
        Map<String, Integer> map = new HashMap<>();
        map.put("sucesscount", success);
        map.put("failcount", fail);
        map.put("onlyPreCalCount", onlyPreCal);
        return map;
    }

    /**
     * Sets each name-value pair in order, saves the row and returns the id it was given; an
     * odd-length argument list fails on the missing last value.
     */
    private static long save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }
}
