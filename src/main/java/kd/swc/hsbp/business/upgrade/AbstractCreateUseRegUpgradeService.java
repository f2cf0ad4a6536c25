/*
 * Before the upgrade SQL runs, creates one use-registration table for each original table name the
 * subclass supplies, then adds that table's indexes. Each name is upper-cased and gets USEREG
 * appended; the table is created only if the KSQL catalog does not already list it. Subclasses
 * supply the names and the database route, and may override pkName and colsOfIndexes to change key
 * and index names. Creation errors are logged rather than thrown, and the UpgradeResult is
 * returned without being modified.
 */
package kd.swc.hsbp.business.upgrade;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 基础资料: 创建使用登记表
 *
 */
public abstract class AbstractCreateUseRegUpgradeService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(AbstractCreateUseRegUpgradeService.class);
    /**
     * Placeholders are the table name, then the primary key constraint name. The key allows each
     * data ID at most once per using organization.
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
     * Matches by exact name, so the name passed in must already be upper-cased, as
     * beforeExecuteSqlWithResult does.
     */
    private static final String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";
    /**
     * Placeholders in order are the index name for the existence check, the index name, the table
     * name and the column list. The guard makes a repeated call a no-op for an index that already
     * exists.
     */
    private static final String CREATE_INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') CREATE INDEX %s ON %s (%s)";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Nothing below writes to this result, so failures show up only in the log.
        UpgradeResult result = new UpgradeResult();

        String[] originalNames = originalTableNames();
        if (ArrayUtils.isEmpty(originalNames)) {
            return result;
        }

        for (String originalName : originalNames) {
            if (StringUtils.isBlank(originalName)) {
                continue;
            }
            // Example: t_hsbp_grade becomes T_HSBP_GRADEUSEREG.
            String tableName = originalName.toUpperCase(Locale.ROOT) + "USEREG";

            // Required because the entity part is taken by cutting off the first two characters.
            if (!tableName.startsWith("T_")) {
                continue;
            }

            // 去掉T_前缀的大写名
            String entityNameUp = tableName.substring(2);

            // 如果表已存在,则不需要创建
            if (tableIsExisted(tableName)) {
                continue;
            }

            // Continuing the example, this gives PK_HSBP_GRADEUSEREG, and the default indexes are
            // IDX_HSBP_GRADEUSEREG_1 to _3.
            String pkName = pkName(entityNameUp);
            // Indexes are attempted only when this call created the table. An existing table gets
            // no index work.
            if (createTable(tableName, pkName)) {

                Map<String, List<String>> colsOfIndexes = colsOfIndexes(entityNameUp);
                if (!CollectionUtils.isEmpty(colsOfIndexes)) {
                    for (Map.Entry<String, List<String>> entry : colsOfIndexes.entrySet()) {
                        String indexName = entry.getKey();
                        List<String> value = entry.getValue();
                        // Several entries in one list form a composite index, e.g. ["A ASC", "B
                        // ASC"] becomes "A ASC,B ASC".
                        String columns = Joiner.on(',').join(value);
                        // The result is ignored, so a failed index stops neither the other indexes
                        // nor the remaining tables.
                        createIndex(indexName, tableName, columns);
                    }
                }
            }

        }

        return result;
    }

    private boolean tableIsExisted(String tableName) {
        String tableExistSql = String.format(Locale.ROOT, TABLE_IS_EXISTED_SQL, tableName);
        // True when the catalog returns at least one row; ResultSet::next reads only the first
        // row. Query exceptions are not caught here.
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
     * By default builds three single-column ascending indexes on FDataID, FCREATEORGID and
     * FMASTERID. Because this is a HashMap, they are created in no fixed order. Returning an empty
     * map skips index creation.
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
}
