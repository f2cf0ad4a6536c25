package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The licence stand-in refuses every use: these are the answers of the licence jobs behind that refusal. */
class SWCCertCommonHelperTest {

    private static final String APP = "/UHMBBGZQ65X";
    private static final String FORM = "hsas_calpayrolltask";

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    private static DynamicObject detail(long pid, String groupId, String sha) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(SWCCertCommonHelper.PAYROLL_CERTENTITY);
        row.set("pid", pid);
        row.set("groupid", groupId);
        row.set("shastr", sha);
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> msg(Map<String, Object> result) {
        return (Map<String, String>) result.get("msg");
    }

    @Test
    void verifyRefusesEveryPerson() {
        Map<String, Object> result = SWCCertCommonHelper.verifyCert(APP, FORM, Arrays.asList(1001L, 1002L, 1001L));
        assertEquals(Boolean.FALSE, result.get("result"));
        assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)), result.get("datas"));
        assertEquals(Boolean.TRUE, result.get("isforbidden"));
        assertEquals("forbidden", msg(result).get("infoType"));
        assertEquals("1", msg(result).get("showMessageType"));

        Map<String, Object> apply = SWCCertCommonHelper.verifyCertForApply(APP, FORM, Arrays.asList(1001L, 1001L));
        assertEquals(Boolean.FALSE, apply.get("result"));
        assertEquals(Arrays.asList(1001L, 1001L), apply.get("datas"));
        assertEquals(Boolean.TRUE, apply.get("isforbidden"));
        assertEquals("forbidden", SWCCertCommonHelper.verifyCertCount(APP, FORM).get("infoType"));
        // The licence check comes first, so an app without cert entities is refused the same way.
        assertEquals(Boolean.TRUE, SWCCertCommonHelper.verifyCert("unknown", FORM, Arrays.asList(1L)).get("isforbidden"));
    }

    @Test
    void updateIsRefusedAndWritesNoDetails() {
        List<Long> pids = Arrays.asList(1001L, 1002L);
        Map<String, Object> result = SWCCertCommonHelper.updateCert(APP, FORM, pids);
        // The refused quota update is answered as a refusal, with the persons left to apply.
        assertEquals(Boolean.FALSE, result.get("result"));
        assertEquals(Boolean.TRUE, result.get("isforbidden"));
        assertEquals(pids, result.get("datas"));
        assertEquals("forbidden", msg(result).get("infoType"));
        assertEquals("1", msg(result).get("showMessageType"));
        assertEquals(0, BusinessDataServiceHelper.load(SWCCertCommonHelper.PAYROLL_CERTENTITY, "pid", null).length);
        assertEquals(0, QueryServiceHelper.query(SWCCertCommonHelper.PAYROLL_CERTSCENEENTITY, "scene", null).size());
        assertEquals(Boolean.TRUE, SWCCertCommonHelper.verifyCert(APP, FORM, pids).get("isforbidden"));

        KDBizException unknown = assertThrows(KDBizException.class, () -> SWCCertCommonHelper.updateCert("unknown", FORM, pids));
        assertEquals("appToScene config is error, appid=unknown", unknown.getMessage());
        unknown = assertThrows(KDBizException.class, () -> SWCCertCommonHelper.queryCertDetail("unknown", FORM, pids));
        assertEquals("current appid not found cert entity, appid is unknown", unknown.getMessage());
    }

    @Test
    void clearKeepsOneDetailPerPersonAndGroup() {
        DynamicObject kept = detail(1001L, "518", "a");
        DynamicObject duplicate = detail(1001L, "518", "b");
        detail(1001L, "518", "c");
        detail(1001L, "580", "d");
        detail(1002L, "518", "e");
        DynamicObject scene = BusinessDataServiceHelper.newDynamicObject(SWCCertCommonHelper.PAYROLL_CERTSCENEENTITY);
        scene.set("scene", "payroll");
        scene.set("certdetail", duplicate.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[] {scene});

        SWCCertCommonHelper.clearCertDate(APP);
        DynamicObject[] left = BusinessDataServiceHelper.load(SWCCertCommonHelper.PAYROLL_CERTENTITY, "shastr", null, "id");
        assertEquals(3, left.length);
        assertEquals(kept.getLong("id"), left[0].getLong("id"));
        assertEquals("d", left[1].getString("shastr"));
        assertEquals(0, QueryServiceHelper.query(SWCCertCommonHelper.PAYROLL_CERTSCENEENTITY, "id", null).size());
    }
}
