/*
 * Drives VerifyBillDataService end to end against a store emptied before each test. setUp stores
 * two apps (hsas, hcdm), an org and a summary verify bill whose verifyapp list names both apps.
 * The first test passes data through the handler types in turn: save, rule-engine convert, save
 * again, task write-back and clear, four status changes, unaudit and delete. After each step it
 * reloads the single hsas_subverifybill to check what the handler left. Every handler call goes
 * through accept, which fixes the calling app to hsas and the form to FORM. The second test stores
 * verify-bill configs and sub bills, then checks the two query methods that fan out over the
 * configured forms.
 */
package kd.swc.hsbp.business.cloudcolla.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.cloudcolla.verify.handler.factory.VerifyBillHandlerFactory;
import kd.swc.hsbp.common.enums.VerifyBillHandlerType;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class VerifyBillDataServiceTest {

    /**
     * Form of the sub bills the handlers write; accept passes it as the target form and single()
     * loads from it.
     */
    private static final String FORM = "hsas_subverifybill";
    /**
     * Business object number, used both as the entry's bizobject and as the prefix of the
     * exe-param field name.
     */
    private static final String RECORD = "hsas_collarecord";

    /**
     * Shared instance; the tests call its accept and query methods directly.
     */
    private final VerifyBillDataService service = VerifyBillDataService.getInstance();
    private DynamicObject summary;
    private DynamicObject org;

    @BeforeEach
    void setUp() {
        // Empties the entity store so that each test, and every single() count in it, starts from
        // nothing.
        EntityStore.clear();
        DynamicObject hsas = save(obj("hbp_devportal_bizapp", "number", "hsas", "name", "Payroll"));
        DynamicObject hcdm = save(obj("hbp_devportal_bizapp", "number", "hcdm", "name", "Compensation"));
        // Gives the entry's bizobject reference a stored row with id RECORD, which the save
        // assertions read back.
        save(obj("bos_entityobject", "id", RECORD, "number", RECORD));
        org = save(obj("bos_org", "number", "ORG1", "name", "Org one"));
        // Both statuses start at A; the delete step later depends on the audit status being copied
        // to the sub bill.
        summary = obj("hpdi_summaryvbill", "billno", "SV-1", "billstatus", "A", "auditstatus", "A");
        // verifyapp is a multi-select collection: each new row keeps the app object in
        // fbasedataid, so the summary lists hsas and hcdm.
        for (DynamicObject app : new DynamicObject[]{hsas, hcdm}) {
            summary.getDynamicObjectCollection("verifyapp").addNew().set("fbasedataid", app);
        }
        save(summary);
    }

    @Test
    void handlersSaveConvertWriteBackChangeAndDeleteTheSubBills() {
        // Fixed instant, so the formatted date in the expected sub rows stays the same on every
        // run.
        Date effect = new Date(1700000000000L);
        // Values for the hsas row. appNumber is upper case, yet the test expects these values on
        // the hsas entry, so app numbers match regardless of case. objectValues hold field number
        // and value pairs, and exeParams carry the effect date under a name prefixed with RECORD.
        Map<String, Object> values = map("appNumber", "HSAS", "objectNumber", RECORD, "cardType", "1",
                "objectValues", Arrays.asList(map("fieldNumber", "count", "fieldValue", 5), map("fieldNumber", "org", "fieldValue", org)),
                "exeParams", Collections.singletonList(map("fieldNumber", RECORD + "_effectdate", "fieldValue", effect)));
        // Keyed by summary id, then by trigger id. 31 carries the hsas values and becomes the
        // row's triggercolla; 32 names hcdm and is expected to produce no row, because the call is
        // made as hsas.
        Map<Long, Map<Long, Map<String, Object>>> billFieldValues = Collections.singletonMap(id(summary),
                map2(31L, values, 32L, map("appNumber", "hcdm", "objectNumber", RECORD)));
        // A second summary with no verifyapp rows and no field values; single() below proves it
        // yields no sub bill.
        DynamicObject other = save(obj("hpdi_summaryvbill", "billno", "SV-2"));
        Map<String, Object> data = map("summaryVerifyBill", new DynamicObject[]{summary, other}, "billFieldValues", billFieldValues);

        // Save: one sub bill for the summary bill that lists hsas; its entry row holds the hsas values only.
        assertEquals(true, accept(VerifyBillHandlerType.SAVE, data).get("success"));
        // Exactly one sub bill exists; it copies the summary's bill number and points back at it
        // through relbillid.
        DynamicObject bill = single();
        assertEquals("SV-1", bill.getString("billno"));
        assertEquals(id(summary), bill.getLong("relbillid"));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        assertEquals(1, rows.size());
        assertEquals("hsas", rows.get(0).getString("bizapp.number"));
        assertEquals(RECORD, rows.get(0).getString("bizobject.id"));
        assertEquals(31L, rows.get(0).getLong("triggercolla.id"));
        // Saved sub rows number seq from 1 in input order. The org is stored by its primary key,
        // and the exe param loses its RECORD + "_" prefix, giving effectdate.
        assertSubRows(rows.get(0), "count=5#1", "org=" + org.getPkValue() + "#2",
                "effectdate=" + SWCDateTimeUtils.format(effect) + "#3");

        // Convert builds the same without saving; an existing sub bill is reused.
        List<DynamicObject> converted = (List<DynamicObject>) accept(VerifyBillHandlerType.RULE_ENGINE_CONVERT, data).get("data");
        // Convert returns the built bills under "data" instead of saving them; the one element
        // carries the saved bill's primary key.
        assertEquals(1, converted.size());
        assertEquals(bill.getPkValue(), converted.get(0).getPkValue());
        // Unlike save, converted sub rows keep seq 0 and the full exe-param name with its RECORD
        // prefix.
        assertSubRows(converted.get(0).getDynamicObjectCollection("entryentity").get(0), "count=5#0", "org=" + org.getPkValue() + "#0",
                RECORD + "_effectdate=" + SWCDateTimeUtils.format(effect) + "#0");

        // A form listed in notSaveBillFromIds is left alone; a save without values reuses the bill and empties its entry.
        accept(VerifyBillHandlerType.SAVE, map("notSaveBillFromIds", "x, " + FORM, "summaryVerifyBill", new DynamicObject[]{summary}));
        // notSaveBillFromIds is a comma list whose items may carry spaces; because it names FORM,
        // the save skips it and the entry row is still there.
        assertEquals(1, single().getDynamicObjectCollection("entryentity").size());
        accept(VerifyBillHandlerType.SAVE, map("summaryVerifyBill", new DynamicObject[]{summary}));
        assertEquals(bill.getPkValue(), single().getPkValue());
        // Without billFieldValues the same primary key comes back, now with an empty entry, rather
        // than a second bill.
        assertTrue(single().getDynamicObjectCollection("entryentity").isEmpty());

        // Write-back sets the task fields for entries naming this app; clearing empties them again.
        accept(VerifyBillHandlerType.WRITE_BACK_TASK_ID, map("idMap", Collections.singletonMap(id(summary), Arrays.asList(
                map("collaAppSet", Collections.singleton("hcdm"), "collaTaskId", 90L, "collaTaskClass", "hpdi_taskcenter"),
                map("collaAppSet", Collections.singleton("hsas"), "collaTaskId", 91L, "collaTaskClass", "hpdi_taskcentern")))));
        // Only the list item whose collaAppSet contains hsas applies: id 91 goes to collatask and
        // to taskcentern, matching its class hpdi_taskcentern. The hcdm item with id 90 changes
        // nothing, so taskcenter stays 0.
        assertEquals(91L, single().getLong("collatask"));
        assertEquals(91L, single().getLong("taskcentern.id"));
        assertEquals(0L, single().getLong("taskcenter.id"));
        accept(VerifyBillHandlerType.BATCH_CLEAR_TASK_ID, map("summaryIds", Collections.singletonList(id(summary))));
        assertEquals(0L, single().getLong("collatask"));
        assertEquals(0L, single().getLong("taskcentern.id"));
        // With no summaryIds in the data, the clear handler reports success false.
        assertEquals(false, accept(VerifyBillHandlerType.BATCH_CLEAR_TASK_ID, new HashMap<>()).get("success"));

        // Status changes copy the summary bill's status; delete removes only sub bills still at audit status A.
        Object[][] steps = {{VerifyBillHandlerType.SUBMIT, "B"}, {VerifyBillHandlerType.AUDIT, "C"},
                {VerifyBillHandlerType.DISCARD, "B"}, {VerifyBillHandlerType.CHANGE_STATUS, "C"}};
        // Each step sets both summary statuses to the new value, runs the handler and expects the
        // sub bill's billstatus to match: B, C, B, C in turn.
        for (Object[] step : steps) {
            summary.set("billstatus", step[1]);
            summary.set("auditstatus", step[1]);
            accept((VerifyBillHandlerType) step[0], map("summaryBills", new DynamicObject[]{summary}));
            assertEquals(step[1], single().getString("billstatus"));
        }
        Map<String, Object> delete = map("summaryIds", Collections.singletonList(id(summary)));
        accept(VerifyBillHandlerType.DELETE, delete);
        // The status steps also copied auditstatus C, so this delete keeps the bill.
        assertEquals("C", single().getString("auditstatus"));
        summary.set("auditstatus", "A");
        // Unaudit copies audit status A back to the sub bill; the second delete then removes it,
        // leaving the form empty.
        accept(VerifyBillHandlerType.UNAUDIT, map("summaryBills", new DynamicObject[]{summary}));
        accept(VerifyBillHandlerType.DELETE, delete);
        assertEquals(0, BusinessDataServiceHelper.load(FORM, null, null).length);
        // The factory does not accept a null type.
        assertThrows(NullPointerException.class, () -> VerifyBillHandlerFactory.create(null));
    }

    @Test
    void queriesFanOutOverTheConfiguredForms() {
        // Two configs share group SUMMARY_VERIFY_BILL. The third is in group OTHER and names a
        // form with no stored bill, and it is expected to be absent from the results.
        save(obj("hpdi_verifybillconfig", "formid", FORM, "verifyapp", "hsas", "group", "SUMMARY_VERIFY_BILL"));
        save(obj("hpdi_verifybillconfig", "formid", "hcdm_subverifybill", "verifyapp", "hcdm", "group", "SUMMARY_VERIFY_BILL"));
        save(obj("hpdi_verifybillconfig", "formid", "hpdi_nosuchbill", "verifyapp", "x", "group", "OTHER"));
        // One sub bill per configured form, both linked to the summary through relbillid.
        save(obj(FORM, "relbillid", id(summary), "billno", "SUB-1"));
        save(obj("hcdm_subverifybill", "relbillid", id(summary), "billstatus", "B"));

        // The result is keyed by form id; each value holds the loaded bill under dataObject and
        // the config's app under verifyApp.
        Map<String, Map<String, Object>> byTask = service.getAllRelVerifyBillByTaskId(id(summary));
        assertEquals(2, byTask.size());
        assertEquals("SUB-1", ((DynamicObject) byTask.get(FORM).get("dataObject")).getString("billno"));
        assertEquals("hcdm", byTask.get("hcdm_subverifybill").get("verifyApp"));
        assertEquals("B", ((DynamicObject) byTask.get("hcdm_subverifybill").get("dataObject")).getString("billstatus"));

        // Returns the linked bills of both configured forms together as one list under data.
        List<DynamicObject> bills = (List<DynamicObject>) service.queryVerifyBillBySummaryId(id(summary)).get("data");
        assertEquals(2, bills.size());
        assertEquals(id(summary), bills.get(0).getLong("relbillid"));
        assertEquals(id(summary), bills.get(1).getLong("relbillid"));
        // A summary id with no bills still succeeds but leaves data null.
        Map<String, Object> none = service.queryVerifyBillBySummaryId(0L);
        assertEquals(true, none.get("success"));
        assertEquals(null, none.get("data"));
    }

    /**
     * Every handler call in these tests runs as app hsas against FORM.
     */
    private Map<String, Object> accept(VerifyBillHandlerType type, Map<String, Object> data) {
        return service.accept(VerifyBillHandlerFactory.create(type), "hsas", FORM, data);
    }

    /**
     * Renders each sub row as fieldnumber=fieldvalue#seq and compares the whole list, so both
     * order and count matter.
     */
    private static void assertSubRows(DynamicObject entryRow, String... expected) {
        DynamicObjectCollection subRows = entryRow.getDynamicObjectCollection("subentryentity");
        String[] actual = new String[subRows.size()];
        for (int i = 0; i < actual.length; i++) {
            DynamicObject sub = subRows.get(i);
            actual[i] = sub.getString("fieldnumber") + "=" + sub.getString("fieldvalue") + "#" + sub.getInt("seq");
        }
        assertEquals(Arrays.asList(expected), Arrays.asList(actual));
    }

    /**
     * Loads FORM with no filter and fails unless it holds exactly one bill.
     */
    private static DynamicObject single() {
        DynamicObject[] bills = BusinessDataServiceHelper.load(FORM, null, null);
        assertEquals(1, bills.length);
        return bills[0];
    }

    /**
     * Casts the primary key to Long, so an object whose key is not a Long throws
     * ClassCastException.
     */
    private static long id(DynamicObject object) {
        return (Long) object.getPkValue();
    }

    /**
     * Builds a map with two Long keys; if both keys are equal, the second value wins.
     */
    private static Map<Long, Map<String, Object>> map2(Long k1, Map<String, Object> v1, Long k2, Map<String, Object> v2) {
        Map<Long, Map<String, Object>> map = new HashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    /**
     * Reads alternate key and value arguments. An odd count throws ArrayIndexOutOfBoundsException,
     * and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Creates a new object of the entity with fields set from alternate name and value arguments;
     * it is not saved.
     */
    private static DynamicObject obj(String entity, Object... fieldValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return object;
    }

    /**
     * Saves and returns the same object, so calls can be nested around obj(...).
     */
    private static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }
}
