package kd.swc.hsbp.business.encrypt.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 高级密钥的存储形式：getEncryptKey 把密钥转为存入 hsas_secretkey 的文本，getDecryptKey 把存储的文本还原为密钥。
 * The stored form is the Base64 text of the key's UTF-8 bytes, so the two methods are inverse:
 * getDecryptKey(code, getEncryptKey(k)) gives k back.
 */
public class SecretTableUtil {

    private SecretTableUtil() {
    }

    /**
     * The stored form of the key. Null gives null.
     */
    public static String getEncryptKey(String key) {
        if (key == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The key held in the stored text. The stored form is the same for every encryption type, so
     * encryptTypeCode does not change the result. Null gives null.
     */
    public static String getDecryptKey(String encryptTypeCode, String storedKey) {
        if (storedKey == null) {
            return null;
        }
        return new String(Base64.getDecoder().decode(storedKey), StandardCharsets.UTF_8);
    }
}
