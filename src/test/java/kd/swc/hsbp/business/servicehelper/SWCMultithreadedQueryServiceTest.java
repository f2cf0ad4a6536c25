/*
 * Checks SWCMultithreadedQueryService.getData against a store seeded before each test with 250
 * rows numbered ORG-000 to ORG-249 and one DEPT-1 row. The whole-result form takes a batch size
 * and returns every matching row in order. The paged form takes a zero-based page index and a page
 * size. An order by on a missing field makes either form throw KDBizException.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SWCMultithreadedQueryServiceTest {

    /**
     * Keeps the 250 ORG rows and drops DEPT-1, so every expected list counts ORG rows only.
     */
    private static final QFilter[] ORGS = {new QFilter("number", "like", "ORG-%")};

    @BeforeEach
    void reset() {
        EntityStore.clear();
        List<DynamicObject> rows = new ArrayList<>();
        // saved in reverse so that only the order by puts them in order
        for (int i = 249; i >= 0; i--) {
            DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
            // Zero padding makes text order match numeric order: ORG-007 sorts before ORG-100,
            // whereas an unpadded ORG-7 would sort after ORG-100.
            org.set("number", String.format("ORG-%03d", i));
            rows.add(org);
        }
        DynamicObject other = BusinessDataServiceHelper.newDynamicObject("bos_org");
        other.set("number", "DEPT-1");
        rows.add(other);
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    private static List<String> numbers(DynamicObject[] rows) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : rows) {
            numbers.add(row.getString("number"));
        }
        return numbers;
    }

    /**
     * Half-open range: expected(200, 250) yields ORG-200 through ORG-249, which is 50 numbers.
     */
    private static List<String> expected(int from, int to) {
        List<String> numbers = new ArrayList<>();
        for (int i = from; i < to; i++) {
            numbers.add(String.format("ORG-%03d", i));
        }
        return numbers;
    }

    @Test
    void returnsAllMatchingRowsQueriedInPages() throws InterruptedException {
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        // With batch size 100 the 250 rows come back as batches of 100, 100 and 50, joined in
        // order.
        assertEquals(expected(0, 250), numbers(service.getData("bos_org", "id,number", ORGS, "number asc", 100)));
        // the caller's page 1 of 200 rows is read as sub-pages 2 and 3 of 100
        assertEquals(expected(200, 250), numbers(service.getData("bos_org", "id,number", ORGS, "number asc", 1, 200)));
        // Page 1 of size 50 holds rows 50 to 99, so pages count from zero.
        assertEquals(expected(50, 100), numbers(service.getData("bos_org", "id,number", ORGS, "number asc", 1, 50)));
    }

    @Test
    void aPageSizeThatIsNoMultipleOfTheBatchIsReadWhole() throws InterruptedException {
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        assertEquals(expected(0, 250), numbers(service.getData("bos_org", "id,number", ORGS, "number asc", 0, 250)));
        // Page 1 of size 120 starts at row 120 and ends at row 239.
        assertEquals(expected(120, 240), numbers(service.getData("bos_org", "id,number", ORGS, "number asc", 1, 120)));
    }

    @Test
    void aFailedBatchFailsTheQuery() {
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        // ordered by a field the entity lacks, every batch fails
        assertThrows(KDBizException.class, () -> service.getData("bos_org", "id,number", ORGS, "nofield asc", 0, 200));
        // The batch-size form fails the same way as the paged form.
        assertThrows(KDBizException.class, () -> service.getData("bos_org", "id,number", ORGS, "nofield asc", 100));
    }
}
