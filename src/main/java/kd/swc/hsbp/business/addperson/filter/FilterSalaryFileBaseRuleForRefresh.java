/*
 * Picks the candidate salary file ids for a payroll task by task type, then passes them to the
 * inherited business-data filter. An empty task type takes every file of the payroll group. Type
 * "0" takes the group's files minus this task's exception files and minus the set from
 * getSalaryFileInCalPersonIdSet. Type "1" without the limit flag takes the whole group again. Any
 * other case keeps the getSalaryFileInCalPersonIdSet result. An empty candidate set returns at
 * once; otherwise progress is set and filterSalaryFileIdList produces the result.
 */
package kd.swc.hsbp.business.addperson.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.calperson.CalPersonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;
import kd.swc.hsbp.common.vo.SceneGroupVO;

/**
 * 薪酬核算-按核算类型过滤薪酬档案
 * 1.核算类型为"0"时，取核算组内全部薪酬档案，剔除例外人员及核算周期内其他任务已考虑过的人员
 * 2.核算类型为"1"且不限制增量时，取核算组内全部薪酬档案
 */
public class FilterSalaryFileBaseRuleForRefresh extends FilterSalaryFileByBaseRule{

    /**
     * Each call returns a new instance, so no state is shared between callers.
     */
    public static FilterSalaryFileBaseRuleForRefresh createInstance(){
        return new FilterSalaryFileBaseRuleForRefresh();
    }

    /**
     * 重写增量过滤规则
     */
    @Override
    public List<Long> getEnableSalaryFileIdList(CalPayRollTaskVO payRollTask, SceneGroupVO group) {
        // Every branch assigns this. For type "1" with the limit flag set, and for any type other
        // than "0" or "1", it stays the set from getSalaryFileInCalPersonIdSet.
        Set<Long> lastSalaryFileIdSet;
        String taskType = payRollTask.getTaskType();
        if(SWCStringUtils.isEmpty(taskType)) {
            lastSalaryFileIdSet = queryAllSalaryFileIdSet(payRollTask.getPayrollgroupId());
        } else {
            lastSalaryFileIdSet = getSalaryFileInCalPersonIdSet(payRollTask);
            // Worked example: group files {1,2,3,4}, exception files {2} and files already handled
            // {3} leave {1,4}. The exception files are read from this task's own cal-person rows,
            // not from the other tasks.
            if(SWCStringUtils.equals(taskType, "0")) {
                Set<Long> allSalaryFileIdSet = queryAllSalaryFileIdSet(payRollTask.getPayrollgroupId());
                // 1.要剔除例外的人员
                allSalaryFileIdSet.removeAll(exceptionFileBoIdInTask(payRollTask));
                // 2.排除上轮考虑过的人员
                allSalaryFileIdSet.removeAll(lastSalaryFileIdSet);
                lastSalaryFileIdSet = allSalaryFileIdSet;
            } else if(SWCStringUtils.equals(taskType, "1")){
                // With the limit flag set, no branch reassigns the set, so it stays limited to the
                // files from getSalaryFileInCalPersonIdSet.
                if(!payRollTask.isIslimitadd()){
                    // 全量增量重算
                    lastSalaryFileIdSet = queryAllSalaryFileIdSet(payRollTask.getPayrollgroupId());
                }
            }
        }
        // 以上找到所需的薪酬档案，再根据薪酬档案的业务项目，匹配相关的业务数据，得到存在相关业务数据的薪酬档案
        if (lastSalaryFileIdSet.size() == 0) {
            // Returns a fresh empty list and skips both the progress update and the business-data
            // matching.
            return new ArrayList<>(0);
        }
        // Progress 10 is recorded only when there is at least one file to filter, just before the
        // filtering starts.
        CalPersonHelper.setGetUpdateFileVidsProgress(payRollTask.getId(), 10);
        return filterSalaryFileIdList(payRollTask, lastSalaryFileIdSet, group);
    }

    /**
     * 获取任务查询SQL
     *
     * @param calPayRollTask 核算任务
     * @return 查询同场景、同核算组、同期间下其他类型为"0"的任务的SQL
     */
    @Override
    protected String getCalPayRollTaskSql(CalPayRollTaskVO calPayRollTask) {
        // The scene, group, period, type and id conditions sit in the ON clause of an inner join,
        // where they filter rows the same way a WHERE clause would.
        StringBuilder sql = new StringBuilder("SELECT M.FID id FROM T_HSAS_CALPAYROLLTASK M INNER JOIN T_HSAS_CALPAYROLLTASK_A E ON M.FID = E.FID");
        sql.append(" AND M.FPAYROLLSCENEID = ").append(calPayRollTask.getPayrollsceneId())
                .append(" AND M.FPAYROLLGROUPID = ").append(calPayRollTask.getPayrollgroupId())
                .append(" AND E.FPERIODID = ").append(calPayRollTask.getPeriodId())
                .append(" AND M.FTASKTYPE = '0'")
                .append(" AND M.FID != ").append(calPayRollTask.getId());
        return sql.toString();
    }

    /**
     * 获取当前任务中由于例外加入的人员的薪酬档案id
     */
    private Set<Long> exceptionFileBoIdInTask(CalPayRollTaskVO calPayRollTaskVO) {
        // Reads the cal-person rows of this task whose addfiletype is "1" and collects the salary
        // file boid of each row.
        long calTaskId = calPayRollTaskVO.getId();
        SWCDataServiceHelper calPersonHelper = new SWCDataServiceHelper("hsas_calperson");
        QFilter calTaskFilter = new QFilter("caltask.id", "=", calTaskId);
        QFilter exceptionFiler = new QFilter("addfiletype", "=", "1");
        DynamicObject[] exceptionCalPerson = calPersonHelper.query("salaryfilev.boid", new QFilter[]{calTaskFilter, exceptionFiler});
        // A set, so several rows that point at the same file yield one id.
        Set<Long> exceptionFileBoIds = new HashSet<>(16);
        for (DynamicObject calPerson : exceptionCalPerson) {
            exceptionFileBoIds.add(calPerson.getLong("salaryfilev.boid"));
        }
        return exceptionFileBoIds;
    }

    /**
     *     根据核算类型返回满足条件的薪酬档案Id
     */
    public Set<Long> getExistFileIdForRefresh(CalPayRollTaskVO calPayRollTaskVO) {
        String taskType;
        taskType = calPayRollTaskVO.getTaskType();
        // Only type "0" looks across the tasks of the period. Any other task type, including an
        // empty one, takes the else branch and reads the files already in this task, collected
        // into a set without duplicates.
        if(SWCStringUtils.equals(taskType, "0")) {
            // 取核算周期内任务的薪酬档案
            return getSalaryFileInCalPersonIdSet(calPayRollTaskVO);
        } else {
            // 其他类型取当前任务中已有的薪酬档案
             return new HashSet<>(CalPersonHelper.getFileIdsByTask(calPayRollTaskVO.getId()));
        }
    }
}
