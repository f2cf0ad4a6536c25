// Stand-in for the platform's scheduler plan (schedule): when a job runs, as a cron expression.
package kd.bos.schedule.api;

import java.io.Serializable;

public class PlanInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String jobId;
    private String cronExpression;
    private boolean enable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
