/*
 * Bean for one calculation request with its id, creation time, run status and queue position.
 * order is an Integer, so a request without a position can hold null, as running requests do.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 计算请求：主键、创建时间、运行状态及排队序号（运行中的请求无序号）
 */
public class CalRequestVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fid;

    private Date createTime;

    private String runStatus;

    /**
     * An unset order is null, not 0, so unboxing it without a check would throw.
     */
    private Integer order;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
