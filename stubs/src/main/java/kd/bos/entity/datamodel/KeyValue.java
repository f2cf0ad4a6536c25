// Stand-in for the platform's KeyValue: a key with its text (e.g. a field key and its caption).
package kd.bos.entity.datamodel;

import java.io.Serializable;

public class KeyValue implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
