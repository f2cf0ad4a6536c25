/*
 * Checks SWCSalaryParameterServiceHelper, which stores a map of salary parameters for an
 * hsbs_paramcfg row. The row can be addressed by id or by its number, and
 * SWCSalaryParameterServiceImpl reads the same data. Setting a whole map replaces the stored data,
 * while setting one key merges into it. Both kinds of write keep a single hsbs_salaryparam row.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.sdkservice.SWCSalaryParameterServiceImpl;

class SWCSalaryParameterServiceHelperTest {

    /**
     * Id of the payroll_param config row saved before each test; the save assigns the id.
     */
    private long paramCfgId;

    @BeforeEach
    void storeParameterConfig() {
        EntityStore.clear();
        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("hsbs_paramcfg");
        cfg.set("number", "payroll_param");
        SaveServiceHelper.save(new DynamicObject[]{cfg});
        paramCfgId = cfg.getLong("id");
    }

    @Test
    void setThenGetByNumberAndKey() {
        Map<String, Object> params = new HashMap<>();
        params.put("rounding", 2);
        params.put("mode", "up");
        SWCSalaryParameterServiceHelper.setSalaryParam(paramCfgId, params);

        // The map written by id reads back by number, by number and key, and by id.
        assertEquals(params, SWCSalaryParameterServiceHelper.getSalaryParam("payroll_param"));
        assertEquals("up", SWCSalaryParameterServiceHelper.getSalaryParam("payroll_param", "mode"));
        assertEquals(params, SWCSalaryParameterServiceHelper.getSalaryParam(paramCfgId));
        SWCSalaryParameterServiceImpl sdk = new SWCSalaryParameterServiceImpl();
        // The SDK service returns the same stored values as the helper.
        assertEquals(params, sdk.getSalaryParam("payroll_param"));
        assertEquals(2, sdk.getSalaryParam("payroll_param", "rounding"));
    }

    @Test
    void oneKeyIsMergedWhileAMapReplacesTheData() {
        // Key a is set by id and key b by number; each single-key set keeps the other key.
        SWCSalaryParameterServiceHelper.setSalaryParam(paramCfgId, "a", 1);
        SWCSalaryParameterServiceHelper.setSalaryParam("payroll_param", "b", "x");
        Map<String, Object> merged = SWCSalaryParameterServiceHelper.getSalaryParam(paramCfgId);
        assertEquals(1, merged.get("a"));
        assertEquals("x", merged.get("b"));

        // Setting a whole map drops keys a and b, leaving only c.
        SWCSalaryParameterServiceHelper.setSalaryParam("payroll_param", new HashMap<>(java.util.Collections.singletonMap("c", true)));
        Map<String, Object> replaced = SWCSalaryParameterServiceHelper.getSalaryParam("payroll_param");
        assertEquals(1, replaced.size());
        assertEquals(true, replaced.get("c"));
        // After three writes there is still only one hsbs_salaryparam row.
        assertEquals(1, new SWCDataServiceHelper("hsbs_salaryparam").count(null));
    }

    @Test
    void unknownParameterGivesNullAndCannotBeSetByNumber() {
        // An unknown number reads as null, with or without a key.
        assertNull(SWCSalaryParameterServiceHelper.getSalaryParam("no_such_param"));
        assertNull(SWCSalaryParameterServiceHelper.getSalaryParam("no_such_param", "a"));
        assertTrue(SWCSalaryParameterServiceHelper.getSalaryParamForPerson().isEmpty());
        // Setting a key by an unknown number throws NullPointerException.
        assertThrows(NullPointerException.class,
                () -> SWCSalaryParameterServiceHelper.setSalaryParam("no_such_param", "a", 1));
    }
}
