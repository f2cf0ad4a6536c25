package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SWCBaseDataHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    private static long org(String number, String name) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("number", number);
        org.set("name", name);
        SaveServiceHelper.save(new DynamicObject[]{org});
        return org.getLong("id");
    }

    @Test
    void numbersOfStoredRowsMapToTheirIds() {
        long head = org("100", "Head office");
        long branch = org("200", "Branch");
        org("300", "Other");

        Map<String, Long> ids = SWCBaseDataHelper.buildBaseDataIdAndNumberRelation("bos_org", Arrays.asList("100", "200", "999"));
        assertEquals(2, ids.size());
        assertEquals(head, ids.get("100"));
        assertEquals(branch, ids.get("200"));

        Map<String, Long> byName = SWCBaseDataHelper.buildBaseDataIdAndNumberRelation("bos_org", Collections.singletonList("Branch"),
                Collections.singletonList(new QFilter("number", "!=", "100")), "name");
        assertEquals(Collections.singletonMap("Branch", branch), byName);
    }

    @Test
    void propKeyNamesTheFieldThatReferencesAnEntity() {
        assertEquals("org", SWCBaseDataHelper.getEntityPropKey("hsas_calpayrolltask", "bos_org"));
        assertEquals("paramcfg", SWCBaseDataHelper.getEntityPropKey("hsbs_salaryparam", "hsbs_paramcfg"));
        assertNull(SWCBaseDataHelper.getEntityPropKey("hsbs_salaryparam", "bos_org"));
    }
}
