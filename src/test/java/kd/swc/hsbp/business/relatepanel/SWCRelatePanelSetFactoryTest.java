/*
 * Tests SWCRelatePanelSetFactory by saving related-page settings into the in-memory entity store,
 * turning tax calculation on for one country, and then reading the page lists for an entity type,
 * a region and a language. The assertions cover three things: which settings are listed and in
 * what order, when the tax page is included, and how the per-language JSON lists are cached in the
 * "hsbp" app cache. Setup and teardown clear the store, the cached tax parameter, the request
 * context and the factory's cache for type "100", so no test sees state left by another.
 */
package kd.swc.hsbp.business.relatepanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

class SWCRelatePanelSetFactoryTest {

    /**
     * Used both as the cache region and as the key that is removed, so a tax parameter cached by
     * an earlier test cannot decide whether the tax page appears here.
     */
    private static final String TAX_PARAM = "hsbs_tax_cal_param";

    @BeforeEach
    void reset() {
        // Each test starts with an empty store, so queries only see the rows this test saves.
        EntityStore.clear();
        SWCAppCache.get(TAX_PARAM).remove(TAX_PARAM);
    }

    @AfterEach
    void restore() {
        // Drops the context whose language the test switched to English.
        RequestContext.set(null);
        SWCAppCache.get(TAX_PARAM).remove(TAX_PARAM);
        // Removes the factory's cached lists for type "100", so a later test rebuilds them from
        // its own rows.
        SWCRelatePanelSetFactory.clearHRRelatePanelSetMap("100");
    }

    /** A related-page setting of entity type typeId, with its Chinese and (when given) English names. */
    private static void page(long typeId, String number, String page, int index, String enable, String status,
            String zhName, String enName, String url) {
        // Only number, entity type, page, index, enable flag, status, name and url vary; page type
        // and main property are the same for every setting.
        DynamicObject set = BusinessDataServiceHelper.newDynamicObject("hsbs_relatepanelset");
        set.set("number", number);
        set.set("entitytype", typeId);
        set.set("pageinfo", page);
        set.set("index", index);
        set.set("enable", enable);
        set.set("status", status);
        set.set("pagetype", "list");
        set.set("mainPropName", "salaryfile");
        set.set("url", url);
        LocaleString name = new LocaleString("zh_CN", zhName);
        // The English name is added only when given, so a setting can be made that has no English
        // name at all.
        if (enName != null) {
            name.put("en_US", enName);
        }
        set.set("name", name);
        // Saved at once, so the factory finds the row when it queries the store.
        SaveServiceHelper.save(new DynamicObject[]{set});
    }

    private static List<String> describe(List<RelatePageInfo> pages) {
        // Joins number, page number, name and url with ":", so a list comparison checks both
        // content and order; a null url prints as "null".
        return pages.stream().map(p -> p.getNumber() + ":" + p.getPageNumber() + ":" + p.getName() + ":" + p.getUrl())
                .collect(Collectors.toList());
    }

    private static void enableTaxFor(long countryId) {
        // Tax calculation is switched on through a salary parameter: a config numbered
        // taxservice_calculate whose countryInfo list holds one country with enableTaxCal true.
        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("hsbs_paramcfg");
        cfg.set("number", "taxservice_calculate");
        SaveServiceHelper.save(new DynamicObject[]{cfg});
        Map<String, Object> country = new HashMap<>();
        country.put("countryId", countryId);
        country.put("enableTaxCal", true);
        Map<String, Object> params = new HashMap<>();
        params.put("countryInfo", Collections.singletonList(country));
        // The config's id is read after saving, so the parameter is attached to the stored
        // config's generated id.
        SWCSalaryParameterServiceHelper.setSalaryParam(cfg.getLong("id"), params);
    }

    @Test
    void storedPagesAreListedPerLanguageWithoutTheTaxTabWhereTaxIsOff() {
        // Five settings for type 100 and one for type 200; the type-200 row must never show up in
        // the lists for "100".
        page(100L, "files", "hsas_salaryfilerel", 2, "1", "C", "薪资档案", "Salary files", null);
        page(100L, "tax", "hsas_salarytaxfilerel", 1, "1", "C", "个税档案", "Tax files", "/tax/list");
        page(100L, "apply", "hsas_applyrel", 2, "1", "C", "申请", null, null);
        // Disabled (enable "0"); no expected list contains it.
        page(100L, "off", "hsas_offrel", 0, "0", "C", "停用", "Off", null);
        // Status "A" rather than "C"; no expected list contains it either.
        page(100L, "draft", "hsas_draftrel", 0, "1", "A", "暂存", "Draft", null);
        page(200L, "other", "hsas_otherrel", 0, "1", "C", "其他", "Other", null);
        enableTaxFor(7L);

        // No region, then a region without tax calculation: the tax tab is left out.
        assertEquals(Arrays.asList("APPLY:hsas_applyrel:申请:null", "FILES:hsas_salaryfilerel:薪资档案:null"),
                describe(SWCRelatePanelSetFactory.getRelatePageInfoList("100", null)));
        // Region 8 has no tax calculation, so it gets the same two pages as no region at all.
        assertEquals(2, SWCRelatePanelSetFactory.getRelatePageInfoList("100", 8L).size());
        // With region 7 the tax page (index 1) comes first, ahead of the two index-2 pages, and
        // keeps its url; numbers come back upper-cased.
        assertEquals(Arrays.asList("TAX:hsas_salarytaxfilerel:个税档案:/tax/list",
                "APPLY:hsas_applyrel:申请:null", "FILES:hsas_salaryfilerel:薪资档案:null"),
                describe(SWCRelatePanelSetFactory.getRelatePageInfoList("100", 7L)));
        // A single lookup by page number follows the same region rule as the list: it finds the
        // tax page for region 7 and returns null when no region is given.
        assertEquals("个税档案", SWCRelatePanelSetFactory.getRelatePageInfo("100", "hsas_salarytaxfilerel", 7L).getName());
        assertNull(SWCRelatePanelSetFactory.getRelatePageInfo("100", "hsas_salarytaxfilerel", null));

        // Cached as JSON per language; English lists only the pages named in English.
        ISWCAppCache cache = SWCAppCache.get("hsbp");
        // The cache key is "relatePage_" + type + language, so after Chinese-only calls only the
        // zh_CN entry exists.
        assertNotNull(cache.get("relatePage_100zh_CN", String.class));
        assertNull(cache.get("relatePage_100en_US", String.class));
        // Switching the request language makes the next call build the en_US list; APPLY has no
        // English name and is left out, and the other names come back in English.
        RequestContext.get().setLang(Lang.en_US);
        assertEquals(Arrays.asList("TAX:hsas_salarytaxfilerel:Tax files:/tax/list",
                "FILES:hsas_salaryfilerel:Salary files:null"),
                describe(SWCRelatePanelSetFactory.getRelatePageInfoList("100", 7L)));

        // One clear call for the type removes the cached lists for both languages.
        SWCRelatePanelSetFactory.clearHRRelatePanelSetMap("100");
        assertNull(cache.get("relatePage_100zh_CN", String.class));
        assertNull(cache.get("relatePage_100en_US", String.class));
    }
}
