/*
 * Encrypts and decrypts strings in up to three layers. The first is a standard layer handled by
 * the platform permission service under the scheme found by name. Only at the high encryption
 * level, two AES/GCM layers follow: one under a leader key read from the hsas_secretkey table,
 * then an outer one under a key hashed from a caller-supplied list. The constructor resolves the
 * scheme id and leader key once, and every later call reuses that state. Encoding applies the
 * layers from the inside out and decoding peels them in reverse. Hashing is SHA-256 hex unless the
 * encryption type code is "0".
 */
package kd.swc.hsbp.business.encrypt;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import kd.bos.crypto.MultiEncrypters;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.model.EncryptionScheme;
import kd.bos.permission.util.SchemeUtil;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.swc.hsbp.business.encrypt.util.SecretTableUtil;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.EncryptLevelEnum;
import kd.swc.hsbp.common.enums.EncryptTypeEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.codec.binary.Hex;

// 多级加密服务
public class MultiEncryptNewService {
    private static final Log log = LogFactory.getLog(MultiEncryptNewService.class);
    // 加密数据id
    private Long encryptId;
    // 高级密钥id
    private Long secretKeyId;
    // 高级密钥key
    private String secretKey;
    /**
     * Its code decides whether hashing runs at all, how the stored leader key is decoded, and
     * whether that key is cut to 32 characters.
     */
    private EncryptTypeEnum encryptType;
    /**
     * Only ENCRYPT_LEVEL_HIGH adds the leader and person layers and loads the leader key; any
     * other level uses the standard layer alone.
     */
    private EncryptLevelEnum encryptLevel;

    /**
     * The fields must be set before the two init calls, because those calls read encryptType and
     * encryptLevel and test encryptId for zero. Both ids start at 0 and stay 0 if nothing is
     * found.
     */
    public MultiEncryptNewService(EncryptTypeEnum encryptType,EncryptLevelEnum encryptLevel) {
        //初始化
        this.encryptType = encryptType;
        this.encryptLevel = encryptLevel;
        this.encryptId = 0L;
        this.secretKeyId = 0L;

        // 初始化 encryptId
        this.initEncryptId();
        // 初始化 secretKeyData数据
        this.initSecretKeyData();
    }

    public Long getEncryptId() {
        return encryptId;
    }

    public Long getSecretKeyId() {
        return secretKeyId;
    }

    /**
     * The 64-character SHA-256 hex digest of leaderKey is cut to its first 32 characters and any
     * NUL characters are dropped. The result then goes through SecretTableUtil.getEncryptKey.
     */
    public String getSecretKey(String leaderKey){
        String key = this.getHashcode(leaderKey);
        key = key.substring(0,32);
        key = key.replaceAll("\0","");
        key = SecretTableUtil.getEncryptKey(key);
        return key;
    }

    /**
     * Concatenates the list with no separator and returns the full 64-character hex digest, while
     * getPersonSecretKey keeps only 32. An empty string comes back on failure or for type code
     * "0".
     */
    public String getEncryKey(List<String> secretKeyList){
        String result = "";
        StringBuilder sb = new StringBuilder();
        secretKeyList.forEach(sb::append);
        try {
            result = this.getHashcode(sb.toString());
        }catch (Exception e){
            log.error("encrypt error : {}", e.getMessage());
        }
        return result;
    }

    /**
     * Layers are applied standard, leader, person, and decode peels them in reverse order. An
     * empty standard or leader result returns at once, so no later layer wraps a failed value.
     */
    public String encode(List<String> secretKeyList,String content){
        // ① 标准密钥（内置密钥）加密
        String encodeStr = this.encode(content);
        // A failed standard layer yields "", which is returned as is.
        if(SWCStringUtils.isEmpty(encodeStr)){
            return encodeStr;
        }
        if(EncryptLevelEnum.ENCRYPT_LEVEL_HIGH == this.encryptLevel){
            // ② 用高级密钥加密
            encodeStr = this.leaderEncode(encodeStr);
            if(SWCStringUtils.isEmpty(encodeStr)){
                return encodeStr;
            }
            // ③ 用二级密钥加密
            encodeStr = this.personEncode(secretKeyList,encodeStr);
        }
        return encodeStr;
    }

    /**
     * Returns the service's data field on success. When the success flag is false it logs the
     * description and returns "".
     */
    public String encode(String content){
        // standard 密钥 加密
        JSONObject result = PermissionServiceHelper.encryptData(this.encryptId, content);
        if (!result.getBoolean("success")) {
            log.info("PermissionServiceHelper encryptData error :{}", result.getString("description"));
            return "";
        }
        return result.getString("data");
    }

    /**
     * Any exception from a layer, including a failed AES/GCM decrypt, is caught and turned into
     * null, so a failed decode gives null where a failed encode gives "".
     */
    public String decode(List<String> secretKeyList,String content){
        try {
            if(EncryptLevelEnum.ENCRYPT_LEVEL_HIGH == this.encryptLevel){
                // ① 用二级密钥解密
                content = this.personDecode(secretKeyList,content);
                // ② 用高级密钥解密
                content = this.leaderDecode(content);
            }
            // ③ 用标准密钥解密
            content = this.decode(content);
        }catch (Exception e){
            log.error("decode error：{} msg ：",e.getMessage());
            return null;
        }
        return content;
    }

    /**
     * A false success flag is only logged here, and the data field is returned as the service gave
     * it.
     */
    public String decode(String content){
        JSONObject result = PermissionServiceHelper.decryptData(this.encryptId, content);
        if (!result.getBoolean("success")) {
            log.info("PermissionServiceHelper decryptData error :{}", result.getString("description"));
        }
        return result.getString("data");
    }

    /**
     * Hashes the UTF-8 bytes of key with SHA-256 into 64 lowercase hex characters. An exception is
     * logged and yields "".
     */
    private String getHashcode(String key){
        String result = "";
        try{
            // 加密类型编码为 "0" 时不计算摘要，返回空串
            if(!"0".equals(this.encryptType.getCode())){
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                byte[] hash = messageDigest.digest(key.getBytes(StandardCharsets.UTF_8));
                // 摘要以十六进制字符串表示
                result = Hex.encodeHexString(hash);
            }
        }catch (Exception e){
            log.info("getHashcode error : {}",e.getMessage());
        }
        return result;
    }

    private String leaderEncode(String content){
        return this.encrypt(content,this.secretKey);
    }
    /**
     * Null input passes through as null. Any exception from MultiEncrypters is logged and turned
     * into "", the value encode checks for before adding another layer.
     */
    public String encrypt(String originalStr,String aesKey){
        if (originalStr == null) {
            return null;
        }
        try {
            String encrypt = MultiEncrypters
                    .encrypt("AES/GCM/NoPadding", aesKey, 256, originalStr);
            return  encrypt;
        }catch (Exception ex){
            log.info("encrypt error : {}",ex.getMessage());
            return "";
        }
    }

    /**
     * Exceptions are not caught here; decode(List, String) catches them.
     */
    public String decrypt(String encryptStr,String aesKey){
        if (encryptStr == null) {
            return null;
        }
        return MultiEncrypters
                .decrypt("AES/GCM/NoPadding", aesKey, 256, encryptStr);
    }

    private String leaderDecode(String content){
        return this.decrypt(content,this.secretKey);
    }

    private String personEncode(List<String> secretKeyList,String content){
        String key = this.getPersonSecretKey(secretKeyList);
        return this.encrypt(content,key);
    }

    private String personDecode(List<String> secretKeyList,String content){
        String key = this.getPersonSecretKey(secretKeyList);

        return this.decrypt(content,key);
    }

    /**
     * The person key is the first 32 hex characters of the SHA-256 of the list joined without
     * separators, so decode needs the same strings in the same order. For example, ["ab","c"] and
     * ["a","bc"] give one key. A null list gives a null key.
     */
    private String getPersonSecretKey(List<String> secretKeyList){
        if(secretKeyList == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        secretKeyList.forEach(sb::append);
        String result = this.getHashcode(sb.toString());
        return result.substring(0,32);
    }



    /**
     * The constructor sets encryptId to 0, so this lookup always runs once. If no scheme named
     * STANDARD-AES-256 exists, the id stays 0.
     */
    private void initEncryptId() {
        if (this.encryptId == null || this.encryptId == 0L) {
            EncryptionScheme scheme = SchemeUtil.getEncryptionScheme("STANDARD-AES-256");
            if (scheme != null) {
                this.encryptId = scheme.getPkId();
            }
        }
    }

    /**
     * Runs only at the high level. On the first call secretKey is still null, so the first record
     * of hsas_secretkey, queried with no filter, supplies both the stored key and its id.
     * SecretTableUtil decodes the stored key according to the type code.
     */
    private void initSecretKeyData() {
        if(EncryptLevelEnum.ENCRYPT_LEVEL_HIGH == this.encryptLevel){
            if(SWCStringUtils.isEmpty(this.secretKey)){
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_secretkey");
                DynamicObject dynamicObject = helper.queryOne("id,secretkey",new QFilter[]{});
                if(dynamicObject != null){
                    String dataSrcretKey = dynamicObject.getString("secretkey");
                    this.secretKey = SecretTableUtil.getDecryptKey(this.encryptType.getCode(),dataSrcretKey);
                    this.secretKeyId = dynamicObject.getLong("id");
                }
            }
            // For the international type the leader key is cut to its first 32 characters. An
            // empty key is left alone, so substring is never called on it.
            if(EncryptTypeEnum.ENCRYPT_TYPE_INTERNATIONAL == this.encryptType && SWCStringUtils.isNotEmpty(this.secretKey)){
                this.secretKey = this.secretKey.substring(0,32);
            }
        }
    }
}
