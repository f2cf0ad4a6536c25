/*
 * Checks that the repeat service refuses records whose business key matches a record the target
 * organisation already owns; here the key is number and country. A small subclass supplies the
 * entity, the key properties and the message. The test seeds organisations, countries and records
 * in the in-memory store, then asks the service about source record ids. The answer is a map from
 * refused id to message, and it is empty when nothing is refused.
 */
package kd.swc.hsbp.business.ctrldata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class AbstractSwcBizRepeatServiceTest {
    private static final String ENTITY = "hsbs_hisbasedata";

    /** What a caller writes: records are the same when number and country are. */
    private static class NumberCountryRepeatService extends AbstractSwcBizRepeatService {
        @Override
        protected String repeatMsg(DynamicObject assObj, DynamicObject orgObj) {
            // The expected message names Target, so orgObj is the record the target org already
            // owns and assObj is the source record being checked.
            return assObj.getString("number") + " exists in " + orgObj.getString("createorg.name");
        }

        @Override
        protected String[] bizKeyPropertiesExcludeOrg() {
            // Both properties must match: the France record with number 001 is not refused, so the
            // country counts.
            return new String[]{"number", "country.id"};
        }

        @Override
        protected String entityName() {
            return ENTITY;
        }
    }

    @BeforeEach
    void reset() {
        // Empties the in-memory entity store so that records and ids from one test cannot match
        // those of another.
        EntityStore.clear();
    }

    /**
     * Sets fields from alternating name and value arguments, saves, and returns the id assigned on
     * save; an odd number of arguments throws on fieldsAndValues[i + 1].
     */
    private static long save(String entity, Object... fieldsAndValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj.getLong("id");
    }

    @Test
    void recordsAlreadyOwnedByTheTargetOrgAreRefused() {
        long target = save("bos_org", "name", "Target");
        long source = save("bos_org", "name", "Source");
        long china = save("bd_country", "name", "China");
        long france = save("bd_country", "name", "France");
        save(ENTITY, "number", "001", "country", china, "createorg", target, "status", "C");
        save(ENTITY, "number", "002", "country", china, "createorg", target, "status", "E");
        long same = save(ENTITY, "number", "001", "country", china, "createorg", source, "status", "C");
        long otherCountry = save(ENTITY, "number", "001", "country", france, "createorg", source, "status", "C");
        long sameAsDiscarded = save(ENTITY, "number", "002", "country", china, "createorg", source, "status", "C");

        AbstractSwcBizRepeatService service = new NumberCountryRepeatService();
        // Only "same" is refused: "otherCountry" differs in country, and "sameAsDiscarded" matches
        // only a target record whose status is "E".
        assertEquals(Collections.singletonMap(same, "001 exists in Target"),
                service.validateBeforeChange(ENTITY, target, Arrays.asList(same, otherCountry, sameAsDiscarded)));
        assertTrue(service.numberSameValidate(ENTITY, target, Arrays.asList(same, otherCountry)).isEmpty());
        // A target org that owns nothing refuses nothing.
        long empty = save("bos_org", "name", "Empty");
        assertTrue(service.validateBeforeChange(ENTITY, empty, Arrays.asList(same, otherCountry)).isEmpty());
    }
}
