/*
 * A mutable holder for the state of an identity refresh run: total and finished counts, the sets
 * of added, updated and deleted ids, a status code, a progress value, start and end dates and two
 * display flags. It computes nothing, because callers set every value, so keeping the fields
 * consistent with each other is up to them.
 */
package kd.swc.hsbp.business.refreshperson.entity;

import java.util.Date;
import java.util.Set;

/**
 * 重算简档身份缓存变化数据
 */
public class CalPersonRefreshProgressInfo {
    public static final int START = 0; //启动
    public static final int RUN = 1; //执行过程
    public static final int STOP = 2; //停止
    private int updateTotal; //需要更新的身份总数
    private int updateFinish; //已更新的身份数
    private Set<Long> addIds; //新增的助力岗身份id
    private Set<Long> updateIds;//更新的助力岗身份id
    private Set<Long> delIds; //删除的助力岗身份id
    /**
     * Holds START, RUN or STOP by convention only. The setter accepts any int, and a new object
     * starts at 0, which equals START.
     */
    private int status; //状态
    /**
     * Callers set this directly. It is not derived here from updateFinish and updateTotal, so it
     * can disagree with them.
     */
    private int progress; //进度条
    private Date startDate; //开始时间
    private Date endDate; // 结束时间

    private boolean isInBall; // 是否显示球
    private boolean isShowInProgress; // 是否整体在刷新中

    public boolean isShowInProgress() {
        return isShowInProgress;
    }

    public void setShowInProgress(boolean showInProgress) {
        isShowInProgress = showInProgress;
    }

    public boolean isInBall() {
        return isInBall;
    }

    public void setInBall(boolean inBall) {
        isInBall = inBall;
    }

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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUpdateTotal() {
        return updateTotal;
    }

    public void setUpdateTotal(int updateTotal) {
        this.updateTotal = updateTotal;
    }

    public int getUpdateFinish() {
        return updateFinish;
    }

    public void setUpdateFinish(int updateFinish) {
        this.updateFinish = updateFinish;
    }

    public Set<Long> getAddIds() {
        return addIds;
    }

    /**
     * The setters keep the given set itself and the getters return that same set, so changes made
     * through either reference are shared.
     */
    public void setAddIds(Set<Long> addIds) {
        this.addIds = addIds;
    }

    public Set<Long> getUpdateIds() {
        return updateIds;
    }

    public void setUpdateIds(Set<Long> updateIds) {
        this.updateIds = updateIds;
    }

    public Set<Long> getDelIds() {
        return delIds;
    }

    public void setDelIds(Set<Long> delIds) {
        this.delIds = delIds;
    }

    /**
     * These static accessors return the same values as the public constants.
     */
    public static int getSTART() {
        return START;
    }

    public static int getRUN() {
        return RUN;
    }

    public static int getSTOP() {
        return STOP;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
