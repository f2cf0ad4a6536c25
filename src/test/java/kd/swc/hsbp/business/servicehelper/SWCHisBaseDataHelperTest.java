package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.history.BaseDataHistoryHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class SWCHisBaseDataHelperTest {
    private static final String ENTITY = "hsbs_hisbasedata";

    @BeforeEach
    void reset() {
        EntityStore.clear();
        RequestContext.set(null);
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    private static long save(String entity, String name) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("name", name);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj.getLong("id");
    }

    private static List<Long> refIds(DynamicObjectCollection rows) {
        return rows.stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
    }

    @Test
    void metadataListsFieldsAndEntries() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(ENTITY);
        assertEquals(Collections.singletonList("entryentity"), SWCHisBaseDataHelper.getEntryEntitys(type));
        assertEquals(Collections.singletonMap("entryentity", Collections.singletonList("subentryentity")),
                SWCHisBaseDataHelper.getSubEntryEntitys(type));
        assertEquals(Arrays.asList(ENTITY, "entryentity", "subentryentity"), SWCHisBaseDataHelper.getAllEntitys(type));
        assertEquals(Arrays.asList("item", "amount", "users"), SWCHisBaseDataHelper.getEntityFieldsMap(type).get("entryentity"));
        assertEquals(Collections.singletonList("note"), SWCHisBaseDataHelper.getEntityFields(type, "subentryentity"));
        // Only stored fields, a basedata by its id; multi-basedata "users" has no column.
        assertEquals(Arrays.asList("item", "amount"), SWCHisBaseDataHelper.getEntityFieldsOnlyId(type, "entryentity"));
        assertTrue(SWCHisBaseDataHelper.getEntityFieldsOnlyId(type, ENTITY).containsAll(Arrays.asList("number", "createorg.id")));
        assertTrue(SWCHisBaseDataHelper.getFields(type).containsAll(Arrays.asList("createorg", "boid", "orgs")));
        assertEquals("number,name,description,orgs,item,users,note,entryentity.seq,subentryentity.seq",
                SWCHisBaseDataHelper.getSelectProperties("hsbs_hisbasedatahis"));
        assertTrue(SWCHisBaseDataHelper.getSelectProperties(type).contains(",createorg.id,"));
        assertEquals(ENTITY, SWCHisBaseDataHelper.getCurrEntityByHis(SWCHisBaseDataHelper.getHisEntityByCurr(ENTITY)));
    }

    @Test
    void historyListDatesAndModifyInfo() throws Exception {
        DynamicObject first = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        first.set("name", "V1");
        first.set("bsed", date("2020-01-01 00:00"));
        long v1 = BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{first}, true).getData().getNewVersions().get(0).getLong("id");
        long boId = BusinessDataServiceHelper.loadSingle(v1, ENTITY).getLong("boid");
        DynamicObject second = BusinessDataServiceHelper.loadSingle(boId, ENTITY);
        second.set("name", "V2");
        second.set("bsed", date("2021-06-01 00:00"));
        long v2 = BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{second}, true).getData().getNewVersions().get(0).getLong("id");

        // Newest first; the current row itself is left out when its id is given.
        List<Long> versions = Arrays.stream(SWCHisBaseDataHelper.getHisDataList(ENTITY, boId, boId))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
        assertEquals(Arrays.asList(v2, v1), versions);
        assertEquals(3, SWCHisBaseDataHelper.getHisDataList(ENTITY, boId, 0L).length);

        DynamicObject open = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        DynamicObject timed = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        timed.set("bsed", date("2022-03-04 15:30"));
        timed.set("bsled", date("2023-03-04 08:00"));
        SWCHisBaseDataHelper.setBredAndBrled(new DynamicObject[]{open, timed});
        assertEquals(SWCDateTimeUtils.getTodayDateWithoutTime(), open.getDate("bsed"));
        assertEquals(BaseDataHistoryHelper.getDefBsled(), open.getDate("bsled"));
        assertTrue(SWCHisBaseDataHelper.isDateEqualsMaxBrled(open.getDate("bsled")));
        assertEquals(date("2022-03-04 00:00"), timed.getDate("bsed"));
        assertEquals(date("2023-03-04 00:00"), timed.getDate("bsled"));
        assertFalse(SWCHisBaseDataHelper.isDateEqualsMaxBrled(timed.getDate("bsled")));

        SWCHisBaseDataHelper.setModifyInfo(new DynamicObject[]{timed});
        assertEquals(1L, timed.getLong("modifier.id"));
        assertNotNull(timed.getDate("modifytime"));
    }

    @Test
    void transferCopiesHeadEntriesSubEntriesAndMultiBasedata() {
        long org1 = save("bos_org", "Org 1");
        long org2 = save("bos_org", "Org 2");
        long user = save("bos_user", "User");
        DynamicObject from = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        from.set("number", "N-1");
        from.set("name", "Name");
        from.set("orgs", SWCHisBaseDataHelper.getMulBaseDataDyColl(ENTITY, Arrays.asList(org1, org2), "orgs", "bos_org"));
        DynamicObjectCollection entry = from.getDynamicObjectCollection("entryentity");
        entry.addNew().set("item", "A");
        DynamicObject rowB = entry.addNew();
        rowB.set("item", "B");
        rowB.set("seq", 5);
        rowB.getDynamicObjectCollection("users").addNew().set("fbasedataid", user);
        rowB.getDynamicObjectCollection("subentryentity").addNew().set("note", "sub of B");
        SaveServiceHelper.save(new DynamicObject[]{from});
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(from.getLong("id"), ENTITY);

        DynamicObject copy = SWCHisBaseDataHelper.transferDynamicObject(stored, "hsbs_hisbasedatahis",
                Collections.singleton("name"), Collections.singletonMap("description", "number"));
        SaveServiceHelper.save(new DynamicObject[]{copy});
        DynamicObject his = BusinessDataServiceHelper.loadSingle(copy.getLong("id"), "hsbs_hisbasedatahis");
        assertEquals("N-1", his.getString("number"));
        assertEquals("N-1", his.getString("description"));
        assertNull(his.getString("name"));
        assertEquals(Arrays.asList(org1, org2), refIds(his.getDynamicObjectCollection("orgs")));
        DynamicObjectCollection hisEntry = his.getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList("A", "B"), hisEntry.stream().map(row -> row.getString("item")).collect(Collectors.toList()));
        assertEquals(2, hisEntry.get(1).getInt("seq"));
        assertEquals(Collections.singletonList(user), refIds(hisEntry.get(1).getDynamicObjectCollection("users")));
        assertEquals(0, hisEntry.get(0).getDynamicObjectCollection("subentryentity").size());
        assertEquals("sub of B", hisEntry.get(1).getDynamicObjectCollection("subentryentity").get(0).getString("note"));
        // The source keeps its own rows.
        assertEquals(2, stored.getDynamicObjectCollection("orgs").size());
        assertTrue(stored.getDynamicObjectCollection("orgs").get(0).getLong("pkid") != 0L);
    }
}
