// Stand-in for the platform's field encrypter: AES-GCM (see MultiEncrypters) with a key generated per JVM.
package kd.bos.encrypt;

import java.security.SecureRandom;

import kd.bos.crypto.MultiEncrypters;

import org.apache.commons.codec.binary.Hex;

public final class Encrypters {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY = newKey();

    private Encrypters() {
    }

    private static String newKey() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        // 32 hex characters: a 256-bit key
        return Hex.encodeHexString(bytes);
    }

    public static String encode(String text) {
        return MultiEncrypters.encrypt(TRANSFORMATION, KEY, 256, text);
    }

    public static String decode(String encoded) {
        return MultiEncrypters.decrypt(TRANSFORMATION, KEY, 256, encoded);
    }
}
