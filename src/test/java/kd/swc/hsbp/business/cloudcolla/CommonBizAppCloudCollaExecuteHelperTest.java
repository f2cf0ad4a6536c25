/*
 * Runs task-center collaboration through a payroll activity group and checks the saved records and
 * the write-back message. setUp stores an app, an org, a rule-engine setup, two triggers, an
 * activity, a field map and a group that ties them together. A run takes params() plus extra
 * inputs and returns results keyed by task-center entry id. Records reach the store only through
 * RecordPlugin: afterAssembleData builds the rows, execute saves them and afterCommit reports the
 * count. Each run also puts a message on the sync queue, which message() reads in order. The last
 * test calls the flow-out resolver directly, outside any run.
 */
package kd.swc.hsbp.business.cloudcolla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

class CommonBizAppCloudCollaExecuteHelperTest {

    /**
     * The record entity that every trigger and field map in these tests targets.
     */
    private static final String RECORD = "hsas_collarecord";

    /**
     * Queue receiving the write-back messages; setUp clears it so that each test reads only its
     * own.
     */
    private final Queue<Object> syncQueue = MQFactory.get().getQueue("swc", "hpdi_opsync_queue");

    private DynamicObject app;
    private DynamicObject org;
    private DynamicObject group;

    /** The caller's plug-in: saves the assembled records, refuses number "bad", reports the count after commit. */
    public static class RecordPlugin extends AbstractCloudCollaExecutePlugin {
        /**
         * Static because the trigger names the plug-in by class, so setUp cannot reach the
         * instance that runs; the test sets it before each run.
         */
        static DynamicObject template;
        /**
         * Set in afterAssembleData and read in afterCommit, so afterCommit needs afterAssembleData
         * to have run earlier on the same instance.
         */
        private CollaRuleExecuteContext context;

        @Override
        public List<String> afterAssembleData(Map<String, List<DynamicObject>> fieldMapResultData,
                Map<String, List<DynamicObject>> fieldRuleResultData, Map<String, List<DynamicObject>> saveDatas,
                Map<String, Object> commonDatas, Map<String, Object> ruleEngineResult, String objectName) {
            context = (CollaRuleExecuteContext) commonDatas.get("executeInfo");
            List<DynamicObject> rows = new ArrayList<>(fieldMapResultData.getOrDefault(objectName, Collections.emptyList()));
            for (DynamicObject row : fieldRuleResultData.getOrDefault(objectName, Collections.emptyList())) {
                // A field-rule row is resolved against the template, so a customised result of "1"
                // takes the template's value, TPL-1.
                rows.add(CloudCollaContextHelper.getInstance().parseAndSetCustomizeResultOnlyExistData(row, commonDatas, template));
            }
            // Field-map rows come first and field-rule rows after, which is why the first stored
            // record is the mapped one.
            saveDatas.put(objectName, rows);
            return Collections.emptyList();
        }

        @Override
        public List<String> execute(List<DynamicObject> datas, Map<String, Object> ruleEngineResult) {
            SaveServiceHelper.save(datas.toArray(new DynamicObject[0]));
            // Every row with number "bad" gives one error; errors come after the save, so the
            // helper has to undo it.
            return datas.stream().filter(d -> "bad".equals(d.getString("number"))).map(d -> "bad number")
                    .collect(Collectors.toList());
        }

        @Override
        public void afterCommit(List<DynamicObject> datas, Map<String, Object> ruleEngineResult) {
            // This count is what the run returns under "data".
            context.getExeResult().put("saved", datas.size());
        }
    }

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        syncQueue.clear();
        app = save(obj("hbp_devportal_bizapp", "number", "hsas", "name", "Payroll"));
        org = save(obj("bos_org", "number", "ORG1", "name", "Org one"));
        save(obj("bos_entityobject", "id", RECORD, "number", RECORD));
        RecordPlugin.template = obj(RECORD, "number", "TPL-1");

        // Rule engine: the group's policy always matches; "count" is 12.7 for grade > 3 (else 1), "org" defaults
        // to org, "number" is a customised result (1: take the existing record's value).
        DynamicObject grpPolicy = save(obj("brm_policy", "number", "P0"));
        DynamicObject grpRule = save(obj("brm_ruledesign", "number", "R0", "policy", grpPolicy));
        DynamicObject countPolicy = policy("P1", "count", "1");
        DynamicObject countRule = obj("brm_ruledesign", "number", "R1", "policy", countPolicy, "param", "person_grade",
                "operator", ">", "value", "3");
        // Grade 5 is above 3, so count gets 12.7, which reads back as 12 from the integer field.
        row(countRule, "resultentry", "field", "count", "value", "12.7");
        save(countRule);

        DynamicObject trigger = obj("hsbs_triggercolla", "number", "T1", "ismustfieldmapping", "0", "entityobject", RECORD);
        for (String key : new String[]{"count", "org", "number"}) {
            row(trigger, "paramentryentity", "fieldkey", key);
        }
        // Only trigger T1 names a plug-in; T2 is linked to the activity next to it.
        row(trigger, "pluginentryentity", "pluginpath", RecordPlugin.class.getName(), "pluginapp", app);
        save(trigger);
        DynamicObject mapTrigger = save(obj("hsbs_triggercolla", "number", "T2", "ismustfieldmapping", "1",
                "entityobject", RECORD));
        DynamicObject act = obj("hsbs_payrollact", "number", "A1", "name", "Sync records");
        row(act, "entryentity", "triggercolla", trigger);
        row(act, "entryentity", "triggercolla", mapTrigger);
        save(act);

        DynamicObject fieldMap = obj("hsbs_fieldmap", "number", "FM1", "name", "Record map", "status", "C", "enable", "1");
        DynamicObject mapRow = row(fieldMap, "entryentity", "entityobject", RECORD, "apideploy",
                save(obj("hsbs_apideploy", "number", "api1", "type", "2")));
        // The API field empno fills the record's number and orgid fills its org.
        row(mapRow, "fieldmapdetail", "targetobjectfield", "number", "subscibeapifield", "empno");
        row(mapRow, "fieldmapdetail", "targetobjectfield", "org", "subscibeapifield", "orgid");
        save(fieldMap);

        group = obj("hsas_payrollactgrp", "number", "G1", "status", "C", "enable", "1", "policy", grpPolicy,
                "scene", save(obj("brm_scene", "number", "SC01", "bizappid", app)));
        DynamicObject grpRow = row(group, "entryentity", "payrollact", act, "ruledesign", grpRule);
        // One field rule each for count, org (default from P2 is the org's id) and number
        // (customised result "1").
        Object[][] fieldRules = {{"count", countPolicy}, {"org", policy("P2", "org", org.getPkValue().toString())},
                {"number", policy("P3", "result_customize", "1")}};
        for (Object[] fieldRule : fieldRules) {
            row(grpRow, "fieldrulesubentryentity", "frfieldrule", save(obj("hsbs_fieldrule", "policy", fieldRule[1])),
                    "frpayrollact", act, "frtriggercolla", trigger, "frfieldkey", fieldRule[0]);
        }
        DynamicObject mapSub = row(grpRow, "subentryentity", "fieldmap", fieldMap);
        // Links the field map to the record entity inside the group.
        mapSub.getDynamicObjectCollection("actgfieldmapobj").addNew().set("fbasedataid", RECORD);
        save(group);
    }

    @Test
    void ruleEnginePathAssemblesByFieldRulesAndFieldMapAndSavesThroughThePlugin() {
        Map<String, Object> params = params(false);
        // The grade read by the count rule, keyed by person.grade.
        params.put("convertedApiResult", Collections.singletonMap("person",
                Collections.singletonList(Collections.singletonMap("person.grade", 5))));
        // One API row, which the field map turns into the record numbered E001.
        params.put("apiResult", Collections.singletonMap("api1",
                Collections.singletonList(map("empno", "E001", "orgid", org.getPkValue()))));
        params.put("key", "run-1");

        // Results are keyed by task-center entry id, 901 from params().
        Map<String, Object> result = CommonBizAppCloudCollaExecuteHelper.getInstance().executeCloudCollaTask(params).get(901L);

        assertEquals(true, result.get("success"));
        assertEquals(Collections.singletonMap("saved", 2), result.get("data"));
        List<DynamicObject> records = stored(RECORD);
        assertEquals(2, records.size());
        DynamicObject mapped = records.get(0);
        assertEquals("E001", mapped.getString("number"));
        assertEquals("Org one", mapped.getString("org.name"));
        DynamicObject ruled = records.get(1);
        assertEquals(12, ruled.getInt("count"));
        assertEquals("Org one", ruled.getString("org.name"));
        // The number came from the template, not from the API row.
        assertEquals("TPL-1", ruled.getString("number"));
        Map<String, Object> sync = message();
        assertEquals("D", sync.get("entryentity.taskexecutestatusent"));
        // The write-back carries the task-center id 900 from params().
        assertEquals(900L, sync.get("id"));
    }

    @Test
    void verifyBillPathSavesTheBillDataAndAPluginErrorRollsBack() {
        Map<String, Object> params = params(true);
        // With manual verification the given bill rows are saved as they are.
        params.put("verifyBillData", Collections.singletonMap(RECORD, Collections.singletonList(obj(RECORD, "number", "V-1"))));
        Map<String, Object> result = CommonBizAppCloudCollaExecuteHelper.getInstance().executeCloudCollaTask(params).get(901L);
        assertEquals(true, result.get("success"));
        assertEquals("V-1", stored(RECORD).get(0).getString("number"));

        // Drops the first run's message so that message() below reads the second one.
        syncQueue.clear();
        params = params(true);
        params.put("verifyBillData", Collections.singletonMap(RECORD, Collections.singletonList(obj(RECORD, "number", "bad"))));
        result = CommonBizAppCloudCollaExecuteHelper.getInstance().executeCloudCollaTask(params).get(901L);
        assertEquals(false, result.get("success"));
        // The plug-in's error is prefixed with the activity name in brackets.
        assertEquals("[Sync records]bad number", result.get("msg"));
        // The "bad" row was rolled back, so only V-1 remains.
        assertEquals(1, stored(RECORD).size());
        Map<String, Object> sync = message();
        assertEquals("E", sync.get("entryentity.taskexecutestatusent"));
        assertEquals("[Sync records]bad number", sync.get("entryentity.executefailmsgent"));
    }

    @Test
    void missingGroupStopsTheRunAndEngineErrorsAreReported() {
        Map<String, Object> params = params(false);
        List<Map<String, Object>> entries = new ArrayList<>();
        entries.add(map("centerEntId", 1L, "payRollActGrpId", 404L, "payRollActGrpClass", "hsas_payrollactgrp",
                "stopAfterFail", true));
        entries.add(map("centerEntId", 2L, "payRollActGrpId", group.getPkValue(), "payRollActGrpClass", "hsas_payrollactgrp"));
        params.put("taskCenterEntryData", entries);
        Map<Long, Map<String, Object>> results = CommonBizAppCloudCollaExecuteHelper.getInstance().executeCloudCollaTask(params);
        // Entry 2 never ran, so only entry 1 has a result.
        assertEquals(Collections.singleton(1L), results.keySet());
        assertEquals("协作规则不存在，请检查薪资核算的协作规则数据。", results.get(1L).get("msg"));
        assertEquals("E", message().get("entryentity.taskexecutestatusent"));

        // A field rule whose policy the engine does not hold: the engine's error, with no action prefix.
        DynamicObject grpRow = group.getDynamicObjectCollection("entryentity").get(0);
        // Policy 999 is not stored, so the engine fails while evaluating this field rule.
        row(grpRow, "fieldrulesubentryentity", "frfieldrule", save(obj("hsbs_fieldrule", "policy", 999L)), "frfieldkey", "type");
        save(group);
        Map<String, Object> rule = params(false);
        rule.put("payRollActGrpId", group.getPkValue());
        rule.put("payRollActGrpClass", "hsas_payrollactgrp");
        Map<String, Object> wrapped = CommonBizAppCloudCollaExecuteHelper.getInstance()
                .executeCollaRule(map("collaRules", Collections.singletonList(rule)));
        // The outer map reports success; the failure is inside the group's own result.
        assertEquals(true, wrapped.get("success"));
        Map<String, Object> ruleResult = ((Map<Long, Map<String, Object>>) wrapped.get("data")).get(group.getPkValue());
        assertEquals(false, ruleResult.get("success"));
        assertEquals("Policy 999 does not exist.", ruleResult.get("msg"));
        // The whole group failed, so not even the mapped row was saved.
        assertTrue(stored(RECORD).isEmpty());
        // With no collaRules entry the call gives null.
        assertNull(CommonBizAppCloudCollaExecuteHelper.getInstance().executeCollaRule(new HashMap<>()));
        assertEquals("Policy 999 does not exist.", message().get("entryentity.executefailmsgent"));
    }

    @Test
    void flowOutValuesComeOnlyFromRecordsOfTheAllowedTypes() {
        DynamicObject enabled = save(obj(RECORD, "number", "ENABLED-1"));
        DynamicObject changed = save(obj(RECORD, "number", "CHANGED-1"));
        // For activity 7, number has the customised result "2", which takes the value from
        // flowed-out records.
        Map<String, Object> context = map("collaActContext", Collections.singletonList(map("payRollActId", 7L,
                "ruleEngineCustomizedResult", map(RECORD, map("number", "2")))));
        Map<String, Object> commonParams = map("executeInfoMap", context, "currentPayRollActId", 7L);

        // Only an ENABLE record flowed out: none of NEW, CHANGE, DO_NOTHING, so no value is taken.
        context.put("batchTaskCenterData", flowOut("[{\"type\":\"ENABLE\",\"dataId\":\"" + enabled.getPkValue() + "\"}]"));
        DynamicObject current = obj(RECORD, "number", "CURRENT");
        CloudCollaContextHelper.getInstance().parseAndSetCustomizeResultOnlyFlowOutData(current, commonParams);
        assertEquals("CURRENT", current.getString("number"));

        // DISABLE is not an allowed type either; the CHANGE record supplies the value.
        context.put("batchTaskCenterData", flowOut("[{\"type\":\"DISABLE\",\"dataId\":\"" + enabled.getPkValue()
                + "\"},{\"type\":\"CHANGE\",\"dataId\":\"" + changed.getPkValue() + "\"}]"));
        CloudCollaContextHelper.getInstance().parseAndSetCustomizeResultOnlyFlowOutData(current, commonParams);
        assertEquals("CHANGED-1", current.getString("number"));
    }

    /**
     * Wraps the JSON list under the record entity and nests it the way batch task-center data is
     * read: key "2", then entryEntity, then result.
     */
    private static Map<String, Object> flowOut(String entries) {
        String result = "{\"" + RECORD + "\":" + entries + "}";
        return map("2", Collections.singletonList(map("entryEntity", Collections.singletonList(map("result", result)))));
    }

    /**
     * A single entry, 901, for the stored group, with stopAfterFail off.
     */
    private Map<String, Object> params(boolean manualVerify) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskCenterId", 900L);
        params.put("taskCenterClass", "hpdi_taskcenter");
        params.put("taskExecManner", "1");
        params.put("orgId", org.getPkValue());
        params.put("orgNumber", "ORG1");
        params.put("executeAppSet", Collections.singleton(app.getPkValue().toString()));
        params.put("taskCenterEntryData", Collections.singletonList(map("centerEntId", 901L, "payRollActGrpId",
                group.getPkValue(), "payRollActGrpVid", group.getPkValue(), "payRollActGrpClass", "hsas_payrollactgrp",
                "isManualVerify", manualVerify, "stopAfterFail", false)));
        return params;
    }

    /**
     * Takes the next queued message, which must carry the write-back tag; an empty queue ends the
     * test with an exception.
     */
    private Map<String, Object> message() {
        Map<String, Object> message = (Map<String, Object>) syncQueue.poll();
        assertEquals("writebacktaskcenter", message.get("tag"));
        return (Map<String, Object>) message.get("data");
    }

    private static DynamicObject policy(String number, String field, String value) {
        DynamicObject policy = obj("brm_policy", "number", number);
        row(policy, "defaultentry", "field", field, "value", value);
        return save(policy);
    }

    /**
     * Loads all records ordered by id, so index 0 is the one saved first.
     */
    private static List<DynamicObject> stored(String entity) {
        return Arrays.asList(BusinessDataServiceHelper.load(entity, null, null, "id"));
    }

    /**
     * Builds a map from alternating keys and values; keys must be strings.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static DynamicObject obj(String entity, Object... fieldValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        fieldValues(object, fieldValues);
        return object;
    }

    /**
     * Adds a row to the named entry of its owner and fills it; nested entries use the same call on
     * that row.
     */
    private static DynamicObject row(DynamicObject owner, String entry, Object... fieldValues) {
        DynamicObject row = owner.getDynamicObjectCollection(entry).addNew();
        fieldValues(row, fieldValues);
        return row;
    }

    private static void fieldValues(DynamicObject object, Object[] fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    private static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }
}
