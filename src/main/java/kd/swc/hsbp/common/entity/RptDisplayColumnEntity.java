/*
 * Serializable report column description that can nest: children holds sub-columns, each another
 * RptDisplayColumnEntity. customParams holds extra string settings. Both collections start empty
 * rather than null and are only added to through addCustomParam and addChildren. Their getters
 * return the live collections, so changes made through them show in the entity.
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表展示列：列名、字段标识、宽度、对齐、查询字段、类型、自定义参数、二级表头与下级列
 */
public class RptDisplayColumnEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    private String fieldValue;

    /**
     * Stays 0 until setColumnWidth is called.
     */
    private int columnWidth;

    private String alignment;

    private String fieldAlias;

    private String fieldType;

    private String secondaryHeader;

    /**
     * addCustomParam with a key already present replaces its value, as HashMap.put does.
     */
    private Map<String, String> customParams = new HashMap<>(4);

    private List<RptDisplayColumnEntity> children = new ArrayList<>(4);

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getSecondaryHeader() {
        return secondaryHeader;
    }

    public void setSecondaryHeader(String secondaryHeader) {
        this.secondaryHeader = secondaryHeader;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public void addCustomParam(String key, String value) {
        this.customParams.put(key, value);
    }

    public List<RptDisplayColumnEntity> getChildren() {
        return children;
    }

    /**
     * Appends with no check, so the same child can be added twice.
     */
    public void addChildren(RptDisplayColumnEntity child) {
        this.children.add(child);
    }
}
