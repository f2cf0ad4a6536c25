/*
 * One summary line: a key, the name shown for it and its value, all held as text.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * 摘要项：键、显示名称与值
 */
public class SummaryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String name;

    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
