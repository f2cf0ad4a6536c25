/*
 * Checks MultiEncryptNewService round trips at two levels. At the standard level, encode and
 * decode need no person key and the secret key id is 0. At the high level, the service finds a key
 * stored as hsas_secretkey and reports its id, and encode and decode also take a person key given
 * as a list of strings. Decoding with the wrong person key, or with a standard-level service,
 * gives null. Without a stored key, high-level encode gives an empty string.
 */
package kd.swc.hsbp.business.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.common.enums.EncryptLevelEnum;
import kd.swc.hsbp.common.enums.EncryptTypeEnum;

class MultiEncryptNewServiceTest {

    /**
     * Asserting that the cipher text differs from this value shows that encode changed it.
     */
    private static final String SALARY = "12345.67";

    @BeforeEach
    void reset() {
        // Clears stored entities so a secret key saved by one test is not found by another; the
        // no-key test relies on this.
        EntityStore.clear();
    }

    @Test
    void standardLevelEncodesWithTheBuiltInSchemeAndDecodesBack() {
        MultiEncryptNewService service = new MultiEncryptNewService(EncryptTypeEnum.ENCRYPT_TYPE_INTERNATIONAL,
                EncryptLevelEnum.ENCRYPT_LEVEL_STANDARD);
        String encoded = service.encode(null, SALARY);
        assertNotEquals(SALARY, encoded);
        assertEquals(SALARY, service.decode(null, encoded));
        // At the standard level no stored key is used and the id is 0.
        assertEquals(0L, service.getSecretKeyId());
    }

    @Test
    void highLevelAddsTheStoredLeaderKeyAndThePersonKey() {
        MultiEncryptNewService keyMaker = new MultiEncryptNewService(EncryptTypeEnum.ENCRYPT_TYPE_INTERNATIONAL,
                EncryptLevelEnum.ENCRYPT_LEVEL_STANDARD);
        DynamicObject key = BusinessDataServiceHelper.newDynamicObject("hsas_secretkey");
        // A standard-level service makes the stored key from a password; the high-level service is
        // created only after the save, so it can find the key.
        key.set("secretkey", keyMaker.getSecretKey("leader password"));
        SaveServiceHelper.save(new DynamicObject[] {key});

        MultiEncryptNewService service = new MultiEncryptNewService(EncryptTypeEnum.ENCRYPT_TYPE_INTERNATIONAL,
                EncryptLevelEnum.ENCRYPT_LEVEL_HIGH);
        // The service reports the id of the saved key row.
        assertEquals(key.getLong("id"), service.getSecretKeyId());
        List<String> person = Arrays.asList("1001", "pwd");
        String encoded = service.encode(person, SALARY);
        assertNotEquals(SALARY, encoded);
        assertEquals(SALARY, service.decode(person, encoded));
        // The standard layer alone cannot read it, nor can another person's key.
        assertNull(service.decode(Arrays.asList("1002", "pwd"), encoded));
        assertNull(keyMaker.decode(null, encoded));
    }

    @Test
    void highLevelWithoutAStoredLeaderKeyWrapsNoFailedValue() {
        MultiEncryptNewService service = new MultiEncryptNewService(EncryptTypeEnum.ENCRYPT_TYPE_INTERNATIONAL,
                EncryptLevelEnum.ENCRYPT_LEVEL_HIGH);
        // No key is stored in this test, so the id is 0, as at the standard level.
        assertEquals(0L, service.getSecretKeyId());
        // The leader layer fails: its empty result is returned, not the person layer's cipher text of nothing.
        assertEquals("", service.encode(Arrays.asList("1001", "pwd"), SALARY));
    }
}
