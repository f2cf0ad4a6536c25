// Stand-in for the platform's encryption-scheme registry: the built-in AES-256 scheme, its key generated per JVM.
package kd.bos.permission.util;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.cache.model.EncryptionScheme;

import org.apache.commons.codec.binary.Hex;

public final class SchemeUtil {

    private static final Map<String, EncryptionScheme> BY_NUMBER = new ConcurrentHashMap<>();
    private static final Map<Long, EncryptionScheme> BY_ID = new ConcurrentHashMap<>();

    static {
        register(new EncryptionScheme(1L, "STANDARD-AES-256", newKey()));
    }

    private SchemeUtil() {
    }

    private static String newKey() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return Hex.encodeHexString(bytes);
    }

    private static void register(EncryptionScheme scheme) {
        BY_NUMBER.put(scheme.getNumber(), scheme);
        BY_ID.put(scheme.getPkId(), scheme);
    }

    /** The scheme with the number, or null. */
    public static EncryptionScheme getEncryptionScheme(String number) {
        return number == null ? null : BY_NUMBER.get(number);
    }

    /** The scheme with the id, or null. */
    public static EncryptionScheme getEncryptionSchemeById(Long pkId) {
        return pkId == null ? null : BY_ID.get(pkId);
    }
}
