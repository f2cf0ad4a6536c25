/*
 * Checks AddPersonByRuleHelper.filterPersonWithRule, which keeps the salary file versions whose
 * person, file and position data satisfy a scene group's calculation-list rule. Each test saves a
 * rule version with JSON content and file versions tied to a named person and to a position in an
 * admin org. It then filters their version ids for March 2024. The admin orgs form a small tree:
 * subOrg lies under org, and otherOrg stands apart.
 */
package kd.swc.hsbp.business.addperson.rulefilte;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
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
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hsas.business.extpoint.calperson.IAddCalPersonExtService;
import kd.sdk.swc.hsas.common.events.calperson.AfterQueryDataForRuleEvent;
import kd.swc.hsbp.common.vo.CalPayRollTaskVO;
import kd.swc.hsbp.common.vo.SceneGroupVO;

/** Files kept by the calculation-list rule of a scene group. */
class AddPersonByRuleHelperTest {

    /**
     * START and END bound March 2024, both on the task and as the range passed to the helper.
     */
    private static final Date START = Date.valueOf("2024-03-01");
    private static final Date END = Date.valueOf("2024-03-31");

    private long org;
    private long subOrg;
    private long otherOrg;

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // subOrg's parentorg makes it a child of org, which the "isOrIsSub" condition follows;
        // otherOrg has no parent.
        org = save("haos_adminorghr", "number", "O").getLong("id");
        subOrg = save("haos_adminorghr", "number", "OS", "parentorg", org).getLong("id");
        otherOrg = save("haos_adminorghr", "number", "X").getLong("id");
    }

    private static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /** "(name starts with Li or file valid from 1 Feb on) and admin org is org or below it", as rule 900. */
    private void rule() {
        // Condition C's value is org's id as text, so the content has to be built after reset has
        // saved the orgs.
        String content = "{\"conditionList\":["
                + "{\"name\":\"A\",\"param\":\"hsas_personhr.name\",\"paramType\":\"string\",\"operators\":\"startsWith\",\"value\":\"Li\"},"
                + "{\"name\":\"B\",\"param\":\"hsas_salaryfile.bsed\",\"paramType\":\"date\",\"operators\":\"greatOrEqual\",\"value\":\"2024-02-01\"},"
                + "{\"name\":\"C\",\"param\":\"hsas_empposorgrelhr.adminorg\",\"paramType\":\"dynamicobject\",\"operators\":\"isOrIsSub\",\"value\":\"" + org + "\"}],"
                + "\"conditionExpressList\":[{\"leftBracket\":\"(\",\"name\":\"A\",\"logical\":\"or\"},"
                + "{\"name\":\"B\",\"rightBracket\":\")\",\"logical\":\"and\"},{\"name\":\"C\"}]}";
        // Rule boid 900 gets one version valid from 1 January, so that version is in force for the
        // March period.
        save("hsas_callistrule", "boid", 900L, "datastatus", "1", "bsed", Date.valueOf("2024-01-01"), "rulecontent", content);
    }

    /** A file version of a person with the name, valid from bsed, whose position is in the admin org. */
    private static long file(long n, String name, String bsed, long adminOrg) {
        // n offsets the ids: the person's boid is 500+n, the position's is 700+n and the file's is
        // 100+n, so each call needs its own n. The method returns the id of the file's version
        // row.
        save("hsas_personhr", "boid", 500 + n, "iscurrentversion", true, "name", name);
        save("hsas_empposorgrelhr", "boid", 700 + n, "datastatus", "1", "bsed", Date.valueOf("2024-01-01"),
                "adminorg", adminOrg);
        return save("hsas_salaryfile", "boid", 100 + n, "person", 500 + n, "empposinfo", 700 + n,
                "bsed", Date.valueOf(bsed)).getLong("id");
    }

    /**
     * Only the period dates are set on the task and only the rule id on the group; START and END
     * are passed again as the range to check.
     */
    private static List<Long> filter(List<Long> vids, long ruleId) {
        CalPayRollTaskVO task = new CalPayRollTaskVO();
        task.setStartdate(START);
        task.setEnddate(END);
        SceneGroupVO group = new SceneGroupVO();
        group.setCalListRuleId(ruleId);
        return AddPersonByRuleHelper.filterPersonWithRule(vids, task, START, END, group);
    }

    @Test
    void keepsTheFilesWhosePersonDataMatchesTheRule() {
        rule();
        // Trace: nameInSubOrg matches A and C. laterInOrg fails A, but B holds (5 March is on or
        // after 1 February) and org itself satisfies C. nameInOtherOrg matches A, but otherOrg
        // fails C. neither fails A, and it fails B because 1 January is before 1 February.
        long nameInSubOrg = file(1, "Li Lei", "2024-01-01", subOrg);
        long laterInOrg = file(2, "Han Mei", "2024-03-05", org);
        long nameInOtherOrg = file(3, "Li Ping", "2024-03-05", otherOrg);
        long neither = file(4, "Wang Fang", "2024-01-01", subOrg);
        List<Long> vids = Arrays.asList(nameInSubOrg, laterInOrg, nameInOtherOrg, neither);
        assertEquals(new HashSet<>(Arrays.asList(nameInSubOrg, laterInOrg)), new HashSet<>(filter(vids, 900L)));

        // A registered extension sees the collected data before the conditions are judged.
        HRPlugInProxyFactory.register("kd.sdk.swc.hsas.business.extpoint.calperson.IAddCalPersonExtService#afterQueryDataForRule",
                new IAddCalPersonExtService() {
                    @Override
                    public void afterQueryDataForRule(AfterQueryDataForRuleEvent event) {
                        // Each info map holds one file's data, keyed like the rule's params, for
                        // example "hsas_personhr.name".
                        for (Map<String, Object> info : event.getInfos()) {
                            info.put("hsas_personhr.name", "Li " + info.get("hsas_personhr.name"));
                        }
                    }
                });
        // Every name now starts with "Li ", so neither passes A and is kept; nameInOtherOrg still
        // fails C.
        assertEquals(new HashSet<>(Arrays.asList(nameInSubOrg, laterInOrg, neither)), new HashSet<>(filter(vids, 900L)));
    }

    @Test
    void aRuleWithoutAVersionInThePeriodIsRefused() {
        rule();
        long vid = file(1, "Li Lei", "2024-01-01", subOrg);
        // Rule 901 was never saved, so it has no version in the period, and the helper refuses
        // with the exact message asserted below.
        KDBizException error = assertThrows(KDBizException.class, () -> filter(Arrays.asList(vid), 901L));
        assertEquals("该薪资核算场景上的核算名单规则无可用版本，请重新选择薪资核算场景或联系管理员进行修改。", error.getMessage());
        // With a valid rule but no versions to filter, the result is empty rather than null.
        assertTrue(filter(Arrays.<Long>asList(), 900L).isEmpty());
    }

    @Test
    void aBatchThatFailsStopsTheFilterInsteadOfBeingLeftOut() {
        // The date value does not read as year-month-day, so judging the batch fails.
        String content = "{\"conditionList\":[{\"name\":\"B\",\"param\":\"hsas_salaryfile.bsed\",\"paramType\":\"date\","
                + "\"operators\":\"greatOrEqual\",\"value\":\"2024/02/01\"}],\"conditionExpressList\":[{\"name\":\"B\"}]}";
        save("hsas_callistrule", "boid", 902L, "datastatus", "1", "bsed", Date.valueOf("2024-01-01"), "rulecontent", content);
        long vid = file(1, "Li Lei", "2024-03-05", subOrg);
        // The failed judgement must reach the caller as KDBizException rather than drop the file
        // from the result.
        assertThrows(KDBizException.class, () -> filter(Arrays.asList(vid), 902L));
    }
}
