// Stand-in for the platform's background-job form info: the job shown to a user and the root page that shows it.
package kd.bos.schedule.form;

import java.io.Serializable;

import kd.bos.schedule.api.JobInfo;

public class JobFormInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private JobInfo jobInfo;
    private String rootPageId;

    public JobFormInfo() {
    }

    public JobFormInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }
}
