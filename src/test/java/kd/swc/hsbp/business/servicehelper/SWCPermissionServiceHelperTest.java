/*
 * Checks SWCPermissionServiceHelper against rows saved in the in-memory EntityStore: org grants in
 * perm_userperm, dimension grants in hrcs_dimgrant, data rules in hrcs_datarule, super users, org
 * view structures, and base data owned by create orgs. Each test starts from a cleared store and a
 * RequestContext for user 10 in org 100. current() swaps that context, and helper overloads that
 * take no user id act for the context user. grant, dim and rule each write one row of fixed shape
 * through save, so each test lists the rights granted and then the answers expected from them.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SWCPermissionServiceHelperTest {

    private static final String APP = "2001";
    private static final String FILE = "hsas_salaryfile";
    /**
     * Permission item ids: grant and rule take the item as an argument, while dim always grants on
     * VIEW.
     */
    private static final String VIEW = "47150e89000000ac";
    private static final String MODIFY = "4715a0df000000ac";

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // User 10 in org 100 is the acting user for calls such as hasPerm(APP, FILE, VIEW) that
        // pass no user id.
        current(10L, 100L);
    }

    @AfterEach
    void resetContext() {
        // Clearing the thread's context keeps a user set by one test out of the next.
        RequestContext.set(null);
    }

    private static void current(long userId, long orgId) {
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(userId);
        ctx.setOrgId(orgId);
        RequestContext.set(ctx);
    }

    /**
     * fieldValues alternates field name and value, so an odd count throws at fieldValues[i + 1].
     * The saved row is returned so callers can read its generated id.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    /** Grants the item of the entity in the app on the org (null: on all orgs). */
    private static void grant(long userId, String app, String entity, String item, Long orgId) {
        // A null org sets allorg true and leaves org null; a given org sets allorg false.
        save("perm_userperm", "user", userId, "app", app, "entity", entity, "permitem", item, "allorg", orgId == null,
                "org", orgId);
    }

    /** Grants a value of a dimension of the salary file (null: all values). */
    private static void dim(long userId, String dimension, Long value) {
        // A null value sets allvalue true, the grant for which the dimension getters below return
        // null rather than a set.
        save("hrcs_dimgrant", "user", userId, "app", APP, "entity", FILE, "permitem", VIEW, "dimension", dimension,
                "allvalue", value == null, "dimvalue", value);
    }

    /**
     * A null propKey makes a rule on the entity's own rows; a field key instead ties the rule to
     * that field's F7, which getDataRuleForBdProp reads.
     */
    private static void rule(long userId, String item, String propKey, String field, String compare, String value) {
        save("hrcs_datarule", "user", userId, "app", APP, "entity", FILE, "permitem", item, "propkey", propKey,
                "field", field, "compare", compare, "value", value);
    }

    /** Numbers of the salary files that the filters let through. */
    private static Set<String> files(List<QFilter> filters) {
        Set<String> numbers = new HashSet<>();
        QueryServiceHelper.query(FILE, "number", filters.toArray(new QFilter[0])).forEach(r -> numbers.add(r.getString("number")));
        return numbers;
    }

    /**
     * With no arguments it gives an empty set, used where an empty result is expected.
     */
    private static Set<Long> longs(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void grantsGiveThePermittedOrgsOfTheView() {
        // The view schema numbered "11" holds orgs 100 and 300, and getCurUserHasPermOrg below is
        // asked about that view.
        DynamicObject view = save("bos_org_viewschema", "number", "11");
        save("bos_org_structure", "view", view.getPkValue(), "org", 100L);
        save("bos_org_structure", "view", view.getPkValue(), "org", 300L);
        grant(10L, APP, FILE, VIEW, 100L);
        grant(10L, APP, FILE, VIEW, 200L);
        grant(20L, APP, FILE, VIEW, null);
        save("perm_superuser", "user", 99L);

        // Only user 99 is a super user, and the context user is 10.
        assertFalse(SWCPermissionServiceHelper.isSuperUser());
        assertTrue(SWCPermissionServiceHelper.hasPermission(10L, 100L, APP, FILE, VIEW));
        // Org 200 is granted but not in the view; user 11 has no grant; user 20 holds all orgs.
        assertFalse(SWCPermissionServiceHelper.hasPermission(10L, 200L, APP, FILE, VIEW));
        assertFalse(SWCPermissionServiceHelper.hasPermission(11L, 100L, APP, FILE, VIEW));
        assertTrue(SWCPermissionServiceHelper.hasPermission(20L, 999L, APP, FILE, VIEW));
        // User 10 holds grants on orgs 100 and 200, yet only 100 is returned, the same org that
        // hasPermission accepted.
        assertEquals(Collections.singletonList(100L), SWCPermissionServiceHelper.getPermOrgs(APP, FILE).getHasPermOrgs());
        // Unlike getPermOrgs, this returns every granted org, 100 and 200. The result is compared
        // as a set, so order does not matter.
        assertEquals(longs(100L, 200L), new HashSet<>(SWCPermissionServiceHelper.getUserHasPermOrgs(10L)));
        // The all-org grant of user 20 comes back as null, not as a list of orgs.
        assertNull(SWCPermissionServiceHelper.getUserHasPermOrgs(20L));
        // The context org 100 is granted to user 10 and lies in view 11, so it is returned.
        assertEquals(100L, SWCPermissionServiceHelper.getCurUserHasPermOrg("11", APP, FILE, VIEW));
        assertEquals(new QFilter("org", "in", Collections.singletonList(100L)).toString(),
                SWCPermissionServiceHelper.getOrgFilterByOrgPerm(APP, FILE, VIEW, "hsas_calpayrolltask").toString());
        current(10L, 200L);
        // Org 200 is granted but is not in view 11, so 0 comes back.
        assertEquals(0L, SWCPermissionServiceHelper.getCurUserHasPermOrg("11", APP, FILE, VIEW));
        current(20L, 300L);
        // User 20 holds all orgs and 300 lies in view 11, so 300 is returned.
        assertEquals(300L, SWCPermissionServiceHelper.getCurUserHasPermOrg("11", APP, FILE, VIEW));
        // A user holding all orgs gets no org filter at all.
        assertNull(SWCPermissionServiceHelper.getOrgFilterByOrgPerm(APP, FILE, VIEW, "hsas_calpayrolltask"));
        current(20L, 400L);
        // Even with all orgs granted, org 400 lies outside view 11 and gives 0.
        assertEquals(0L, SWCPermissionServiceHelper.getCurUserHasPermOrg("11", APP, FILE, VIEW));
        current(99L, 100L);
        assertTrue(SWCPermissionServiceHelper.isSuperUser());
    }

    @Test
    void permItemsAreFoundByIdNumberOrPage() {
        grant(10L, APP, FILE, VIEW, 100L);
        // Maps the VIEW item id to the number "view", which is the key hasPermByPermItemNum
        // resolves.
        save("perm_permitem", "id", VIEW, "number", "view");
        // With no user id given, the context user 10 is checked.
        assertTrue(SWCPermissionServiceHelper.hasPerm(APP, FILE, VIEW));
        assertTrue(SWCPermissionServiceHelper.hasViewPermission(APP, FILE));
        assertTrue(SWCPermissionServiceHelper.hasPermByPermItemNum(10L, APP, FILE, "view"));
        assertFalse(SWCPermissionServiceHelper.hasPerm(10L, APP, FILE, MODIFY));
        // An item number with no perm_permitem row throws, and the message names that number.
        assertEquals("audit权限项不存在。", assertThrows(KDBizException.class,
                () -> SWCPermissionServiceHelper.hasPermByPermItemNum(10L, APP, FILE, "audit")).getMessage());

        // The app of a page is its form's own, else its dev-portal unit's.
        save("bos_formmeta", "number", FILE, "bizappid", APP);
        // The page's app is taken from the bizappid of its bos_formmeta row, here APP, so the VIEW
        // grant on APP applies.
        assertTrue(SWCPermissionServiceHelper.hasPermByPermItemNum(10L, FILE, "view"));
        DynamicObject app = save("hbp_devportal_bizapp", "number", "hsas");
        // An empty bizappid sends the lookup to bos_devportal_unitrelform, which links this form
        // to the hsas bizapp; the next grant uses that bizapp's id.
        DynamicObject form = save("bos_formmeta", "number", "hsas_calrule", "bizappid", "");
        save("bos_devportal_unitrelform", "form", form.getString("id"), "bizapp", app.getPkValue());
        grant(10L, app.getString("id"), "hsas_calrule", VIEW, 100L);
        assertTrue(SWCPermissionServiceHelper.hasPerm(10L, "hsas_calrule", VIEW));
        assertFalse(SWCPermissionServiceHelper.hasPerm(10L, "hsas_calrule", MODIFY));
        // A page with no bos_formmeta row throws, and the message names the page.
        assertEquals("hsas_nopage页面不存在。", assertThrows(KDBizException.class,
                () -> SWCPermissionServiceHelper.hasPerm(10L, "hsas_nopage", VIEW)).getMessage());
    }

    @Test
    void dimensionGrantsGiveAllNoneOrTheGrantedValues() {
        // With no grant the result is an empty set, not null.
        assertEquals(longs(), SWCPermissionServiceHelper.getEmpgrpSetByPermItem(APP, FILE));
        dim(10L, "empgroup", 11L);
        dim(10L, "empgroup", 12L);
        dim(10L, "taxunit", null);
        assertEquals(longs(11L, 12L), SWCPermissionServiceHelper.getEmpgrpSetByPermItem(APP, FILE));
        // The all-values taxunit grant returns null, while country, never granted, returns an
        // empty set.
        assertNull(SWCPermissionServiceHelper.getTaxUnitSetByPermItem(APP, FILE, VIEW));
        assertEquals(longs(), SWCPermissionServiceHelper.getCountrySetByPermItem(APP, FILE, VIEW));

        save("hbss_empgroupapp", "appnumber", "hsas", "empgroup", 11L);
        save("hbss_empgroupapp", "appnumber", "hsas", "empgroup", 13L);
        // The granted groups 11 and 12 are intersected with the groups listed for app hsas, 11 and
        // 13, leaving 11.
        assertEquals(longs(11L), SWCPermissionServiceHelper.getEmpgrpSetByPermItemAndApp("hsas", APP, FILE));
        // App hcdm has no hbss_empgroupapp rows and gets null.
        assertNull(SWCPermissionServiceHelper.getEmpgrpSetByPermItemAndApp("hcdm", APP, FILE));

        // Admin orgs 301 and 303 belong to companies 300 and 309; admin org 302 has no company.
        save("haos_adminorghr", "id", 301L, "company", 300L);
        save("haos_adminorghr", "id", 302L);
        save("haos_adminorghr", "id", 303L, "company", 309L);
        dim(10L, "adminorg", 301L);
        dim(10L, "adminorg", 302L);
        assertEquals(longs(301L, 302L), SWCPermissionServiceHelper.getAdminOrgSetByPermItem(APP, FILE, VIEW, "adminorg"));
        // Of the granted admin orgs 301 and 302, only 301 has a company, so the set is {300}.
        assertEquals(longs(300L), SWCPermissionServiceHelper.getAllCompanyByDpt(APP, FILE, VIEW, "adminorg"));
        // User 20 becomes the context user and then gets the all-values adminorg grant.
        current(20L, 100L);
        dim(20L, "adminorg", null);
        assertTrue(SWCPermissionServiceHelper.getAuthorizedAdminOrgs(APP, FILE, VIEW, "adminorg").isHasAllOrgPerm());
        // Holding all admin orgs yields null here, while getAuthorizedAdminOrgs reports the same
        // grant through isHasAllOrgPerm.
        assertNull(SWCPermissionServiceHelper.getAdminOrgSetByPermItem(APP, FILE, VIEW, "adminorg"));
        // All admin orgs give the companies of all of them.
        assertEquals(longs(300L, 309L), SWCPermissionServiceHelper.getAllCompanyByDpt(APP, FILE, VIEW, "adminorg"));
    }

    @Test
    void dataRulesNarrowTheRowsOfPermittedUsers() {
        // Three salary files in payroll groups 5, 6 and 7 for the rules below to pick from.
        save(FILE, "number", "f5", "payrollgroup", 5L);
        save(FILE, "number", "f6", "payrollgroup", 6L);
        save(FILE, "number", "f7", "payrollgroup", 7L);
        save("perm_superuser", "user", 99L);
        Set<String> all = new HashSet<>(Arrays.asList("f5", "f6", "f7"));
        // The super user sees all three files without any grant.
        assertEquals(all, files(SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(99L, APP, FILE, VIEW)));
        // User 10 without a grant gets null rather than a filter list.
        assertNull(SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(10L, APP, FILE, VIEW));
        grant(10L, APP, FILE, VIEW, 100L);
        // A grant with no data rules lets every row through.
        assertEquals(all, files(SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(APP, FILE, VIEW)));
        // Each rule adds rows; a rule of another item or of a field's F7 does not touch the entity's rows.
        rule(10L, VIEW, null, "payrollgroup", "in", "5, 9");
        rule(10L, VIEW, null, "number", "=", "f7");
        rule(10L, MODIFY, null, "number", "=", "f6");
        rule(10L, "47156aff000000ac", "payrollgroup", "id", "in", "5");
        // f5 passes by payroll group 5 (9 matches no file) and f7 passes by number. f6 matches
        // only the MODIFY rule, and the F7 rule on payrollgroup adds nothing.
        assertEquals(new HashSet<>(Arrays.asList("f5", "f7")),
                files(SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(10L, APP, FILE, VIEW)));
        QFilter f7Rule = SWCPermissionServiceHelper.getDataRuleForBdProp(APP, FILE, "payrollgroup");
        // The F7 rule comes back as a filter on id, with its value kept as the string "5".
        assertEquals(new QFilter("id", "in", Collections.singletonList("5")).toString(), f7Rule.toString());
        // No rule carries empgroup as its key, so the result is null.
        assertNull(SWCPermissionServiceHelper.getDataRuleForBdProp(APP, FILE, "empgroup"));
        grant(10L, APP, "hsas_secretkey", MODIFY, 100L);
        // After the MODIFY grant on hsas_secretkey, the save operation yields one filter. On FILE,
        // where only VIEW is granted, save yields null.
        assertEquals(1, SWCPermissionServiceHelper.getAuthorizedDataRuleQFilterByOpKey(APP, "hsas_secretkey", "save").size());
        assertNull(SWCPermissionServiceHelper.getAuthorizedDataRuleQFilterByOpKey(APP, FILE, "save"));
    }

    @Test
    void baseDataIsUsableByItsOrgAndPublicDataByAll() {
        // Rule r1 is created by org 100, r2 by org 200, and r3 has no create org.
        long own = save("hsas_calrule", "number", "r1", "createorg", 100L).getLong("id");
        long other = save("hsas_calrule", "number", "r2", "createorg", 200L).getLong("id");
        long common = save("hsas_calrule", "number", "r3").getLong("id");
        // Org 100 may use its own r1 and the org-less r3, but not org 200's r2.
        assertEquals(longs(own, common), SWCPermissionServiceHelper.queryBaseDataUseOrgSet("hsas_calrule", 100L, null));
        // A candidate set narrows the answer: of r2 and r3, only r3 is usable by org 100. An empty
        // candidate set gives an empty answer.
        assertEquals(longs(common), SWCPermissionServiceHelper.queryBaseDataUseOrgSet("hsas_calrule", 100L, longs(other, common)));
        assertEquals(longs(), SWCPermissionServiceHelper.queryBaseDataUseOrgSet("hsas_calrule", 100L, longs()));
        Map<Long, Set<Long>> byOrg = new HashMap<>();
        byOrg.put(100L, longs(own, other));
        byOrg.put(200L, longs(own));
        // Each org's candidates are cut down to what that org may use: org 100 keeps r1 out of r1
        // and r2, and org 200 keeps nothing out of r1.
        Map<Long, Set<Long>> usable = SWCPermissionServiceHelper.queryBaseDataByOrgMap("hsas_calrule", byOrg);
        assertEquals(longs(own), usable.get(100L));
        assertEquals(longs(), usable.get(200L));
        // Org 200, given no candidate set, may use r2 and r3.
        assertEquals(longs(other, common),
                SWCPermissionServiceHelper.queryBaseDataByOrgSet("hsas_calrule", longs(200L), null).get(200L));

        // Tasks of org 100 may refer to its own and public rules, not to org 200's.
        DynamicObject[] tasks = {save("hsas_calpayrolltask", "org", 100L, "calrulev", own),
            save("hsas_calpayrolltask", "org", 100L, "calrulev", other),
            save("hsas_calpayrolltask", "org", 100L, "calrulev", common)};
        // The tasks point at r1, r2 and r3 through calrulev, and each is checked against the
        // task's org field, so r2 drops out.
        assertEquals(longs(own, common),
                SWCPermissionServiceHelper.getValidBaseDataEntityIds(Arrays.asList(tasks), "org", "calrulev", null));
    }

    @Test
    void formChecksPromptWhenRightsAreGone() {
        // The data rule below is saved under this bizapp's id, which is the app that bill() names
        // through setCheckRightAppId("hsas").
        DynamicObject app = save("hbp_devportal_bizapp", "number", "hsas");
        long permitted = save(FILE, "number", "f5", "payrollgroup", 5L).getLong("id");
        long hidden = save(FILE, "number", "f6", "payrollgroup", 6L).getLong("id");
        // User 10 may view only files in payroll group 5, so f5 passes and f6 is hidden.
        save("hrcs_datarule", "user", 10L, "app", app.getString("id"), "entity", FILE, "permitem", VIEW,
                "field", "payrollgroup", "compare", "=", "value", "5");
        FormView shown = new FormView(bill(permitted, null), null);
        // A row that is still visible returns false and adds no confirm.
        assertFalse(SWCPermissionServiceHelper.checkCancelDataRight(shown));
        assertTrue(shown.getConfirms().isEmpty());
        FormView lost = new FormView(bill(hidden, null), null);
        // A row that is no longer visible returns true, adds a confirm and marks the show
        // parameter with isCancelDataRight.
        assertTrue(SWCPermissionServiceHelper.checkCancelDataRight(lost));
        assertEquals("数据权限已变更，请重新打开页面。", lost.getConfirms().get(0).getMessage());
        assertTrue(lost.getFormShowParameter().isCancelDataRight());
        // A page opened from a page that lost its data right loses it too.
        FormView child = new FormView(bill(permitted, lost.getPageId()), null);
        // The child's parent page id is that of lost, and with true passed the check throws
        // instead of prompting.
        assertThrows(KDBizException.class, () -> SWCPermissionServiceHelper.checkCancelDataRight(child, true));

        FormShowParameter keyForm = new FormShowParameter();
        keyForm.setFormId("hsas_secretkey");
        // A cancel-right value of 1 makes the function-right check prompt once, with a message
        // naming the form.
        keyForm.setCancelRight(1);
        FormView keyView = new FormView(keyForm, null);
        assertTrue(SWCPermissionServiceHelper.checkCancelDataAndFunctionRight(keyView, true));
        assertEquals(1, keyView.getConfirms().size());
        assertEquals("\"高级密钥\"功能权限已变更，请重新打开页面。", keyView.getConfirms().get(0).getMessage());

        // With no grant on hsas_secretkey yet, the result is false, plus an error notification
        // naming the form and the save operation.
        assertFalse(SWCPermissionServiceHelper.checkEntityOperatePerm(keyView, APP, "hsas_secretkey", "save"));
        assertEquals("无“高级密钥”的“保存”权限，请联系管理员。", keyView.getErrorNotifications().get(0));
        grant(10L, APP, "hsas_secretkey", MODIFY, 100L);
        assertTrue(SWCPermissionServiceHelper.checkEntityOperatePerm(keyView, APP, "hsas_secretkey", "save"));
        // An operation with no metadata on the entity throws, and the message names the entity and
        // the operation.
        assertEquals("实体hsas_secretkey的操作audit对应的元数据不存在。", assertThrows(KDBizException.class,
                () -> SWCPermissionServiceHelper.checkEntityOperatePerm(keyView, APP, "hsas_secretkey", "audit")).getMessage());

        // With the special data rules switched on, the operation's special rule can take a permitted row away.
        System.setProperty("specialDataRuleDisable.on", "true");
        try {
            assertFalse(SWCPermissionServiceHelper.checkCancelDataRight(new FormView(bill(permitted, null), null)));
            // This rule sits under the item number "view" and requires number f9, which f5 fails,
            // so the same row is now cancelled.
            save("hrcs_datarule", "user", 10L, "app", app.getString("id"), "entity", FILE, "permitem", "view",
                    "field", "number", "compare", "=", "value", "f9");
            assertTrue(SWCPermissionServiceHelper.checkCancelDataRight(new FormView(bill(permitted, null), null)));
        } finally {
            System.clearProperty("specialDataRuleDisable.on");
        }
    }

    /**
     * Opens a salary file row by pk with the VIEW item and check-right app hsas, under the given
     * parent page id.
     */
    private static BillShowParameter bill(long pk, String parentPageId) {
        BillShowParameter show = new BillShowParameter();
        show.setFormId(FILE);
        show.setPkId(pk);
        show.setParentPageId(parentPageId);
        show.setPermissionItemId(VIEW);
        show.setCheckRightAppId("hsas");
        return show;
    }
}
