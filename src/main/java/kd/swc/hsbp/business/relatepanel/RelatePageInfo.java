/*
 * Serializable bean for one related-panel tab. It is built either empty, for JSON reading, and
 * filled through setters, or through one of two constructors that differ only in setting url.
 * Setters have no checks, so every field may be null.
 */
package kd.swc.hsbp.business.relatepanel;

import java.io.Serializable;

/**
 * 关联面板页签：设置编码、页面标识、名称、页面类型、主属性名、过滤条件及链接地址
 */
public class RelatePageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private String pageNumber;

    private String name;

    private String pageType;

    private String mainPropName;

    private String filterCondition;

    private String url;

    /** For JSON reading. */
    public RelatePageInfo() {
    }

    /**
     * Leaves url null; use the seven-argument constructor when the tab has a link.
     */
    public RelatePageInfo(String number, String pageNumber, String name, String pageType, String mainPropName,
            String filterCondition) {
        this.number = number;
        this.pageNumber = pageNumber;
        this.name = name;
        this.pageType = pageType;
        this.mainPropName = mainPropName;
        this.filterCondition = filterCondition;
    }

    public RelatePageInfo(String number, String pageNumber, String name, String pageType, String mainPropName,
            String filterCondition, String url) {
        // Delegates so that the six shared fields are set in one place; url is then set on top.
        this(number, pageNumber, name, pageType, mainPropName, filterCondition);
        this.url = url;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getMainPropName() {
        return mainPropName;
    }

    public void setMainPropName(String mainPropName) {
        this.mainPropName = mainPropName;
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
