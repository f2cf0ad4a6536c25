// Stand-in for the platform's data-encryption scheme: an id, a number and the scheme's AES key.
package kd.bos.permission.cache.model;

import java.io.Serializable;

public class EncryptionScheme implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long pkId;
    private final String number;
    private final transient String key;

    public EncryptionScheme(Long pkId, String number, String key) {
        this.pkId = pkId;
        this.number = number;
        this.key = key;
    }

    public Long getPkId() {
        return pkId;
    }

    public String getNumber() {
        return number;
    }

    /** The scheme's AES key (32 characters, 256 bits). */
    public String getKey() {
        return key;
    }
}
