/*
 * Serializable holder of a payroll calculation task: the ids of the group, scene, period and
 * period type, the date range plus the exchange-rate and pay dates, the country, the payroll month
 * and year, two flags, the rule content, a tracker id and the scene groups. It has only plain
 * getters and setters, and nothing checks or derives any value. The nested TaskTypeEnum lists the
 * codes kept in taskType.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 薪资核算任务
 */
public class CalPayRollTaskVO implements Serializable {

    /**
     * The fixed version id lets serialized copies be read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * This field holds the code as text rather than the enum. TaskTypeEnum.getTaskType supplies
     * the codes, e.g. CAL_APPEND gives "1".
     */
    private String taskType;

    private Long payrollgroupId;

    private Long payrollsceneId;

    private Long payrollsceneVid;

    private Long periodId;

    private Long periodTypeId;

    private Date startdate;

    private Date enddate;

    private Date exratedate;

    private Date paydate;

    private Long countryId;

    /**
     * payrollmonth and payrollyear are primitives, so when they are never set they read as 0, not
     * null as the Long ids do.
     */
    private int payrollmonth;

    private int payrollyear;

    /**
     * Both flags read as false until they are set.
     */
    private boolean islimitadd;

    private boolean pre;

    /**
     * The rule text is stored as given, and nothing here parses it.
     */
    private String ruleContent;

    private Long trackerId;

    /**
     * This field is null until setGroups is called.
     */
    private List<SceneGroupVO> groups;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public Long getPayrollgroupId() {
        return payrollgroupId;
    }

    public void setPayrollgroupId(Long payrollgroupId) {
        this.payrollgroupId = payrollgroupId;
    }

    public Long getPayrollsceneId() {
        return payrollsceneId;
    }

    public void setPayrollsceneId(Long payrollsceneId) {
        this.payrollsceneId = payrollsceneId;
    }

    public Long getPayrollsceneVid() {
        return payrollsceneVid;
    }

    public void setPayrollsceneVid(Long payrollsceneVid) {
        this.payrollsceneVid = payrollsceneVid;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Date getExratedate() {
        return exratedate;
    }

    public void setExratedate(Date exratedate) {
        this.exratedate = exratedate;
    }

    public Date getPaydate() {
        return paydate;
    }

    public void setPaydate(Date paydate) {
        this.paydate = paydate;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public int getPayrollmonth() {
        return payrollmonth;
    }

    public void setPayrollmonth(int payrollmonth) {
        this.payrollmonth = payrollmonth;
    }

    public int getPayrollyear() {
        return payrollyear;
    }

    public void setPayrollyear(int payrollyear) {
        this.payrollyear = payrollyear;
    }

    public boolean isIslimitadd() {
        return islimitadd;
    }

    public void setIslimitadd(boolean islimitadd) {
        this.islimitadd = islimitadd;
    }

    public boolean isPre() {
        return pre;
    }

    public void setPre(boolean pre) {
        this.pre = pre;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public Long getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(Long trackerId) {
        this.trackerId = trackerId;
    }

    public List<SceneGroupVO> getGroups() {
        return groups;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show through
     * getGroups.
     */
    public void setGroups(List<SceneGroupVO> groups) {
        this.groups = groups;
    }

    /**
     * 任务类型（hsas_calpayrolltask.tasktype）
     */
    public enum TaskTypeEnum {

        /** 正常核算 */
        CAL_NORMAL("0"),
        /** 追加核算 */
        CAL_APPEND("1"),
        /** 历史数据导入 */
        CAL_HISTORY_IMPORT("2");

        /**
         * Compare tasks by this code string, since it is the value the task type field holds;
         * name() and ordinal() are different values.
         */
        private final String taskType;

        TaskTypeEnum(String taskType) {
            this.taskType = taskType;
        }

        public String getTaskType() {
            return taskType;
        }
    }
}
