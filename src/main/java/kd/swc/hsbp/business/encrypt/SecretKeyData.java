/*
 * Holds a key record created lazily and shared across the process. The first call reads secretkey
 * from the first hsas_salaryslipkey row and pairs it with a fixed prefix, and later calls return
 * that same instance.
 */
package kd.swc.hsbp.business.encrypt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

//高级密钥管理
class SecretKeyData {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile SecretKeyData uniqueInstance = null;
    // 密钥的前缀
    private  String prefix;
    // 密钥
    private String secretKey;

    private SecretKeyData(String prefix,String secretKey ){
        this.prefix = prefix;
        this.secretKey = secretKey;
    }

    public static  SecretKeyData getInstance(){
        if(uniqueInstance == null){
            synchronized (SecretKeyData.class){
                if(uniqueInstance == null){
                    uniqueInstance = getData();
                }
            }
        }
        return uniqueInstance;
    }

    private static SecretKeyData getData(){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_salaryslipkey");
        DynamicObject secretKeyData = helper.queryOne("secretkey",null);
        String data = secretKeyData.getString("secretkey");
        return new SecretKeyData("f%p*M:",data);
    }


    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * The setters change the shared instance that every caller of getInstance sees.
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
