/*
 * The result of matching one salary file: the file id, the version id to use and how the match was
 * made. The file id is fixed by the constructor, while the version and the source have setters and
 * can change after construction.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * 匹配到的薪酬档案：档案、所取版本及匹配来源
 */
public class MatchedSalaryFileVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Has no setter, so it identifies the file for the object's whole life.
     */
    private Long fileId;

    private Long fileVId;

    private DataSrcEnum dataSrcEnum;

    public MatchedSalaryFileVO(Long fileId, Long fileVId, DataSrcEnum dataSrcEnum) {
        this.fileId = fileId;
        this.fileVId = fileVId;
        this.dataSrcEnum = dataSrcEnum;
    }

    public Long getFileId() {
        return fileId;
    }

    public Long getFileVId() {
        return fileVId;
    }

    public void setFileVId(Long fileVId) {
        this.fileVId = fileVId;
    }

    public DataSrcEnum getDataSrcEnum() {
        return dataSrcEnum;
    }

    public void setDataSrcEnum(DataSrcEnum dataSrcEnum) {
        this.dataSrcEnum = dataSrcEnum;
    }

    /**
     * 匹配来源：仅来自薪资核算方案（无需业务数据）、来自业务数据、两者皆有
     */
    public enum DataSrcEnum {
        ONLY_FROM_SALARY_TYPE,
        FROM_BIZ_DATA,
        MATCH_BOTH
    }
}
