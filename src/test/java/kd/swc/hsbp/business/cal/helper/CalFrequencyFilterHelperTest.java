/*
 * Checks which calculation frequencies the F7 list offers for a country. setCalFrequencyFilter
 * writes filters and an order onto the list's filter parameter, and shown() runs them against the
 * in-memory store.
 */
package kd.swc.hsbp.business.cal.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class CalFrequencyFilterHelperTest {

    @Test
    void countryWithEnabledFrequenciesGetsItsOwnOthersTheGeneralOnes() {
        EntityStore.clear();
        // These two general frequencies have no country and area type "1".
        long monthly = save(0L, "1", "1", "1");
        long yearly = save(0L, "1", "1", "12");
        // Country 86 has two enabled frequencies with area type "2" and a disabled one with
        // coefficient 52.
        long halfMonthly = save(86L, "2", "1", "2");
        long weekly = save(86L, "2", "1", "4");
        save(86L, "2", "0", "52");
        save(44L, "2", "0", "4");

        // "coefficient desc" puts weekly (4) before half-monthly (2); the disabled 52 is left out.
        assertEquals(Arrays.asList(weekly, halfMonthly), shown(86L));
        // country 44 has only a disabled frequency, 0 is no country: both get the general ones
        assertEquals(Arrays.asList(yearly, monthly), shown(44L));
        assertEquals(Arrays.asList(yearly, monthly), shown(0L));
    }

    /** The ids the F7 list shows with the filters and order set on the event. */
    private static List<Long> shown(long countryId) {
        ListShowParameter list = new ListShowParameter();
        CalFrequencyFilterHelper.setCalFrequencyFilter(new BeforeF7SelectEvent(new Object(), list), countryId);
        ListFilterParameter parameter = list.getListFilterParameter();
        assertEquals("coefficient desc", parameter.getOrderBy());
        return QueryServiceHelper.query("hsbs_calfrequency", "id", parameter.getQFilters().toArray(new QFilter[0]),
            parameter.getOrderBy()).stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    private static long save(long country, String areaType, String enable, String coefficient) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hsbs_calfrequency");
        // A country id of 0 stands for no country and is stored as null.
        row.set("country", country == 0L ? null : country);
        row.set("areatype", areaType);
        row.set("enable", enable);
        row.set("coefficient", new BigDecimal(coefficient));
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }
}
