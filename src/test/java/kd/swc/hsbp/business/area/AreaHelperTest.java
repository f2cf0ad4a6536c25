/*
 * Checks AreaHelper against the in-memory EntityStore. It covers the query filters built from a
 * country and an area type, the completeness check on area form data, country visibility and
 * required state, and the answers to the confirm box shown after the area type or country changes.
 * Each test starts from an empty store holding two saved countries. The form views are built
 * around an unsaved area form row.
 */
package kd.swc.hsbp.business.area;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class AreaHelperTest {

    /**
     * These ids are taken again before every test, because the store is cleared and the ids come
     * from fresh saves.
     */
    private long china;
    private long france;

    @BeforeEach
    void reset() {
        // Clearing the store first keeps rows saved by earlier tests out of the queries in
        // rules().
        EntityStore.clear();
        china = save("bd_country", "number", "CN").getLong("id");
        france = save("bd_country", "number", "FR").getLong("id");
    }

    /**
     * The arguments alternate between field name and value, so they must come in pairs. The
     * returned object is the saved one, and callers read its id from it.
     */
    private static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * The rows come back sorted by taxrule, so the expected lists are alphabetical rather than in
     * save order.
     */
    private static List<String> rules(QFilter filter) {
        return QueryServiceHelper.query("hsbp_areaform", "taxrule", new QFilter[]{filter}, "taxrule").stream()
                .map(row -> row.getString("taxrule")).collect(Collectors.toList());
    }

    /** An open area form on a new row with the given area type and country, one entry row and a tax rule. */
    private FormView form(String areaType, long country) {
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject("hsbp_areaform");
        data.set("areatype", areaType);
        data.set("country", country);
        data.set("taxrule", "R1");
        // This entry row and the tax rule "R1" are what the confirm answers may clear, so their
        // survival shows whether clearing happened.
        data.getDynamicObjectCollection("entryentity").addNew().set("item", "I1");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbp_areaform");
        return new FormView(parameter, new FormDataModel(data));
    }

    private static DynamicObject data(FormView view) {
        return view.getModel().getDataEntity();
    }

    @Test
    void filtersAndCheckFollowTheAreaType() {
        // Four areas are saved: one with area type "1" and no country, and three with area type
        // "2": China, France and no country.
        save("hsbp_areaform", "areatype", "1", "taxrule", "intl");
        save("hsbp_areaform", "areatype", "2", "country", china, "taxrule", "cn");
        save("hsbp_areaform", "areatype", "2", "country", france, "taxrule", "fr");
        save("hsbp_areaform", "areatype", "2", "taxrule", "none");

        // The China country filter keeps "cn", "intl" and "none" and drops only the France row.
        assertEquals(Arrays.asList("cn", "intl", "none"), rules(AreaHelper.addCountryFilter(china)));
        assertEquals(Arrays.asList("intl"), rules(AreaHelper.addAreaFilter(china, "1")));
        // With area type "1" and China, only "intl" is kept. With area type "2" and France, "fr",
        // "intl" and "none" are kept.
        assertEquals(Arrays.asList("fr", "intl", "none"), rules(AreaHelper.addAreaFilter(france, "2")));
        // An empty area type yields no filter at all (null), not a filter that matches everything.
        assertNull(AreaHelper.addAreaFilter(china, ""));

        // An area passes with type "2" and a country, or with type "1" and no country. It fails
        // with type "2" and no country, or with no area type.
        assertTrue(AreaHelper.checkArea(data(form("2", china))));
        assertTrue(AreaHelper.checkArea(data(form("1", 0L))));
        assertFalse(AreaHelper.checkArea(data(form("2", 0L))));
        assertFalse(AreaHelper.checkArea(data(form(null, china))));
    }

    @Test
    void countryIsHiddenForInternationalAndRequiredOtherwise() {
        FormView intl = form("1", china);
        // The init call only hides the country for area type "1"; the country value set on the row
        // is kept.
        AreaHelper.initAreaTypeAndcountryStatus(intl.getModel(), intl);
        assertEquals(Boolean.FALSE, intl.getVisible("country"));
        assertEquals(china, data(intl).getLong("country.id"));

        // The set call also clears the country. The model must not be left initializing
        // afterwards, and "country" is recorded as updated twice.
        AreaHelper.setAreaTypeAndcountryStatus(intl.getModel(), intl);
        assertNull(data(intl).get("country"));
        assertFalse(((FormDataModel) intl.getModel()).isInitializing());
        assertEquals(Arrays.asList("country", "country"), intl.getUpdatedKeys());

        FormView domestic = form("2", 0L);
        AreaHelper.initAreaTypeAndcountryStatus(domestic.getModel(), domestic);
        assertEquals(Boolean.TRUE, domestic.getVisible("country"));
        // For area type "2", the country control is shown and must be filled in.
        assertTrue(((BasedataEdit) domestic.getControl("country")).isMustInput());
    }

    @Test
    void answerToTheConfirmClearsOrRestores() {
        String[] keys = {"taxrule"};
        String[] entries = {"entryentity"};

        // The user switched the area type from 2 to 1, then cancelled: 2 comes back, nothing is cleared.
        FormView view = form("1", china);
        // The event's custom value "2" carries the area type as it was before the change, so
        // Cancel can put it back.
        AreaHelper.confirmAfterModifyAraeType(new MessageBoxClosedEvent(view, MessageBoxResult.Cancel, "2"),
                view.getModel(), view, keys, entries);
        assertEquals("2", data(view).getString("areatype"));
        assertEquals("R1", data(view).getString("taxrule"));
        assertEquals(china, data(view).getLong("country.id"));

        // Confirmed: the country goes (area type 1), and so do the listed fields and entry rows.
        view = form("1", china);
        // Yes with area type "1" removes the country and hides it. It also clears every listed
        // field and empties every listed entry.
        AreaHelper.confirmAfterModifyAraeType(new MessageBoxClosedEvent(view, MessageBoxResult.Yes, "2"),
                view.getModel(), view, keys, entries);
        assertNull(data(view).get("country"));
        assertEquals(Boolean.FALSE, view.getVisible("country"));
        assertNull(data(view).get("taxrule"));
        assertTrue(data(view).getDynamicObjectCollection("entryentity").isEmpty());

        // Nothing to clear: the answer changes nothing.
        view = form("1", china);
        // With no fields or entries to clear, even Yes leaves the country in place. The country's
        // visibility stays null because it was never set.
        AreaHelper.confirmAfterModifyAraeType(new MessageBoxClosedEvent(view, MessageBoxResult.Yes, "2"),
                view.getModel(), view, null, null);
        assertEquals(china, data(view).getLong("country.id"));
        assertNull(view.getVisible("country"));

        // The country changed from China to France: cancel brings China back, confirm clears the rest.
        view = form("2", france);
        // For a country change, the custom value is the previous country id as a string, so Cancel
        // restores China over France.
        AreaHelper.confirmAfterModifyCountry(new MessageBoxClosedEvent(view, MessageBoxResult.Cancel, String.valueOf(china)),
                view.getModel(), view, keys, entries);
        assertEquals(china, data(view).getLong("country.id"));
        assertEquals("R1", data(view).getString("taxrule"));
        // Yes clears only the listed fields here; the entry is not listed, so its one row
        // survives. The country stays China as restored above.
        AreaHelper.confirmAfterModifyCountry(new MessageBoxClosedEvent(view, MessageBoxResult.Yes, null),
                view.getModel(), view, keys, null);
        assertEquals(china, data(view).getLong("country.id"));
        assertNull(data(view).get("taxrule"));
        assertEquals(1, data(view).getDynamicObjectCollection("entryentity").size());
    }
}
