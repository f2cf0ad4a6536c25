/*
 * Holds what one tip displays: a tip key, a list of internationalized content parts, and the
 * delimiter used to join those parts into one text. Contents can be given to the constructor,
 * replaced through the setter, or built up one entry at a time with addContent.
 */
package kd.swc.hsbp.business.tips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * hsbp-Tips数据信息类
 *      用于封装Tips的显示内容相关信息
 *
 */
public class TipsInfo implements Serializable {
    private static final long serialVersionUID = -3213513227250008266L;
    /**
     * Tips主键（对应tips功能的key）
     */
    private String key;

    /**
     * Tips的显示内容
     */
    private List<SWCI18NParam> contents;

    /**
     * Tips显示内容的拼接分隔符
     */
    private String delimiter;

    /**
     * Leaves contents null until setContents or addContent is called.
     */
    public TipsInfo(String key, String delimiter) {
        this.key = key;
        this.delimiter = delimiter;
    }

    public TipsInfo(String key, List<SWCI18NParam> contents, String delimiter) {
        this(key, delimiter);
        this.contents = contents;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up here. The result is null
     * if contents were never set or added.
     */
    public List<SWCI18NParam> getContents() {
        return contents;
    }

    public void setContents(List<SWCI18NParam> contents) {
        this.contents = contents;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Creates the list with capacity 10 on the first call, even when content is null, so after any
     * call getContents is non-null. Null entries are skipped.
     */
    public void addContent(SWCI18NParam content) {
        if(this.contents == null) {
            this.contents = new ArrayList<>(10);
        }
        if(content != null) {
            this.contents.add(content);
        }
    }
}
