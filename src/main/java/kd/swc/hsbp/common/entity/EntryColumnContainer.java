/*
 * Serializable column node of an entry grid. A node whose type is the group code holds its
 * sub-columns in child, forming a tree of columns. All fields are plain properties with no checks,
 * so child stays null until setChild is called and visible starts false.
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分录表格的列：字段列或列分组（分组带子列）
 */
public class EntryColumnContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private LocaleString header;

    private boolean visible;

    /** An EntryColumnTypeEnum code. */
    private int type;

    private String textAlign;

    /**
     * Null means no width has been set.
     */
    private Integer width;

    /**
     * Sub-columns of a group column; null until setChild is called.
     */
    private List<EntryColumnContainer> child;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getHeader() {
        return header;
    }

    public void setHeader(LocaleString header) {
        this.header = header;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public List<EntryColumnContainer> getChild() {
        return child;
    }

    public void setChild(List<EntryColumnContainer> child) {
        this.child = child;
    }

    /**
     * 列类型：字段或分组
     */
    public enum EntryColumnTypeEnum {

        /**
         * Code 1, stored in type for a field column.
         */
        ENTRY_FILED(1),
        /**
         * Code 2, stored in type for a group column whose sub-columns are in child.
         */
        ENTRY_GROUP(2);

        private final int code;

        EntryColumnTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
