/*
 * Checks HandleProrationHelper's date utilities and its lookups of calculation rows.
 * replaceDateTime sets the time of day on a date, getDataRange prints a start day and an end day,
 * and getDateFilter yields filters that pick hsas_itemgroup versions for a period. The caltable
 * lookups group hsas_calperson rows and collect hsas_caltable rows by the calmainid of a main
 * calculation row.
 */
package kd.swc.hsbp.business.proration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Proration date helpers and the proration data of stored calculation rows. */
class HandleProrationHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    /**
     * Takes field names and values in alternating pairs, so the argument count must be even.
     * Returns the new row's id.
     */
    private static long save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    private static long version(String bsed, String bsled) {
        // A null end date stands for an open-ended version.
        return save("hsas_itemgroup", "bsed", Date.valueOf(bsed), "bsled", bsled == null ? null : Date.valueOf(bsled));
    }

    @Test
    void datesFiltersAndRanges() {
        Date start = Date.valueOf("2024-03-01");
        Date end = Date.valueOf("2024-03-31");
        assertEquals(Timestamp.valueOf("2024-03-31 23:59:59").getTime(),
                HandleProrationHelper.replaceDateTime(Timestamp.valueOf("2024-03-31 10:15:00"), "23:59:59").getTime());
        // An empty time leaves the date unchanged.
        assertEquals(end, HandleProrationHelper.replaceDateTime(end, ""));
        // A time not in HH:mm:ss form gives null instead of an error.
        assertNull(HandleProrationHelper.replaceDateTime(end, "23h59"));
        // Time parts are dropped and the two days are joined with @.
        assertEquals("2024-03-01@2024-03-31",
                HandleProrationHelper.getDataRange(Timestamp.valueOf("2024-03-01 08:00:00"), end));

        // Over this range, a version ending on its first day is left out, one starting on its last
        // day is kept, an open one begun earlier is kept, and one starting after the range is left
        // out.
        version("2024-01-01", "2024-03-01");
        long startsOnEnd = version("2024-03-31", "2024-06-30");
        long open = version("2024-01-01", null);
        version("2024-04-01", null);
        List<Long> ids = new SWCDataServiceHelper("hsas_itemgroup")
                .queryOriginalCollection("id", HandleProrationHelper.getDateFilter(start, end).toArray())
                .stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        // Ids come back in save order.
        assertEquals(Arrays.asList(startsOnEnd, open), ids);
    }

    @Test
    void prorationDataOfCalculationRows() {
        long main = save("hsas_calperson", "calstatus", "1");
        // Rows that point to main through calmainid are its proration rows; the row pointing to
        // 999 is not asked for.
        long first = save("hsas_calperson", "calmainid", main, "calstatus", "2", "taxstatus", "0");
        long second = save("hsas_calperson", "calmainid", main, "calstatus", "3");
        save("hsas_calperson", "calmainid", 999L);
        save("hsas_caltable", "calmainid", main, "calstate", "5");
        save("hsas_caltable", "calmainid", 999L, "calstate", "6");

        Map<Long, List<DynamicObject>> data = HandleProrationHelper.getCaltableProrationData(Arrays.asList(main));
        // A key 0 appears next to main, so the result is not limited to the ids passed in.
        assertEquals(new HashSet<>(Arrays.asList(0L, main)), data.keySet());
        assertEquals(Arrays.asList(first, second),
                data.get(main).stream().map(row -> row.getLong("id")).collect(Collectors.toList()));
        // The rows keep their loaded fields, here first's calstatus.
        assertEquals("2", data.get(main).get(0).getString("calstatus"));
        // An id with no rows gives null, not an empty map.
        assertNull(HandleProrationHelper.getCaltableProrationData(Arrays.asList(-1L)));

        DynamicObject[] children = HandleProrationHelper.getProrationChildDataList(Arrays.asList(main));
        assertEquals(1, children.length);
        // Only the hsas_caltable row of main comes back; the row under 999 is not included.
        assertEquals("5", children[0].getString("calstate"));
    }
}
