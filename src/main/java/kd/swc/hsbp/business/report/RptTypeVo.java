/*
 * Serializable value holder describing one report view type: its code and name, the number of the
 * entity used for permission checks, the number of the entity that is queried, and a column width.
 * Each property has a plain getter and setter with no validation, so null strings and any width
 * are stored exactly as given.
 */
package kd.swc.hsbp.business.report;

import java.io.Serializable;

/**
 * 视图类对象
 */
public class RptTypeVo implements Serializable {
    /**
     * Fixed serial version so serialized instances remain readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 7330500981420408012L;
    /**
     * 编码
     */
    private String number;

    /**
     * 名称
     */
    private String name;

    /**
     * 权限实体
     */
    private String permEntityNum;

    /**
     * 查询实体
     */
    private String queryEntityNum;

    /**
     * 列宽
     */
    private int columnWidth;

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

    public String getPermEntityNum() {
        return permEntityNum;
    }

    public void setPermEntityNum(String permEntityNum) {
        this.permEntityNum = permEntityNum;
    }

    public String getQueryEntityNum() {
        return queryEntityNum;
    }

    public void setQueryEntityNum(String queryEntityNum) {
        this.queryEntityNum = queryEntityNum;
    }

    /**
     * Stays 0 until setColumnWidth is called, because the field is a primitive int.
     */
    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }
}
