/*
 * Checks that CompressUtils.compress makes 200 similar JSON-like items, including non-ASCII text,
 * shorter and different; that uncompress restores them exactly; and that an empty string
 * compresses to an empty string.
 */
package kd.swc.hsbp.business.encrypt.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CompressUtilsTest {

    @Test
    void compressThenUncompressGivesTheDataBack() {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            data.append("{\"item\":\"基本工资\",\"value\":").append(i).append("},");
        }
        String compressed = CompressUtils.compress(data.toString());
        assertNotEquals(data.toString(), compressed);
        assertTrue(compressed.length() < data.length());
        assertEquals(data.toString(), CompressUtils.uncompress(compressed));
        assertEquals("", CompressUtils.compress(""));
    }
}
