// Stand-in for the platform's GridConfigurationRow: the user's setting of one grid column (caption, width, alignment, hidden, frozen).
package kd.bos.entity.operate;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;

public class GridConfigurationRow implements Serializable {
    private static final long serialVersionUID = 1L;

    private LocaleString fieldName;
    private int width;
    private String textAlign;
    private String fieldKey;
    private boolean hide;
    private boolean freeze;

    /** For deserialisation. */
    public GridConfigurationRow() {
    }

    public GridConfigurationRow(LocaleString fieldName, int width, String textAlign, String fieldKey) {
        this.fieldName = fieldName;
        this.width = width;
        this.textAlign = textAlign;
        this.fieldKey = fieldKey;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    /** Rows are the same column when their field keys are equal. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof GridConfigurationRow && Objects.equals(fieldKey, ((GridConfigurationRow) obj).fieldKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fieldKey);
    }
}
