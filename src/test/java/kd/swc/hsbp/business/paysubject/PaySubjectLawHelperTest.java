/*
 * Covers PaySubjectLawHelper, which decides whether a pay subject needs a law entity and keeps the
 * hbss_lawentityrel links between pay subjects and law entities in step with their versions.
 * Version rows carry the current record's id in boid and a validity window from bsed to bsled.
 * Only versions whose boid is among the passed ids and whose window covers today change a link.
 * relLawEntityAfterHis does the same for versions that are already saved, replacing the old link
 * when a later version moves the record.
 */
package kd.swc.hsbp.business.paysubject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

class PaySubjectLawHelperTest {

    /**
     * A fixed moment well before today, so versions starting then are in force now.
     */
    private static final Date PAST = new Date(946684800000L);
    /**
     * A fixed moment far after today, used as the end of every version and as a start that is not
     * yet in force.
     */
    private static final Date FUTURE = new Date(32503680000000L);

    /**
     * Ids of two stored law entities, so a link can move from one to the other.
     */
    private long law1;
    private long law2;

    @BeforeEach
    void reset() {
        EntityStore.clear();
        law1 = save(BusinessDataServiceHelper.newDynamicObject("hbss_lawentity")).getLong("id");
        law2 = save(BusinessDataServiceHelper.newDynamicObject("hbss_lawentity")).getLong("id");
    }

    private static DynamicObject save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Builds an unsaved version row. boid names the current record it belongs to, sourcevid the
     * version it follows (0 for none), and a null law means no law entity.
     */
    private static DynamicObject paySubject(Long law, long boid, long sourceVid, Date from) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hsbs_paysubject");
        row.set("lawentity", law);
        row.set("boid", boid);
        row.set("sourcevid", sourceVid);
        row.set("bsed", from);
        row.set("bsled", FUTURE);
        return row;
    }

    /** Pay subject id -> law entity id, as the "hbss" service recorded them. */
    private static Map<Long, Long> links() {
        // Keyed by pay subject id, so two link rows for one pay subject would show up as a single
        // entry holding the last law entity read.
        Map<Long, Long> links = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("hbss_lawentityrel", "bizid,lawentity.id",
                new QFilter[]{new QFilter("bizobject", "=", "hsbs_paysubject")})) {
            links.put(row.getLong("bizid"), row.getLong("lawentity.id"));
        }
        return links;
    }

    @Test
    void lawIsMustFollowsThePaySubjectParameter() {
        // Without a stored paysubject parameter, the law entity is optional.
        assertFalse(PaySubjectLawHelper.getLawIsMust());
        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("hsbs_paramcfg");
        cfg.set("number", "paysubject");
        // Setting needlaw on the parameter row numbered paysubject is picked up by the next call.
        SWCSalaryParameterServiceHelper.setSalaryParam(save(cfg).getLong("id"), "needlaw", true);
        assertTrue(PaySubjectLawHelper.getLawIsMust());
    }

    @Test
    void changedLawEntityInForceTodayIsSavedOrDeleted() {
        long cur = save(paySubject(law1, 0L, 0L, PAST)).getLong("id");
        List<Long> ids = Collections.singletonList(cur);

        // The version has been in force since PAST and carries law2, so the current record's link
        // is set to law2.
        PaySubjectLawHelper.relLawEntity(new DynamicObject[]{paySubject(law2, cur, 0L, PAST)}, ids);
        assertEquals(Collections.singletonMap(cur, law2), links());

        // A version starting in the future and a version of another pay subject change nothing.
        PaySubjectLawHelper.relLawEntity(new DynamicObject[]{paySubject(null, cur, 0L, FUTURE),
            paySubject(null, cur + 1000, 0L, PAST)}, ids);
        assertEquals(Collections.singletonMap(cur, law2), links());

        // Clearing the law entity deletes the link.
        PaySubjectLawHelper.relLawEntity(new DynamicObject[]{paySubject(null, cur, 0L, PAST)}, ids);
        assertTrue(links().isEmpty());
    }

    @Test
    void newVersionRelinksTheCurrentRecord() {
        DynamicObject cur = save(paySubject(law1, 0L, 0L, PAST));
        long curId = cur.getLong("id");
        List<Long> ids = Collections.singletonList(curId);
        // The first version points back at cur through boid and has no earlier version.
        DynamicObject first = save(paySubject(law1, curId, 0L, PAST));

        // First version: the current record is linked to its law entity.
        PaySubjectLawHelper.relLawEntityAfterHis(new DynamicObject[]{first}, ids);
        assertEquals(Collections.singletonMap(curId, law1), links());

        // The next version moves the current record to law2: the old link goes, the new one comes.
        cur.set("lawentity", law2);
        save(cur);
        // sourcevid ties the second version to the first. cur is saved with law2 beforehand so
        // that both agree on the new law entity.
        DynamicObject second = save(paySubject(law2, curId, first.getLong("id"), PAST));
        PaySubjectLawHelper.relLawEntityAfterHis(new DynamicObject[]{second}, ids);
        assertEquals(Collections.singletonMap(curId, law2), links());
    }
}
