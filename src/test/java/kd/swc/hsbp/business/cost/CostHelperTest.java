/*
 * Checks that CostHelper.isEnableCost follows the enableCost entry of the salary parameter
 * COST_PARAM_ID, whether it is written through the map overload or the key-value overload of
 * setSalaryParam.
 */
package kd.swc.hsbp.business.cost;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.impl.EntityStore;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

class CostHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    @Test
    void costSwitchFollowsTheStoredParameter() {
        // With nothing stored, the switch reads as off.
        assertFalse(CostHelper.isEnableCost());
        SWCSalaryParameterServiceHelper.setSalaryParam(CostHelper.COST_PARAM_ID, Collections.singletonMap("enableCost", true));
        assertTrue(CostHelper.isEnableCost());
        // The key-value overload overwrites the same entry, turning cost off again.
        SWCSalaryParameterServiceHelper.setSalaryParam(CostHelper.COST_PARAM_ID, "enableCost", false);
        assertFalse(CostHelper.isEnableCost());
    }
}
