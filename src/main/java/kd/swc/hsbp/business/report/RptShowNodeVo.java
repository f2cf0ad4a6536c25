/*
 * A serializable value object for one report display node. RptShowNodeHelper fills it from a
 * stored record, and RptDisplayService reads it to build grid columns. It has no logic; every
 * field is set and read through plain accessors.
 */
package kd.swc.hsbp.business.report;

import java.io.Serializable;

/**
 * 薪酬报表-动态报表字段配置
 */
public class RptShowNodeVo implements Serializable {
    private static final long serialVersionUID = 7330500981420408013L;
    /**
     * The node's key. queryRptShowNodeMap keys its map by it, and other nodes point to it through
     * parentNumber.
     */
    private String number;
    private String name;

    private Long groupId;
    /**
     * Null or empty means a top-level column. Otherwise it is the number of the node this column
     * nests under.
     */
    private String parentNumber;
    private int index;
    private String queryField;
    private String secondHeadName;
    private String fieldType;

    private int columnWidth;
    private String alignment;
    /**
     * When false, getRptDisplayColumnEntity leaves the node out of the column tree.
     */
    private boolean isShow;
    /**
     * A positive value marks a locked column and gives its position among the locked columns.
     * queryFixFieldNodes skips every other value.
     */
    private int fixfieldindex;
    /**
     * Passed to the column as the custom parameter isdimension, 1 for true and 0 for false.
     */
    private boolean isDimension;
    /**
     * Copies the stored flag that getMoreFilterNodes uses to select nodes.
     */
    private boolean isMoreFilter;
    private String moreFilterName;

    public RptShowNodeVo() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getQueryField() {
        return queryField;
    }

    public void setQueryField(String queryField) {
        this.queryField = queryField;
    }

    public String getSecondHeadName() {
        return secondHeadName;
    }

    public void setSecondHeadName(String secondHeadName) {
        this.secondHeadName = secondHeadName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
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

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public int getFixfieldindex() {
        return fixfieldindex;
    }

    public void setFixfieldindex(int fixfieldindex) {
        this.fixfieldindex = fixfieldindex;
    }

    public boolean isDimension() {
        return isDimension;
    }

    public void setDimension(boolean dimension) {
        isDimension = dimension;
    }

    public boolean isMoreFilter() {
        return isMoreFilter;
    }

    public void setMoreFilter(boolean moreFilter) {
        isMoreFilter = moreFilter;
    }

    public String getMoreFilterName() {
        return moreFilterName;
    }

    public void setMoreFilterName(String moreFilterName) {
        this.moreFilterName = moreFilterName;
    }
}
