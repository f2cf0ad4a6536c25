/*
 * Exercises the bank card parameter cache of PerBankcardServiceHelper. The parameter row numbered
 * perbankcard is read into a map held in the hsbs_bankcardparam app cache, and the audit and
 * update-setting flags are read from that map. Stored changes show up only after
 * setBankCardCacheMap reloads the map. A distributed lock of the same name guards the first load.
 */
package kd.swc.hsbp.business.perbankcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;

class PerBankcardServiceHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // Drops the cached map so each test starts with nothing loaded.
        SWCAppCache.get("hsbs_bankcardparam").remove("hsbs_bankcardparam");
    }

    @Test
    void flagsComeFromTheCachedParameterUntilItIsReloaded() {
        // No parameter yet: an empty map is cached and every flag is off.
        assertTrue(PerBankcardServiceHelper.getBankCardParam().isEmpty());
        assertFalse(PerBankcardServiceHelper.getAuditStatus());

        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("hsbs_paramcfg");
        cfg.set("number", "perbankcard");
        SaveServiceHelper.save(new DynamicObject[]{cfg});
        Map<String, Object> param = new HashMap<>();
        param.put("needaudit", true);
        param.put("needupdateset", false);
        SWCSalaryParameterServiceHelper.setSalaryParam(cfg.getLong("id"), param);
        // Still false, because the empty map cached above hides the stored value.
        assertFalse(PerBankcardServiceHelper.getAuditStatus());

        PerBankcardServiceHelper.setBankCardCacheMap();
        assertEquals(param, PerBankcardServiceHelper.getBankCardParam());
        assertTrue(PerBankcardServiceHelper.getAuditStatus());
        // needupdateset is stored as false, which keeps the update-setting flag off.
        assertFalse(PerBankcardServiceHelper.getUpdateSettingStatus());
    }

    @Test
    void aCallerThatWaitedForTheLockKeepsWhatTheLoaderCached() throws Exception {
        DLock loader = DLock.create("hsbs_bankcardparam");
        // Takes the loader lock without waiting, so the thread started below finds it held.
        assertTrue(loader.tryLock(0));
        // A one-slot array lets the lambda hand its result back to the test thread.
        Map<?, ?>[] seen = new Map<?, ?>[1];
        Thread waiter = new Thread(() -> seen[0] = PerBankcardServiceHelper.getBankCardParam());
        waiter.start();
        // The waiter found no cached map and now waits for the lock.
        for (int i = 0; i < 400 && waiter.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(5);
        }
        Map<String, Object> loaded = Collections.singletonMap("needaudit", true);
        // Acts as the loader that holds the lock and fills the cache before releasing it.
        SWCAppCache.get("hsbs_bankcardparam").put("hsbs_bankcardparam", loaded);
        loader.unlock();
        waiter.join();
        // The waiter returns the map put in the cache rather than loading the stored parameter, of
        // which there is none.
        assertEquals(loaded, seen[0]);
        assertTrue(PerBankcardServiceHelper.getAuditStatus());
    }
}
