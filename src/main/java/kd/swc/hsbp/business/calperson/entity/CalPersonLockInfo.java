/*
 * Plain holder pairing an operation string with the start time of a calculation person's lock, set
 * and read only through its getters and setters.
 */
package kd.swc.hsbp.business.calperson.entity;

import java.util.Date;

/**
 * 记录计算人员锁信息
 */
public class CalPersonLockInfo {

    private String op;

    /**
     * 该人员锁定开始时间
     */
    private Date startTime;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
