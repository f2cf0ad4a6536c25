// Stand-in for the platform's raw SQL access: statements on the embedded H2 database that mirrors the store.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.impl.H2Database;

public final class DB {

    private DB() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /**
     * Both algoKey and route are ignored in this stub, so every query goes to the single embedded
     * H2 database, unlike the platform, where the route picks the database the statement runs on.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, resultSet -> {
            ResultSetMetaData meta = resultSet.getMetaData();
            List<String> columns = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnLabel(i));
            }
            List<Object[]> rows = new ArrayList<>();
            while (resultSet.next()) {
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                rows.add(row);
            }
            return new DataSet(columns, rows);
        });
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        synchronized (H2Database.class) {
            try (PreparedStatement statement = H2Database.prepare(sql, params);
                 ResultSet resultSet = statement.executeQuery()) {
                return handler.handle(resultSet);
            } catch (Exception e) {
                throw new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * The route is ignored here too, as it is in update and executeBatch.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try {
            return H2Database.execute(sql, params);
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        synchronized (H2Database.class) {
            try (PreparedStatement statement = H2Database.prepare(sql, params)) {
                return statement.executeUpdate();
            } catch (SQLException e) {
                throw new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
            }
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        int[] counts = new int[paramsList.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = update(route, sql, paramsList.get(i));
        }
        return counts;
    }
}
