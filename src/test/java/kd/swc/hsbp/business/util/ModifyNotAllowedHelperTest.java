/*
 * Checks ModifyNotAllowedHelper.checkFieldNotAllowedModify. For each object whose protected fields
 * differ from its saved row, it maps that object to a message naming those fields. Objects come
 * from stored(), which saves and reloads a row. A new unsaved object and an unchanged one get no
 * entry. The message's delimiter follows the current language, which the test switches through the
 * request context while also checking the MultiLangHelper delimiters. Empty and null lists give an
 * empty map.
 */
package kd.swc.hsbp.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ModifyNotAllowedHelperTest {
    private static final String ENTITY = "hsbs_hisbasedata";
    /**
     * Fields treated as unmodifiable: a text, an enable flag, an organisation id, a decimal and a
     * date.
     */
    private static final List<String> PROTECTED = Arrays.asList("number", "enable", "createorg", "rate", "bsed");

    /**
     * Runs both before and after each test, so the store and the language set on the request
     * context never carry over.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        EntityStore.clear();
        RequestContext.set(null);
    }

    private static DynamicObject stored(long org) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        obj.set("number", "N1");
        obj.set("enable", "1");
        obj.set("createorg", org);
        obj.set("rate", new BigDecimal("1.5"));
        obj.set("bsed", new Date(0L));
        SaveServiceHelper.save(new DynamicObject[]{obj});
        // Returns the reloaded copy rather than the saved object, so later set calls change only
        // that copy.
        return BusinessDataServiceHelper.loadSingle(obj.getLong("id"), ENTITY);
    }

    @Test
    void changedProtectedFieldsAreReportedInTheUsersLanguage() {
        DynamicObject org1 = BusinessDataServiceHelper.newDynamicObject("bos_org");
        DynamicObject org2 = BusinessDataServiceHelper.newDynamicObject("bos_org");
        SaveServiceHelper.save(new DynamicObject[]{org1, org2});
        DynamicObject renamed = stored(org1.getLong("id"));
        renamed.set("number", "N2");
        renamed.set("createorg", org2.getLong("id"));
        // 1.5000 equals 1.5 in value, and rate is not reported as changed.
        renamed.set("rate", new BigDecimal("1.5000"));
        renamed.set("bsed", new Date());
        DynamicObject unchanged = stored(org1.getLong("id"));
        DynamicObject fresh = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        fresh.set("number", "N9");

        Map<DynamicObject, String> errors = ModifyNotAllowedHelper.checkFieldNotAllowedModify(
                Arrays.asList(renamed, unchanged, fresh), PROTECTED);
        // Only renamed is in the map. Its message quotes number and createorg in the order of
        // PROTECTED, joined by a full-width comma under the default language.
        assertEquals(Collections.singletonMap(renamed, "“number”，“createorg”不允许修改。"), errors);

        RequestContext.get().setLang(Lang.en_US);
        DynamicObject disabled = stored(org1.getLong("id"));
        disabled.set("enable", "0");
        // Setting rate to null counts as a change and is reported.
        disabled.set("rate", null);
        // Under en_US the quoted fields are joined by an ASCII comma, the same delimiter checked
        // next.
        assertEquals(Collections.singletonMap(disabled, "“enable”,“rate”不允许修改。"),
                ModifyNotAllowedHelper.checkFieldNotAllowedModify(Collections.singletonList(disabled), PROTECTED));
        // Called by its full name because the unqualified MultiLangHelper, which has no import, is
        // the one in this package.
        assertEquals(",", kd.swc.hsbp.business.multilang.MultiLangHelper.getMultiLangDelimiter());
        assertEquals(";", MultiLangHelper.getMultiLangSemiCommaDelimiter());
        RequestContext.get().setLang(Lang.zh_TW);
        assertEquals("，", kd.swc.hsbp.business.multilang.MultiLangHelper.getMultiLangDelimiter());
        // Under zh_TW the delimiter is the full-width comma and the slight delimiter is 、.
        assertEquals("、", MultiLangHelper.getMultiLangSlightDelimiter());

        assertTrue(ModifyNotAllowedHelper.checkFieldNotAllowedModify(Collections.emptyList(), PROTECTED).isEmpty());
        // A null list gives an empty map rather than throwing.
        assertTrue(ModifyNotAllowedHelper.checkFieldNotAllowedModify(null, PROTECTED).isEmpty());
    }
}
