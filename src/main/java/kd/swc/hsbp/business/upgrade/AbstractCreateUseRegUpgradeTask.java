/*
 * A scheduled job that does the same thing: for each original table name from the subclass it
 * builds an upper-cased name ending in USEREG, creates the table if the KSQL catalog lacks it, and
 * then creates its indexes. When the work is done, the task disables its own job and schedule, so
 * a successful run is not repeated. Create errors for tables and indexes are caught and logged. An
 * exception from the existence query is not caught: it leaves the method before the disabling
 * step, so the job stays enabled.
 */
package kd.swc.hsbp.business.upgrade;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 基础资料: 创建使用登记表, 执行后停用自身的调度作业和计划
 *
 */
public abstract class AbstractCreateUseRegUpgradeTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AbstractCreateUseRegUpgradeTask.class);
    /**
     * Placeholders are the table name, then the key constraint name. Each data ID may appear once
     * per using organization.
     */
    private static final String CREATE_USE_REG_TABLE_SQL = "create table %s ("
        + "  FUseOrgID        bigint          not null,"
        + "  FDataID          bigint          not null,"
        + "  FCreateOrgID     bigint          null,"
        + "  FAdminOrgID      bigint          null,"
        + "  FCtrlStrategy    varchar(10)     null,"
        + "  FIsAssign        char(1)         null,"
        + "  FAssignOrgID     bigint          null,"
        + "  FMASTERID          bigint          null,"
        + "  constraint %s primary key (FDataID, FUseOrgID) "
        + ") ";
    /**
     * Exact-name match, which relies on the table name being upper-cased before the lookup.
     */
    private static final String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";
    /**
     * Placeholders: the index name twice (existence check, then the create), the table name, and
     * the column list. A repeat call skips indexes that already exist.
     */
    private static final String CREATE_INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') CREATE INDEX %s ON %s (%s)";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {


        String[] originalNames = originalTableNames();
        if (ArrayUtils.isEmpty(originalNames)) {
            // Disabling the task when there is nothing to create keeps an empty configuration from
            // firing again.
            disableTask();
            return;
        }

        for (String originalName : originalNames) {
            if (StringUtils.isBlank(originalName)) {
                continue;
            }
            // Example: t_hsbp_grade becomes T_HSBP_GRADEUSEREG, and after the prefix is cut the
            // entity part is HSBP_GRADEUSEREG.
            String tableName = originalName.toUpperCase(Locale.ROOT) + "USEREG";

            // Names without the T_ prefix are skipped, since the entity part is taken by removing
            // two characters.
            if (!tableName.startsWith("T_")) {
                continue;
            }

            // 去掉T_前缀的大写名
            String entityNameUp = tableName.substring(2);

            // 如果表已存在,则不需要创建
            if (tableIsExisted(tableName)) {
                continue;
            }

            String pkName = pkName(entityNameUp);
            // Indexes follow only a create made by this run. A table that already existed gets no
            // index work.
            if (createTable(tableName, pkName)) {

                Map<String, List<String>> colsOfIndexes = colsOfIndexes(entityNameUp);
                if (!CollectionUtils.isEmpty(colsOfIndexes)) {
                    for (Map.Entry<String, List<String>> entry : colsOfIndexes.entrySet()) {
                        String indexName = entry.getKey();
                        List<String> value = entry.getValue();
                        // Joins a list into a composite column list, e.g. ["A ASC", "B ASC"]
                        // becomes "A ASC,B ASC".
                        String columns = Joiner.on(',').join(value);
                        // The result is ignored, so one failed index does not stop the rest.
                        createIndex(indexName, tableName, columns);
                    }
                }
            }

        }

        // Reached once every name has been processed, whether each table was created, already
        // present, or failed and was logged.
        disableTask();
    }

    private boolean tableIsExisted(String tableName) {
        String tableExistSql = String.format(Locale.ROOT, TABLE_IS_EXISTED_SQL, tableName);
        // True when at least one catalog row exists. Exceptions here are not caught and skip
        // disableTask.
        return DB.query(DBRoute.of(dbRouteKey()), tableExistSql, null, ResultSet::next);
    }

    private boolean createTable(String tableName, String pkName) {
        String createTableSql = String.format(CREATE_USE_REG_TABLE_SQL, tableName, pkName);
        try {
            DB.execute(DBRoute.of(dbRouteKey()), createTableSql,null);
            return true;
        } catch (Exception ex) {
            LOGGER.error("Error when create table {}", tableName, ex);
            return false;
        }
    }

    /**
     * 创建索引
     * @param indexName 索引名称
     * @param tableName 索引建立在的表名
     * @param columns 创建索引的列或逗号分隔的列
     * @return 是否创建成功
     */
    protected boolean createIndex(String indexName, String tableName, String columns) {
        String createIndexSql = String.format(CREATE_INDEX_SQL, indexName, indexName, tableName, columns);
        try {
            return DB.execute(DBRoute.of(dbRouteKey()), createIndexSql,null);
        } catch (Exception ex) {
            LOGGER.error("Error when create table {}", tableName, ex);
            return false;
        }
    }

    /**
     * The defaults are ascending indexes on FDataID, FCREATEORGID and FMASTERID, created in
     * HashMap order. An override that returns an empty map creates no indexes.
     */
    protected Map<String, List<String>> colsOfIndexes(String entityNameUp) {
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(3);

        result.put("IDX_" + entityNameUp + "_1", Lists.newArrayList("FDataID ASC"));
        result.put("IDX_" + entityNameUp + "_2", Lists.newArrayList("FCREATEORGID ASC"));
        result.put("IDX_" + entityNameUp + "_3", Lists.newArrayList("FMASTERID ASC"));

        return result;
    }

    protected String pkName(String entityNameUp) {
        return "PK_" + entityNameUp;
    }

    /**
     * 迁移的原始表名们
     * @return {@link String} []
     */
    protected abstract String[] originalTableNames();

    /**
     * 表所在的数据库路由
     * @return {@link String}
     */
    protected abstract String dbRouteKey();

    /**
     * Loads this task's record through the inherited taskId, then disables both the job and the
     * schedule that triggered it.
     */
    private void disableTask() {
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
