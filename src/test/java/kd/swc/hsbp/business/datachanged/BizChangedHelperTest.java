/*
 * Checks how BizChangedHelper edits the changed-property flags of a loaded object: RETAIN keeps
 * only the named fields, ADD flags the named fields and DELETE clears them. Field names are
 * matched to properties. A basedata name such as "createorg" or "country" also reaches its "_id"
 * property, and unknown names are passed over without error.
 */
package kd.swc.hsbp.business.datachanged;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.datachanged.BizChangedHelper.OperateEnum;

class BizChangedHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    private static Map<String, Integer> flags(DynamicObject obj) {
        // Flags come back as property name to ordinal, the same ordinal the assertions take from
        // props.get(name).getOrdinal().
        return BizChangedHelper.getChangedFieldAndOrdinalMap(obj.getDataEntityState());
    }

    @Test
    void flagsAreRetainedAddedAndDeletedByFieldName() {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("hsbs_hisbasedata");
        record.set("number", "N1");
        // The org is saved too, so it has an id to put in createorg_id later.
        SaveServiceHelper.save(new DynamicObject[]{org, record});
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(record.getLong("id"), "hsbs_hisbasedata");
        DataEntityPropertyCollection props = loaded.getDataEntityType().getProperties();
        // A freshly loaded object has no flags, so every flag counted below comes from the sets
        // that follow.
        assertTrue(flags(loaded).isEmpty());

        loaded.set("number", "N2");
        loaded.set("name", "Renamed");
        loaded.set("enable", "0");
        loaded.set("createorg_id", org.getLong("id"));
        // An empty list changes nothing, not even for RETAIN.
        BizChangedHelper.operateBizChangedSet(loaded, Collections.emptyList(), OperateEnum.RETAIN);
        // Four sets give four flags: number, name, enable and createorg_id.
        assertEquals(4, flags(loaded).size());

        // "createorg" keeps the flag of its "_id" property.
        BizChangedHelper.operateBizChangedSet(loaded, Arrays.asList("name", "createorg"), OperateEnum.RETAIN);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("name", props.get("name").getOrdinal());
        expected.put("createorg_id", props.get("createorg_id").getOrdinal());
        // number and enable were not named, so RETAIN cleared them.
        assertEquals(expected, flags(loaded));

        // ADD flags bsed; "createorg" adds nothing because createorg_id is already flagged, and
        // "nosuchfield" changes nothing.
        BizChangedHelper.operateBizChangedSet(loaded, Arrays.asList("bsed", "createorg", "nosuchfield"), OperateEnum.ADD);
        BizChangedHelper.operateBizChangedSet(loaded, Collections.singleton("name"), OperateEnum.DELETE);
        expected.remove("name");
        expected.put("bsed", props.get("bsed").getOrdinal());
        assertEquals(expected, flags(loaded));

        // A basedata set through its own property is flagged on "_id" too, so DELETE by field name clears it.
        loaded.set("country", BusinessDataServiceHelper.newDynamicObject("bd_country"));
        assertTrue(flags(loaded).containsKey("country_id"));
        BizChangedHelper.operateBizChangedSet(loaded, Collections.singleton("country"), OperateEnum.DELETE);
        // After DELETE the flags equal the earlier map again, with neither "country" nor
        // "country_id" left.
        assertEquals(expected, flags(loaded));
    }
}
