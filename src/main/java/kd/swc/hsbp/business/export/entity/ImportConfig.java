/*
 * Holds the settings for one template-based import as a serializable bean: template key, model
 * key, caption, warning text, row limits, header height, import mode, field annotations and the
 * required and optional field sets. Every field is read and written only through its getter and
 * setter, with no validation, so callers decide which values are allowed. Fields with initializers
 * start with usable defaults, while the model key, the annotation map and both field sets stay
 * null until set.
 */
package kd.swc.hsbp.business.export.entity;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;

/**
 * 模板导入配置数据模型
 */
public class ImportConfig implements Serializable {

    private static final long serialVersionUID = -6164456193123150608L;

    /**
     * 模板Key
     */
    private String templateFileName = "defaultName";

    /**
     * 系统模型Key
     */
    private String modelName;

    /**
     * 模板显示名称
     */
    private String templateCaption = "defaultName";

    /**
     * 模板提示文字
     */
    private String templateWarningInfo = ResManager.loadKDString("请勿修改模板。",
        "SWCExportEntryHelper_0", "swc-hsbp-business", new Object[0]);
    /**
     * 当前模板支持导入的最大行数
     */
    private int maxRowCount = 10000;

    /**
     * 导入模板，实体行数
     */
    private int rowCount = 0;

    /**
     * 导入模板，实体表头高度
     */
    private int headHeight;
    /**
     * 导入方式
     */
    private ImportType importType = ImportType.Partial;
    /**
     * 导入模板字段注释信息
     */
    private Map<String, String> fieldAnnotation;

    /**
     * 必须填写的字段
     */
    private Set<String> mustInputFields;

    /**
     * 分批导入还是全部导入
     */
    private boolean needSplitBatchImport = false;

    /**
     * 不需要必填的字段
     */
    private Set<String> notMustInputFields;

    /**
     * 导入类型
     */
    public enum ImportType {
        /**
         * 部分导入
         */
        Partial,
        /**
         * 全量导入
         */
        Complete
    }

    /**
     * Returns "defaultName" until setTemplateFileName is called; the caption starts with the same
     * value.
     */
    public String getTemplateFileName() {
        return templateFileName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public String getTemplateCaption() {
        return templateCaption;
    }

    public void setTemplateCaption(String templateCaption) {
        this.templateCaption = templateCaption;
    }

    /**
     * Defaults to the message loaded through ResManager from its resource key when the object is
     * built.
     */
    public String getTemplateWarningInfo() {
        return templateWarningInfo;
    }

    public void setTemplateWarningInfo(String templateWarningInfo) {
        this.templateWarningInfo = templateWarningInfo;
    }

    /**
     * Starts at 10000; the setter accepts any int, including zero or negative values, without
     * checks.
     */
    public int getMaxRowCount() {
        return maxRowCount;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    /**
     * Has no initializer, so it reads as 0 until set.
     */
    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    /**
     * Starts as Partial; a null passed to the setter is stored and returned as null.
     */
    public ImportType getImportType() {
        return importType;
    }

    public void setImportType(ImportType importType) {
        this.importType = importType;
    }

    /**
     * Null unless set; the setter keeps the caller's map by reference, so later changes to that
     * map are seen here.
     */
    public Map<String, String> getFieldAnnotation() {
        return fieldAnnotation;
    }

    /**
     * Because the class is Serializable, the map passed here must itself be serializable for the
     * whole config to serialize.
     */
    public void setFieldAnnotation(Map<String, String> fieldAnnotation) {
        this.fieldAnnotation = fieldAnnotation;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Null unless set, and kept by reference like the annotation map.
     */
    public Set<String> getMustInputFields() {
        return mustInputFields;
    }

    public void setMustInputFields(Set<String> mustInputFields) {
        this.mustInputFields = mustInputFields;
    }

    public Set<String> getNotMustInputFields() {
        return notMustInputFields;
    }

    public void setNotMustInputFields(Set<String> notMustInputFields) {
        this.notMustInputFields = notMustInputFields;
    }

    /**
     * False by default.
     */
    public boolean isNeedSplitBatchImport() {
        return needSplitBatchImport;
    }

    public void setNeedSplitBatchImport(boolean needSplitBatchImport) {
        this.needSplitBatchImport = needSplitBatchImport;
    }
}
