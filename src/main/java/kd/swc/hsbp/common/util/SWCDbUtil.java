package kd.swc.hsbp.common.util;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 薪酬数据库工具类：平台 DB 的简单封装
 */
public class SWCDbUtil {

    /**
     * Runs a parameterised query on the route. The caller closes the data set.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql, Object[] params) {
        return DB.queryDataSet(algoKey, dbRoute, sql, params);
    }

    /**
     * Runs the statement once per parameter row, e.g. one update per row of paramsList.
     */
    public static int[] executeBatch(DBRoute dbRoute, String sql, List<Object[]> paramsList) {
        return DB.executeBatch(dbRoute, sql, paramsList);
    }
}
