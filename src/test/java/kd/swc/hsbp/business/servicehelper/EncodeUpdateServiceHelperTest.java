package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.encrypt.Encrypters;

class EncodeUpdateServiceHelperTest {

    private static final DBRoute ROUTE = DBRoute.of("swc");

    @Test
    @SuppressWarnings("unchecked")
    void encryptedColumnsAreDecodedIntoThePlainOnes() {
        DB.execute(ROUTE, "CREATE TABLE IF NOT EXISTS T_TEST_ENCODE (FID BIGINT PRIMARY KEY, FNAME VARCHAR(100), FNAME_ENP VARCHAR(500),"
                + " FSALARY DECIMAL(23, 2), FSALARY_ENP VARCHAR(500))");
        DB.execute(ROUTE, "DELETE FROM T_TEST_ENCODE");
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[] {1L, null, Encrypters.encode("张三"), null, Encrypters.encode("8000.50")});
        // An empty value keeps the plain one.
        rows.add(new Object[] {2L, "李四", null, new BigDecimal("100.00"), null});
        for (long id = 3; id <= 5; id++) {
            rows.add(new Object[] {id, null, null, null, Encrypters.encode(String.valueOf(id))});
        }
        DB.executeBatch(ROUTE, "insert into T_TEST_ENCODE (FID, FNAME, FNAME_ENP, FSALARY, FSALARY_ENP) values (?, ?, ?, ?, ?)", rows);

        Map<String, Object> table = EncodeUpdateServiceHelper
                .createTableInfoMap("hsas_test:T_TEST_ENCODE:fid:fname#String,fsalary").get("hsas_test");
        List<Map<String, String>> fields = (List<Map<String, String>>) table.get("fieldList");
        assertEquals("fsalary_enp", fields.get(1).get("encodeField"));
        assertFalse(fields.get(1).containsKey("dataType"));
        new EncodeUpdateServiceHelper((String) table.get("primaryKey"), (String) table.get("tableName"), fields).updateData();

        try (DataSet data = DB.queryDataSet("test", ROUTE, "select fid, fname, fname_enp, fsalary, fsalary_enp, "
                + "(select count(*) from T_TEST_ENCODE where fname_enp is not null or fsalary_enp is not null) left_enp, "
                + "(select sum(fsalary) from T_TEST_ENCODE where fid > 2) bulk from T_TEST_ENCODE where fid <= 2 order by fid")) {
            Row first = data.next();
            assertEquals("张三", first.getString("fname"));
            assertEquals(0, new BigDecimal("8000.50").compareTo(first.getBigDecimal("fsalary")));
            assertNull(first.get("fname_enp"));
            assertEquals(0L, ((Number) first.get("left_enp")).longValue());
            assertEquals(0, new BigDecimal("12").compareTo(first.getBigDecimal("bulk")));
            Row second = data.next();
            assertEquals("李四", second.getString("fname"));
            assertEquals(0, new BigDecimal("100").compareTo(second.getBigDecimal("fsalary")));
            assertNull(second.get("fsalary_enp"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aValueThatFailsToDecodeStopsTheUpdateAndStaysEncrypted() {
        DB.execute(ROUTE, "CREATE TABLE IF NOT EXISTS T_TEST_ENCODE (FID BIGINT PRIMARY KEY, FNAME VARCHAR(100), FNAME_ENP VARCHAR(500),"
                + " FSALARY DECIMAL(23, 2), FSALARY_ENP VARCHAR(500))");
        Map<String, Object> table = EncodeUpdateServiceHelper
                .createTableInfoMap("hsas_test:T_TEST_ENCODE:fid:fname#String,fsalary").get("hsas_test");
        EncodeUpdateServiceHelper helper = new EncodeUpdateServiceHelper((String) table.get("primaryKey"),
                (String) table.get("tableName"), (List<Map<String, String>>) table.get("fieldList"));
        // Not decodable, or text in a field without a type (read as a number).
        for (String[] enp : new String[][] {{"not encrypted", null}, {null, Encrypters.encode("一万")}}) {
            DB.execute(ROUTE, "DELETE FROM T_TEST_ENCODE");
            DB.executeBatch(ROUTE, "insert into T_TEST_ENCODE (FID, FNAME, FNAME_ENP, FSALARY, FSALARY_ENP) values (?, ?, ?, ?, ?)",
                    Collections.singletonList(new Object[] {1L, "李四", enp[0], new BigDecimal("100.00"), enp[1]}));
            assertThrows(RuntimeException.class, helper::updateData);
            try (DataSet data = DB.queryDataSet("test", ROUTE, "select fname_enp, fsalary_enp from T_TEST_ENCODE")) {
                Row row = data.next();
                assertEquals(enp[0], row.getString("fname_enp"));
                assertEquals(enp[1], row.getString("fsalary_enp"));
            }
        }
    }
}
