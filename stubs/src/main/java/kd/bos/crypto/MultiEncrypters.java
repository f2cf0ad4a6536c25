// Stand-in for the platform's symmetric encrypter: AES-GCM with a caller key; output is Base64 of (12-byte IV + cipher text).
package kd.bos.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MultiEncrypters {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private MultiEncrypters() {
    }

    /** Encrypts text; the key's UTF-8 bytes must be keySize bits long. */
    public static String encrypt(String transformation, String key, int keySize, String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = cipher(transformation, Cipher.ENCRYPT_MODE, key, keySize, iv);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length)
                    .put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed: " + e.getMessage(), e);
        }
    }

    public static String decrypt(String transformation, String key, int keySize, String encrypted) {
        try {
            byte[] all = Base64.getDecoder().decode(encrypted);
            if (all.length <= IV_LENGTH) {
                throw new IllegalArgumentException("cipher text too short");
            }
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(all, 0, iv, 0, IV_LENGTH);
            Cipher cipher = cipher(transformation, Cipher.DECRYPT_MODE, key, keySize, iv);
            byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("decrypt failed: " + e.getMessage(), e);
        }
    }

    private static Cipher cipher(String transformation, int mode, String key, int keySize, byte[] iv)
            throws GeneralSecurityException {
        if (!"AES/GCM/NoPadding".equals(transformation)) {
            throw new IllegalArgumentException("Unsupported transformation: " + transformation);
        }
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length * 8 != keySize) {
            throw new IllegalArgumentException("key length does not match key size " + keySize);
        }
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
