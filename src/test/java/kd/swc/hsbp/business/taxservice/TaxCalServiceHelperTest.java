/*
 * Checks how TaxCalServiceHelper reads its tax-calculation switches. A global flag and per-country
 * flags come from the salary parameter stored against the hsbs_paramcfg row numbered
 * "taxservice_calculate". A per-task flag comes from the opentaxcal field of the calculation rule
 * that a payroll task points to. Each test starts from an empty store and a cleared cache entry,
 * and unknown countries, unknown task ids and a missing parameter all read as off.
 */
package kd.swc.hsbp.business.taxservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;

class TaxCalServiceHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // The cache entry is cleared as well as the store, so the test without a parameter sees no
        // value left by the test that stores one.
        SWCAppCache.get("hsbs_tax_cal_param").remove("hsbs_tax_cal_param");
    }

    /**
     * Saves a new row with one field set and returns its id. It is used for the config row, the
     * rules and the tasks alike.
     */
    private static long save(String entity, String field, Object value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    /**
     * Builds one entry of the countryInfo list: the country id, its number and that country's own
     * enableTaxCal flag.
     */
    private static Map<String, Object> country(long id, String number, boolean enable) {
        Map<String, Object> country = new HashMap<>();
        country.put("countryId", id);
        country.put("countryNumber", number);
        country.put("enableTaxCal", enable);
        return country;
    }

    @Test
    void switchIsReadPerCountryFromTheStoredParameter() {
        long cfgId = save("hsbs_paramcfg", "number", "taxservice_calculate");
        List<Map<String, Object>> countries = new ArrayList<>();
        countries.add(country(1L, "CN", true));
        countries.add(country(2L, "HK", false));
        Map<String, Object> params = new HashMap<>();
        params.put("enableTaxCal", true);
        params.put("countryInfo", countries);
        // The parameter is stored against the config row's id. The top-level enableTaxCal is the
        // global switch, and countryInfo holds the per-country ones.
        SWCSalaryParameterServiceHelper.setSalaryParam(cfgId, params);

        assertTrue(TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(1L));
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(2L));
        // Country 3 is not in the list, so it reads as off, as does number US below.
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(3L));
        assertTrue(TaxCalServiceHelper.getTaxCalEnableStatusByCountryNumber("CN"));
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatusByCountryNumber("US"));
        assertTrue(TaxCalServiceHelper.getTaxCalEnableStatus());
    }

    @Test
    void withoutTheParameterEverythingIsOff() {
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatus());
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(1L));
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatusByCountryNumber("CN"));
    }

    @Test
    void taskSwitchFollowsItsCalculationRule() {
        // opentaxcal is stored as the strings "1" and "0", and only "1" reads as on.
        long onRule = save("hsas_calrule", "opentaxcal", "1");
        long offRule = save("hsas_calrule", "opentaxcal", "0");
        // A task's calrulev holds a rule id, so each task's switch is that rule's opentaxcal.
        long onTask = save("hsas_calpayrolltask", "calrulev", onRule);
        long offTask = save("hsas_calpayrolltask", "calrulev", offRule);

        assertEquals(Boolean.TRUE, TaxCalServiceHelper.getTaxCalEnableStatusByTaskId(onTask));
        assertEquals(Boolean.FALSE, TaxCalServiceHelper.getTaxCalEnableStatusByTaskId(offTask));
        // An id with no task gives Boolean.FALSE rather than null.
        assertEquals(Boolean.FALSE, TaxCalServiceHelper.getTaxCalEnableStatusByTaskId(-1L));
    }
}
