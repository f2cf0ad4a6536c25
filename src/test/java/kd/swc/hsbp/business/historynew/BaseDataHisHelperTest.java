/*
 * Checks BaseDataHisHelper, which keeps a history of versions for hsbs_hisbasedata. Each save
 * creates a version row tied by boid to one current row, whose sourcevid points at the version it
 * shows. The tests cover dated versions that cut each other's time line, versions without dates,
 * temporary drafts, lookups between current rows and versions, query filters, history page checks
 * and list opening, and the edit-lock check. Every test starts and ends with an empty EntityStore
 * and no RequestContext, because the lock test swaps the context.
 */
package kd.swc.hsbp.business.historynew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.history.BaseDataHistoryHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class BaseDataHisHelperTest {
    private static final String ENTITY = "hsbs_hisbasedata";

    /**
     * Runs both before and after each test, so stored rows and a request context changed by one
     * test cannot reach the next.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        EntityStore.clear();
        RequestContext.set(null);
    }

    /**
     * Parses a yyyy-MM-dd date and turns the checked parse failure into an unchecked one, so
     * callers need no throws clause.
     */
    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Builds an unsaved record that is enabled with status C; a null bsed leaves the start date
     * empty, as the no-time versions use.
     */
    private static DynamicObject record(String number, String name, String bsed) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        obj.set("number", number);
        obj.set("name", name);
        obj.set("enable", "1");
        obj.set("status", "C");
        obj.set("bsed", bsed == null ? null : date(bsed));
        return obj;
    }

    private static DynamicObject load(long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    /**
     * Saves a single row as a time version and returns the id of the first new version in the
     * response.
     */
    private static long timeVersion(DynamicObject row, boolean effImmediately) {
        return BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{row}, effImmediately).getData().getNewVersions().get(0).getLong("id");
    }

    /**
     * Both ids overloads turn rows or ids into sets, so comparisons ignore order.
     */
    private static Set<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void timeVersionsCutTheTimeLineAndMoveTheCurrentRow() {
        // The first version, effective at once, creates the current row; its end date is the
        // helper's default end date.
        long v1 = timeVersion(record("001", "Base", "2020-01-01"), true);
        long boId = load(v1).getLong("boid");
        DynamicObject current = load(boId);
        assertTrue(current.getBoolean("iscurrentversion"));
        assertEquals(v1, current.getLong("sourcevid"));
        assertEquals(BaseDataHistoryHelper.getDefBsled(), load(v1).getDate("bsled"));

        // A version from 2021 edited on the current row (with an event id), then one from 2990 that is not yet in effect.
        current.set("name", "Changed");
        current.set("bsed", date("2021-01-01"));
        // The three-argument form also passes an event id, 7 here.
        long v2 = BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{current}, false, 7L).getData().getNewVersions().get(0).getLong("id");
        DynamicObject future = load(boId);
        future.set("name", "Future");
        future.set("bsed", date("2990-01-01"));
        long v3 = timeVersion(future, false);

        // Each later start date closes the earlier version on the day before: 2021-01-01 ends v1
        // on 2020-12-31, and 2990-01-01 ends v2 on 2989-12-31.
        assertEquals(date("2020-12-31"), load(v1).getDate("bsled"));
        assertEquals("2", load(v1).getString("datastatus"));
        assertEquals(date("2989-12-31"), load(v2).getDate("bsled"));
        // v2 records v1 as its source and v3 has status 0; the current row still shows Changed
        // because v3 starts in the future.
        assertEquals("1", load(v2).getString("datastatus"));
        assertEquals(v1, load(v2).getLong("sourcevid"));
        assertEquals("0", load(v3).getString("datastatus"));
        assertEquals("Changed", load(boId).getString("name"));
        // getVersionOfCurrent maps the current row id to the version it now shows.
        assertEquals(Collections.singletonMap(boId, v2), BaseDataHisHelper.getVersionOfCurrent(ENTITY, Collections.singletonList(boId)));

        // The same start date again, effective at once: it replaces v3 and the current row shows it.
        DynamicObject replacing = load(v3);
        replacing.set("name", "Now");
        long v4 = timeVersion(replacing, true);
        // Saving v3 again with the same start date gives v4, sets v3 to status -1 and points v4's
        // sourcevid at v3. Because v4 is effective at once, the current row takes its name and
        // sourcevid.
        assertEquals("-1", load(v3).getString("datastatus"));
        assertEquals(v3, load(v4).getLong("sourcevid"));
        assertEquals("Now", load(boId).getString("name"));
        assertEquals(v4, load(boId).getLong("sourcevid"));

        Map<Long, Long> currentOf = new HashMap<>();
        currentOf.put(v1, boId);
        currentOf.put(v4, boId);
        // getCurrentOfVersion goes the other way, from each version id to its current row id.
        assertEquals(currentOf, BaseDataHisHelper.getCurrentOfVersion(ENTITY, Arrays.asList(v1, v4)));
        // The replaced v3 is left out of the versions found by boid.
        assertEquals(ids(v1, v2, v4), ids(BaseDataHisHelper.getAllVersionByBoId(ENTITY, Collections.singletonList(boId))));

        QFilter currOnly = new QFilter("boid", "=", boId);
        BaseDataHisHelper.addHisCurrFilter(currOnly);
        // The current-row filter keeps only the row whose id is boId.
        assertEquals(ids(boId), ids(new SWCDataServiceHelper(ENTITY).query("id", new QFilter[]{currOnly})));
        QFilter versions = new QFilter("boid", "=", boId);
        BaseDataHisHelper.addHisVerFilter(versions);
        // The version filter, unlike getAllVersionByBoId, also returns the replaced v3.
        assertEquals(ids(v1, v2, v3, v4), ids(new SWCDataServiceHelper(ENTITY).query("id", new QFilter[]{versions})));
    }

    @Test
    void noTimeAndTemporaryVersionsAndEmptyInput() {
        // A record with no start date is saved as a no-time version. Saving its current row again
        // makes the first version status 2 and the new one status 1.
        long v1 = BaseDataHisHelper.saveNoTimeVersion(new DynamicObject[]{record("002", "First", null)}, true)
                .getData().getNewVersions().get(0).getLong("id");
        long boId = load(v1).getLong("boid");
        DynamicObject current = load(boId);
        current.set("name", "Second");
        long v2 = BaseDataHisHelper.saveNoTimeVersion(new DynamicObject[]{current}, true).getData().getNewVersions().get(0).getLong("id");
        assertEquals("2", load(v1).getString("datastatus"));
        assertEquals("1", load(v2).getString("datastatus"));
        assertEquals("Second", load(boId).getString("name"));

        DynamicObject draft = load(boId);
        draft.set("name", "Draft");
        // A temporary version is stored with status -3 and the same boid. It does not change the
        // current row and is not among the versions found by boid.
        BaseDataHisHelper.saveTempVersion(new DynamicObject[]{draft});
        DynamicObject[] temps = new SWCDataServiceHelper(ENTITY).query("id,name", new QFilter[]{new QFilter("datastatus", "=", "-3")});
        assertEquals(1, temps.length);
        assertEquals("Draft", temps[0].getString("name"));
        assertEquals(boId, temps[0].getLong("boid"));
        assertEquals("Second", load(boId).getString("name"));
        assertEquals(ids(v1, v2), ids(BaseDataHisHelper.getAllVersionByBoId(ENTITY, Collections.singletonList(boId))));

        // Empty input gives no response; a record saved without versions has none; only enabled, audited ids are usable.
        assertNull(BaseDataHisHelper.saveTimeVersion(new DynamicObject[0], true));
        assertNull(BaseDataHisHelper.saveTimeVersion(null, true, 1L));
        assertNull(BaseDataHisHelper.saveNoTimeVersion(null, true));
        // plain and disabled are saved directly, so neither has version rows. getUsableId keeps
        // boId and plain, and drops the disabled record and the id 999 that matches no row.
        DynamicObject plain = record("003", "Plain", "2020-01-01");
        DynamicObject disabled = record("004", "Disabled", "2020-01-01");
        disabled.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{plain, disabled});
        assertEquals(0, BaseDataHisHelper.getAllVersionByBoId(ENTITY, Collections.singletonList(plain.getLong("id"))).length);
        assertEquals(ids(boId, plain.getLong("id")),
                BaseDataHisHelper.getUsableId(ENTITY, Arrays.asList(boId, plain.getLong("id"), disabled.getLong("id"), 999L)));
    }

    @Test
    void pageChecksAndTheHistoryList() {
        FormShowParameter hisPage = new FormShowParameter();
        hisPage.setCustomParam("fromPage", "fromHisAction");
        // These page checks run on views with no data model. The expected results follow the
        // fromPage parameter: fromHisAction counts as a history page, fromList as a current page.
        FormView view = new FormView(hisPage, null);
        FormShowParameter otherPage = new FormShowParameter();
        otherPage.setCustomParam("fromPage", "fromList");
        assertTrue(BaseDataHisHelper.isHisPage(view));
        assertFalse(BaseDataHisHelper.isCurrPage(view));
        assertTrue(BaseDataHisHelper.isCurrPage(new FormView(otherPage, null)));
        // isCurrList is true for the same history-page view.
        assertTrue(BaseDataHisHelper.isCurrList(view));

        long v1 = timeVersion(record("005", "Listed", "2020-01-01"), true);
        long boId = load(v1).getLong("boid");
        // A second record gives the history list rows that its filters must leave out.
        timeVersion(record("006", "Other", "2020-01-01"), true);
        // Called with true, this opens the list as hsbp_adminorgtreelist; the later call with
        // false and no boid gets bos_list with a single filter.
        BaseDataHisHelper.openHisListPage(view, ENTITY, boId, true, "History");
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("hsbp_adminorgtreelist", list.getFormId());
        assertEquals(ENTITY, list.getBillFormId());
        assertEquals("History", list.getCaption());
        // The shown list is a child of the calling page and shows the entity's data under the
        // given caption.
        assertEquals(view.getPageId(), list.getParentPageId());
        List<QFilter> filters = list.getListFilterParameter().getQFilters();
        // Its filters, run as a query, select only v1, leaving out the current row and the other
        // record's rows.
        assertEquals(ids(v1), ids(new SWCDataServiceHelper(ENTITY).query("id", filters.toArray(new QFilter[0]))));
        assertEquals("bos_list", BaseDataHisHelper.getOpenHisListPageParam(view, ENTITY, null, false, null).getFormId());
        assertEquals(1, BaseDataHisHelper.getOpenHisListPageParam(view, ENTITY, null, false, null).getListFilterParameter().getQFilters().size());

        // On the opened history list, the platform's default data-status filter is dropped when asked for.
        list.setCustomParam("removeHrDatastatusFilter", Boolean.TRUE);
        FormView listView = new FormView(list, null);
        assertTrue(BaseDataHisHelper.isHisList(listView));
        QFilter defaultStatus = new QFilter("datastatus", "in", new HashSet<>(Arrays.asList("0", "1", "2", "-3")));
        QFilter ownStatus = new QFilter("datastatus", "in", new HashSet<>(Arrays.asList("0", "1")));
        List<QFilter> listFilters = new ArrayList<>(Arrays.asList(defaultStatus, ownStatus));
        BaseDataHisHelper.removeDefaultHRQFilter(listView, listFilters);
        assertEquals(Collections.singletonList(ownStatus), listFilters);
    }

    @Test
    void mutexCheckTellsWhoEditsTheRecord() {
        // User 42 is saved so the lock check can look up the holder's name for its message.
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", 42L);
        user.set("name", "Alice");
        SaveServiceHelper.save(new DynamicObject[]{user});
        DynamicObject row = record("007", "Locked", "2020-01-01");
        SaveServiceHelper.save(new DynamicObject[]{row});
        String pk = row.getString("id");
        FormView view = new FormView(new FormShowParameter(), new FormDataModel(row));

        // With no lock taken, the check is false.
        assertFalse(BaseDataHisHelper.checkMutexLock(view, ENTITY, pk));
        // Takes the modify lock as user 42 in another session by switching to a copied context.
        // Setting the context back to null then makes the check run as a different caller.
        RequestContext other = RequestContext.copyAndSet(RequestContext.get());
        other.setCurrUserId(42L);
        other.setGlobalSessionId("session-2");
        assertTrue(MutexHelper.require(ENTITY, pk, "modify", true, new StringBuilder()));
        RequestContext.set(null);
        try {
            // The check now reports the lock and shows a single tip naming the user who holds it.
            assertTrue(BaseDataHisHelper.checkMutexLock(view, ENTITY, pk));
            assertEquals(Collections.singletonList("Alice正在编辑该记录，当前无法进行修改。"), view.getTipNotifications());
        } finally {
            // Released in finally so the lock does not outlive a failed assertion.
            MutexHelper.release(ENTITY, "modify", pk);
        }
    }
}
