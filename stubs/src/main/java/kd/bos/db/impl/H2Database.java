// Stand-in for the platform's database server: an embedded H2 database whose mapped tables mirror the in-memory store.
package kd.bos.db.impl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.impl.EntityStore;

/**
 * Entities whose schema names a "table" are written into it before each statement (when the store has changed):
 * entry tables with "FID" (the head's id), then each field in the column of its alias (see EntityMetadataCache:
 * "FID", "FENTRYID", "FSEQ", "F" + name, "F" + name + "ID" for basedata, or the schema's "columns"); a column written
 * "TABLE.COLUMN" goes to a second table of the same rows. KSQL is translated as far as the given SQL needs.
 */
public final class H2Database {
    private static final Pattern IF_NOT_EXISTS = Pattern.compile("(?is)\\s*IF\\s+NOT\\s+EXISTS\\s*\\((.*)\\)\\s*(CREATE\\s.*)");
    private static final Pattern TOP = Pattern.compile("(?is)^\\s*SELECT\\s+TOP\\s+(\\d+)\\s+(.*)$");
    private static Connection connection;
    private static long syncedVersion = -1;
    private static final List<String> MAPPED_TABLES = new ArrayList<>();

    private H2Database() {
    }

    public static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1", "sa", "");
            try (Statement statement = connection.createStatement()) {
                statement.execute("CREATE VIEW KSQL_USERTABLES AS SELECT TABLE_NAME KSQL_TABNAME FROM INFORMATION_SCHEMA.TABLES"
                        + " WHERE TABLE_SCHEMA = 'PUBLIC'");
                statement.execute("CREATE VIEW KSQL_INDEXES AS SELECT INDEX_NAME KSQL_INDNAME, TABLE_NAME KSQL_TABNAME"
                        + " FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_SCHEMA = 'PUBLIC'");
            }
        }
        // Each call whose store version differs from the last synced one deletes the rows of every
        // mapped table and writes them again from the in-memory store, so a query sees the store's
        // current rows; the platform's database server keeps its own tables and does no such copy.
        if (syncedVersion != EntityStore.version()) {
            syncedVersion = EntityStore.version();
            sync();
        }
        return connection;
    }

    /** Translates the KSQL forms that the code uses: "select top n", "IF NOT EXISTS (query) CREATE ...". */
    public static String translate(String sql) {
        // Only "SELECT TOP n ..." is rewritten here, to "SELECT ... LIMIT n", and any other KSQL
        // goes to H2 as it stands, whereas the platform's KSQL layer translates many more forms.
        Matcher top = TOP.matcher(sql);
        if (top.matches()) {
            return "SELECT " + top.group(2) + " LIMIT " + top.group(1);
        }
        return sql;
    }

    /** Runs a statement (with parameters); a "IF NOT EXISTS (query) CREATE ..." runs the CREATE only when the query finds nothing. */
    public static synchronized boolean execute(String sql, Object[] params) throws SQLException {
        // The "IF NOT EXISTS (query) CREATE ..." form is handled here rather than by the database:
        // the inner query runs first, and the CREATE runs only when that query finds no row, with
        // false returned when it is skipped.
        Matcher ifNotExists = IF_NOT_EXISTS.matcher(sql);
        if (ifNotExists.matches()) {
            try (Statement statement = connection().createStatement();
                 ResultSet found = statement.executeQuery(ifNotExists.group(1))) {
                if (found.next()) {
                    return false;
                }
            }
            sql = ifNotExists.group(2);
        }
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.execute();
            return true;
        }
    }

    public static synchronized PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(translate(sql));
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, jdbcValue(params[i]));
            }
        }
        return statement;
    }

    private static Object jdbcValue(Object value) {
        value = QFilter.normalize(value);
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    private static void sync() throws SQLException {
        Map<String, Map<String, String>> tables = new LinkedHashMap<>();
        Map<String, List<Map<String, Object>>> rows = new LinkedHashMap<>();
        for (String entity : EntityMetadataCache.getSchemaEntityNames()) {
            JSONObject spec = EntityMetadataCache.getSchema(entity);
            if (!hasTable(spec)) {
                continue;
            }
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            List<DynamicObject> objects = EntityStore.entities().contains(entity) ? EntityStore.loadAll(entity) : new ArrayList<>();
            collect(type, spec, objects, false, tables, rows);
        }
        try (Statement statement = connection.createStatement()) {
            for (Map.Entry<String, Map<String, String>> table : tables.entrySet()) {
                if (!MAPPED_TABLES.contains(table.getKey())) {
                    StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getKey()).append(" (");
                    String separator = "";
                    for (Map.Entry<String, String> column : table.getValue().entrySet()) {
                        ddl.append(separator).append(column.getKey()).append(' ').append(column.getValue());
                        separator = ", ";
                    }
                    statement.execute(ddl.append(')').toString());
                    MAPPED_TABLES.add(table.getKey());
                }
                statement.execute("DELETE FROM " + table.getKey());
            }
        }
        for (Map.Entry<String, List<Map<String, Object>>> table : rows.entrySet()) {
            for (Map<String, Object> row : table.getValue()) {
                StringBuilder insert = new StringBuilder("INSERT INTO ").append(table.getKey()).append(" (");
                StringBuilder marks = new StringBuilder();
                List<Object> values = new ArrayList<>();
                for (Map.Entry<String, Object> column : row.entrySet()) {
                    insert.append(values.isEmpty() ? "" : ", ").append(column.getKey());
                    marks.append(values.isEmpty() ? "?" : ", ?");
                    values.add(column.getValue());
                }
                insert.append(") VALUES (").append(marks).append(')');
                try (PreparedStatement statement = connection.prepareStatement(insert.toString())) {
                    for (int i = 0; i < values.size(); i++) {
                        statement.setObject(i + 1, jdbcValue(values.get(i)));
                    }
                    statement.execute();
                }
            }
        }
    }

    private static boolean hasTable(JSONObject spec) {
        if (spec.containsKey("table")) {
            return true;
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                if (hasTable(entries.getJSONObject(entry))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(EntityType type, JSONObject spec, List<DynamicObject> objects, boolean entry,
            Map<String, Map<String, String>> tables, Map<String, List<Map<String, Object>>> rows) {
        String table = spec.getString("table");
        JSONObject entries = spec.getJSONObject("entries");
        // Where each field goes: {property, table, column}; a second table gets the row's key as FID.
        List<Object[]> layout = new ArrayList<>();
        if (table != null) {
            String main = table.toUpperCase(Locale.ROOT);
            tables.computeIfAbsent(main, key -> new LinkedHashMap<>());
            if (entry) {
                tables.get(main).put("FID", "BIGINT");
            }
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof DynamicCollectionProperty || property.getName().endsWith("_id") && type.getProperties().get(
                        property.getName().substring(0, property.getName().length() - 3)) instanceof DynamicComplexProperty) {
                    continue;
                }
                String column = property.getAlias();
                String target = main;
                int dot = column.indexOf('.');
                if (dot > 0) {
                    target = column.substring(0, dot).toUpperCase(Locale.ROOT);
                    column = column.substring(dot + 1);
                    tables.computeIfAbsent(target, key -> new LinkedHashMap<>()).putIfAbsent("FID", "BIGINT");
                }
                column = column.toUpperCase(Locale.ROOT);
                tables.computeIfAbsent(target, key -> new LinkedHashMap<>()).putIfAbsent(column, sqlType(property));
                layout.add(new Object[]{property, target, column});
            }
        }
        if (entries != null && objects.isEmpty()) {
            for (String name : entries.keySet()) {
                DynamicCollectionProperty property = (DynamicCollectionProperty) type.getProperties().get(name);
                collect((EntityType) property.getItemType(), entries.getJSONObject(name), new ArrayList<>(), true, tables, rows);
            }
        }
        for (DynamicObject object : objects) {
            Map<String, Map<String, Object>> rowByTable = new LinkedHashMap<>();
            for (Object[] place : layout) {
                Map<String, Object> row = rowByTable.computeIfAbsent((String) place[1], key -> new LinkedHashMap<>());
                if (row.isEmpty() && (entry || !place[1].equals(table.toUpperCase(Locale.ROOT)))) {
                    Object parent = object.getParent() instanceof DynamicObject ? ((DynamicObject) object.getParent()).getPkValue() : null;
                    row.put("FID", entry && place[1].equals(table.toUpperCase(Locale.ROOT)) ? parent : object.getPkValue());
                }
                IDataEntityProperty property = (IDataEntityProperty) place[0];
                Object value = object.get(property);
                row.put((String) place[2], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                        : value == null && property instanceof DynamicComplexProperty ? 0L : value);
            }
            for (Map.Entry<String, Map<String, Object>> row : rowByTable.entrySet()) {
                rows.computeIfAbsent(row.getKey(), key -> new ArrayList<>()).add(row.getValue());
            }
            if (entries != null) {
                for (String name : entries.keySet()) {
                    DynamicObjectCollection children = object.getDynamicObjectCollection(name);
                    collect((EntityType) children.getDynamicObjectType(), entries.getJSONObject(name), children, true, tables, rows);
                }
            }
        }
    }

    private static String sqlType(IDataEntityProperty property) {
        Class<?> type = property.getPropertyType();
        if (property instanceof DynamicComplexProperty || type == Long.class || type == long.class) {
            return "BIGINT";
        }
        if (type == Integer.class || type == int.class) {
            return "INT";
        }
        if (type == BigDecimal.class) {
            return "DECIMAL(38, 10)";
        }
        if (Date.class.isAssignableFrom(type)) {
            return "TIMESTAMP";
        }
        if (type == Boolean.class || type == boolean.class) {
            return "CHAR(1)";
        }
        return "VARCHAR(4000)";
    }
}
