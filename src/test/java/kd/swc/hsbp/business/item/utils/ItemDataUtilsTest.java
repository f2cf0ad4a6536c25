/*
 * Checks that the numeric codes read by ItemDataUtils give a decimal scale and a rounding mode
 * that BigDecimal.setScale can use together.
 */
package kd.swc.hsbp.business.item.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.jupiter.api.Test;

class ItemDataUtilsTest {

    @Test
    void roundingCodesAndScaleCodesRoundAValue() {
        BigDecimal value = new BigDecimal("2.345678");
        // Code 1030 maps to two places, as the loop below shows, so 2.345678 is cut to 2.35 under
        // the mode of code 1010.
        assertEquals("2.35", value.setScale(ItemDataUtils.getScal(1030), ItemDataUtils.getRoundingMode(1010)).toPlainString());
        assertEquals("2.3", value.setScale(ItemDataUtils.getScal(1020), ItemDataUtils.getRoundingMode(1020)).toPlainString());
        assertEquals("3", value.setScale(ItemDataUtils.getScal(1010), ItemDataUtils.getRoundingMode(1030)).toPlainString());
        // unknown codes: half-up and ten places
        assertEquals(RoundingMode.HALF_UP, ItemDataUtils.getRoundingMode(9999));
        assertEquals(10, ItemDataUtils.getScal(0));
        // Scale codes run from 1010 to 1100 in steps of ten and map to scales 0 through 9, one
        // more place per step.
        for (int code = 1010, scale = 0; code <= 1100; code += 10, scale++) {
            assertEquals(scale, ItemDataUtils.getScal(code));
        }
    }
}
