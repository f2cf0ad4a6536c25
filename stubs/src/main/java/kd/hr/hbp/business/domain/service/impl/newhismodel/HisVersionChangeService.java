// Stand-in for the HR base layer's history-version service: stores versions of history-versioned base data in the store.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;

/**
 * The rows of one business object share "boid": its current row (id = boid, iscurrentversion true, sourcevid = the
 * version it shows) and its version rows (iscurrentversion false, sourcevid = the version they were made from), each
 * with the effective dates bsed/bsled and a data status: "-3" temporary, "-1" replaced, "0" not yet effective,
 * "1" effective today, "2" expired. A row given with boid 0 starts a new business object.
 */
public final class HisVersionChangeService {

    private static final HisVersionChangeService INSTANCE = new HisVersionChangeService();
    private static final String[] VALID_STATUS = {"0", "1", "2"};

    private HisVersionChangeService() {
    }

    public static HisVersionChangeService getInstance() {
        return INSTANCE;
    }

    /** Saves the rows as temporary versions; the time line and the current rows stay as they are. */
    public void saveTempVersion(HisVersionParamBo param) {
        for (DynamicObject row : param.getHisDyns()) {
            DynamicObject version = newVersion(row);
            version.set("datastatus", "-3");
            SaveServiceHelper.save(new DynamicObject[]{version});
        }
    }

    /**
     * Saves each row as a new version of its business object and points the current row at the version in effect.
     * On the time line the new version runs from its bsed (today when empty) to the day before the next version, the
     * version before it ends the day before, one with the same bsed is replaced, and the current row shows the new
     * version when effImmediately, else the one effective today (the new one when none is). Without a time line the
     * new version takes effect at once and the one effective before expires.
     */
    public VersionChangeRespData saveVersion(HisVersionParamBo param, boolean timeLine) {
        String entity = param.getEntityNumber();
        Date today = truncate(new Date());
        List<DynamicObject> created = new ArrayList<>();
        for (DynamicObject row : param.getHisDyns()) {
            DynamicObject version = newVersion(row);
            long boId = version.getLong("boid");
            DynamicObject[] others = BusinessDataServiceHelper.load(entity, null, new QFilter[]{new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", Boolean.FALSE), new QFilter("datastatus", "in", VALID_STATUS)});
            if (timeLine) {
                Date bsed = truncate(version.getDate("bsed") == null ? today : version.getDate("bsed"));
                Date bsled = endOfTime();
                for (DynamicObject other : others) {
                    Date otherBsed = other.getDate("bsed");
                    if (otherBsed.equals(bsed)) {
                        other.set("datastatus", "-1");
                    } else if (otherBsed.before(bsed) && !other.getDate("bsled").before(bsed)) {
                        other.set("bsled", addDays(bsed, -1));
                    } else if (otherBsed.after(bsed) && !addDays(otherBsed, -1).after(bsled)) {
                        bsled = addDays(otherBsed, -1);
                    }
                }
                version.set("bsed", bsed);
                version.set("bsled", bsled);
                for (DynamicObject other : others) {
                    if (!"-1".equals(other.getString("datastatus"))) {
                        setStatusOn(other, today);
                    }
                }
                setStatusOn(version, today);
            } else {
                for (DynamicObject other : others) {
                    if ("1".equals(other.getString("datastatus"))) {
                        other.set("datastatus", "2");
                    }
                }
                version.set("datastatus", "1");
            }
            SaveServiceHelper.save(others);
            SaveServiceHelper.save(new DynamicObject[]{version});
            DynamicObject shown = version;
            if (timeLine && !param.isEffImmediately()) {
                for (DynamicObject other : others) {
                    if ("1".equals(other.getString("datastatus"))) {
                        shown = other;
                    }
                }
            }
            saveCurrent(shown, boId);
            created.add(version);
        }
        return new VersionChangeRespData(created);
    }

    private static DynamicObject newVersion(DynamicObject row) {
        DynamicObject version = (DynamicObject) OrmUtils.clone(row, false, true);
        long boId = row.getLong("boid");
        if (boId == 0L) {
            version.set("boid", row.getLong("id") != 0L ? row.getLong("id") : EntityStore.newId());
            version.set("sourcevid", 0L);
        } else {
            version.set("sourcevid", row.getBoolean("iscurrentversion") ? row.getLong("sourcevid") : row.getLong("id"));
        }
        version.set("iscurrentversion", Boolean.FALSE);
        return version;
    }

    private static void saveCurrent(DynamicObject shown, long boId) {
        DynamicObject current = (DynamicObject) OrmUtils.clone(shown, false, true);
        current.set("id", boId);
        current.set("iscurrentversion", Boolean.TRUE);
        current.set("sourcevid", shown.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[]{current});
    }

    private static void setStatusOn(DynamicObject version, Date today) {
        if (version.getDate("bsed").after(today)) {
            version.set("datastatus", "0");
        } else if (version.getDate("bsled").before(today)) {
            version.set("datastatus", "2");
        } else {
            version.set("datastatus", "1");
        }
    }

    private static Date truncate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static Date endOfTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }
}
