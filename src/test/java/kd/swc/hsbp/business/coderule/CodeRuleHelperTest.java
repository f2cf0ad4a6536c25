/*
 * Checks CodeRuleHelper against a stored bos_coderule for hsas_calrequest, with prefix CR- and a
 * three-digit serial. The first test shows that single, list and batch calls all draw from the
 * same stored serial in call order. The second shows that running past the serial length, and any
 * other failure, reach the caller as KDException. getCodeRuleExceptionInfo maps each of these to
 * its own message.
 */
package kd.swc.hsbp.business.coderule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDException;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class CodeRuleHelperTest {

    /**
     * Request object whose type name matches the rule's bizobject.
     */
    private final DynamicObject request = new DynamicObject(new DynamicObjectType("hsas_calrequest"));

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    /**
     * Stores one enabled rule; currentSerial acts as the last number used, so the next code is
     * currentSerial + 1 padded to seriallength.
     */
    private static void storeRule(long currentSerial) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("bos_coderule");
        rule.set("number", "CR");
        rule.set("bizobject", "hsas_calrequest");
        rule.set("prefix", "CR-");
        rule.set("seriallength", 3);
        rule.set("currentserial", currentSerial);
        rule.set("enable", true);
        SaveServiceHelper.save(new DynamicObject[]{rule});
    }

    @Test
    void numbersFollowTheStoredRule() {
        storeRule(0L);
        // 0 + 1, padded to three digits, gives CR-001.
        assertEquals("CR-001", CodeRuleHelper.getNumber(request, "1"));
        // The serial carries on across calls: two more codes from the list, then two from the
        // batch.
        assertEquals(Arrays.asList("CR-002", "CR-003"), CodeRuleHelper.getNumbers(Arrays.asList(request, request)));
        assertArrayEquals(new String[]{"CR-004", "CR-005"}, CodeRuleHelper.getBatchNumber(request, "1", 2));
        // A batch of zero returns an empty array.
        assertEquals(0, CodeRuleHelper.getBatchNumber(request, "1", 0).length);
        assertTrue(CodeRuleHelper.getNumbers(Collections.emptyList()).isEmpty());
    }

    @Test
    void failuresComeBackAsCodeRuleExceptions() {
        // Starting at 998, a batch of two would need 999 and 1000; 1000 has four digits, over the
        // serial length of 3.
        storeRule(998L);
        KDException tooLong = assertThrows(KDException.class, () -> CodeRuleHelper.getBatchNumber(request, "1", 2));
        assertEquals(CodeRuleHelper.ERRCODE_CODERULE_VALIDATE_NUMBER, tooLong.getErrorCode().getCode());
        assertEquals("编码长度超出限制，请检查编码规则。", CodeRuleHelper.getCodeRuleExceptionInfo(tooLong));

        // A null request fails inside the helper; the NullPointerException comes back as the cause
        // of a KDException with the general message.
        KDException other = assertThrows(KDException.class, () -> CodeRuleHelper.getNumber(null, "1"));
        assertEquals("编码规则生成编码失败，请联系管理员。", CodeRuleHelper.getCodeRuleExceptionInfo(other));
        assertTrue(other.getCause() instanceof NullPointerException);
    }
}
