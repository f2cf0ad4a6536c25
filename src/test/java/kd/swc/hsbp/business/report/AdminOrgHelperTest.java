/*
 * Tests AdminOrgHelper in two ways: parsing long numbers, whose segments are separated by "!", and
 * querying admin orgs saved as haos_adminorghr rows. Each row has a parent id and an effective
 * range from bsed to bsled. The tests build two small trees and check which descendants are
 * returned, the keys of an org's data map, and that the level and number helpers agree with the
 * long number stored for an org.
 */
package kd.swc.hsbp.business.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class AdminOrgHelperTest {

    @BeforeEach
    void reset() {
        // An empty store, so the trees below are the only orgs the helper can find.
        EntityStore.clear();
    }

    /**
     * Saves one org that is effective from 2000-01-01 up to bsled, with parent 0 for a root, and
     * returns its generated id so child orgs can point to it.
     */
    private static long org(String number, long parent, String bsled) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("haos_adminorghr");
        org.set("number", number);
        org.set("name", "Org " + number);
        org.set("parentorg", parent);
        org.set("bsed", day.parse("2000-01-01"));
        org.set("bsled", day.parse(bsled));
        SaveServiceHelper.save(new DynamicObject[]{org});
        return org.getLong("id");
    }

    private static List<String> longNumbers(List<Map<String, Object>> orgs) {
        // The names are sorted, so the comparisons do not depend on the order in which the query
        // returns rows.
        return orgs.stream().map(org -> (String) org.get(AdminOrgHelper.KEY_ORGLONGNUMBER)).sorted()
                .collect(Collectors.toList());
    }

    @Test
    void levelsAndNumbersComeFromTheLongNumber() {
        // The level is the number of "!" segments: "HQ!SALES!EAST" gives 3, and a blank string
        // gives 0.
        assertEquals(3, AdminOrgHelper.getAdminOrgLevel("HQ!SALES!EAST"));
        assertEquals(1, AdminOrgHelper.getAdminOrgLevel("HQ"));
        assertEquals(0, AdminOrgHelper.getAdminOrgLevel(" "));
        // Keeps the first n segments; asking for more than the depth returns the whole number, and
        // asking for 0 returns "".
        assertEquals("HQ!SALES", AdminOrgHelper.getAdminOrgNumberByLevel("HQ!SALES!EAST", 2));
        assertEquals("HQ!SALES!EAST", AdminOrgHelper.getAdminOrgNumberByLevel("HQ!SALES!EAST", 5));
        assertEquals("", AdminOrgHelper.getAdminOrgNumberByLevel("HQ!SALES!EAST", 0));
    }

    @Test
    void subOrgsAndOrgDataComeFromTheStoredTree() throws Exception {
        // Two trees: HQ with SALES, EAST under SALES, HR and OLD (ended 2010-12-31), and BR with
        // BR1.
        long hq = org("HQ", 0L, "2999-12-31");
        long sales = org("SALES", hq, "2999-12-31");
        long east = org("EAST", sales, "2999-12-31");
        org("HR", hq, "2999-12-31");
        org("OLD", hq, "2010-12-31");
        long branch = org("BR", 0L, "2999-12-31");
        org("BR1", branch, "2999-12-31");

        // HQ's descendants leave out HQ itself and OLD, whose range has ended; each long number is
        // built from the chain of parents.
        assertEquals(Arrays.asList("HQ!HR", "HQ!SALES", "HQ!SALES!EAST"), longNumbers(AdminOrgHelper.getAllSubAdminOrg(hq)));
        // With several parents and a date, the result holds the descendants of each parent: EAST
        // under SALES and BR1 under BR.
        assertEquals(Arrays.asList("BR!BR1", "HQ!SALES!EAST"),
                longNumbers(AdminOrgHelper.getAllSubAdminOrg(Arrays.asList(sales, branch), new Date())));

        Map<String, Object> eastData = AdminOrgHelper.getAdminOrgDataMap(east);
        assertEquals(east, eastData.get(AdminOrgHelper.KEY_ORGID));
        assertEquals("EAST", eastData.get(AdminOrgHelper.KEY_ORGNUMBER));
        String longNumber = (String) eastData.get(AdminOrgHelper.KEY_ORGLONGNUMBER);
        // The stored level must equal the level worked out from the stored long number, here 3.
        assertEquals(eastData.get(AdminOrgHelper.KEY_ORGLEVEL), AdminOrgHelper.getAdminOrgLevel(longNumber));
        assertEquals("HQ!SALES", AdminOrgHelper.getAdminOrgNumberByLevel(longNumber, 2));
        // An unknown id gives null rather than an empty map.
        assertNull(AdminOrgHelper.getAdminOrgDataMap(-1L));
    }
}
