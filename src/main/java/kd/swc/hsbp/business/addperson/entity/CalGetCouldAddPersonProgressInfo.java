/*
 * Serializable progress record for fetching addable persons asynchronously. Its fields are plain
 * bean properties with no checks: the dates stay null until set, and percent takes any int.
 */
package kd.swc.hsbp.business.addperson.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 异步获取可添加人员的进度：开始与结束时间、百分比及完成后得到的档案版本ID
 */
public class CalGetCouldAddPersonProgressInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startDate;

    private Date endDate;

    /**
     * Stored exactly as given; nothing keeps it within 0 to 100.
     */
    private int percent;

    /** Null until the job reaches 100 percent. */
    private List<Long> fileIds;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public List<Long> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<Long> fileIds) {
        this.fileIds = fileIds;
    }
}
