/*
 * Checks MutexServiceHelper's lock on an entity's data id, taken for a named operation and owned
 * by the current context's user and global session. session() swaps that context so one test can
 * act as several users. The first require succeeds, later ones fail and return the holder's lock
 * info, and only the holder may release. A release with nothing locked succeeds with a warn
 * status. A non-strict require lets the same user take over from another session, and releaseForce
 * frees a lock whatever its owner.
 */
package kd.swc.hsbp.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.swc.hsbp.common.model.MutexLockInfo;
import kd.swc.hsbp.common.util.BaseResult;

class MutexServiceHelperTest {

    private static final String ENTITY = "hsas_salaryfile";

    @AfterEach
    void resetContext() {
        // Clears the context so the last session set never reaches another test.
        RequestContext.set(null);
    }

    /** Makes the given user in the given session the current one. */
    private static void session(long userId, String sessionId) {
        // A fresh context rather than a copy, so only the user and session id are set.
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(userId);
        ctx.setGlobalSessionId(sessionId);
        RequestContext.set(ctx);
    }

    @Test
    void firstSessionHoldsTheLockAndOnlyItReleasesIt() {
        session(1L, "s1");
        BaseResult<MutexLockInfo> first = MutexServiceHelper.require(ENTITY, "101", "modify");
        assertTrue(first.isSuccess());
        // A successful require carries no data.
        assertNull(first.getData());

        session(2L, "s2");
        // A different operation on the same data id is still refused, so the lock covers the data
        // id and not only the operation.
        BaseResult<MutexLockInfo> second = MutexServiceHelper.require(ENTITY, "101", "audit");
        assertFalse(second.isSuccess());
        // The message names holder user 1 and its operation modify. The data gives the holder's
        // session s1 and, under opkey, its operation.
        assertEquals("数据正被用户1执行“modify”操作锁定，请稍后再试。", second.getMessage());
        assertEquals("s1", second.getData().getGlobalSession());
        assertEquals("modify", second.getData().getLockInfo().get("opkey"));

        // A release from another user's session fails, and the lock stays with s1.
        BaseResult<MutexLockInfo> foreignRelease = MutexServiceHelper.release(ENTITY, "101", "modify");
        assertFalse(foreignRelease.isSuccess());
        assertEquals("lock owner is not current user", foreignRelease.getMessage());
        BaseResult<MutexLockInfo> held = MutexServiceHelper.getMutexLockInfo(ENTITY, "101", "modify");
        assertTrue(held.isSuccess());
        assertEquals("s1", held.getData().getGlobalSession());

        session(1L, "s1");
        BaseResult<MutexLockInfo> release = MutexServiceHelper.release(ENTITY, "101", "modify");
        assertTrue(release.isSuccess());
        assertEquals("s1", release.getData().getGlobalSession());
        BaseResult<MutexLockInfo> free = MutexServiceHelper.getMutexLockInfo(ENTITY, "101", "modify");
        assertFalse(free.isSuccess());
        // Once released, getMutexLockInfo reports failure but still returns data, with a null
        // session.
        assertNull(free.getData().getGlobalSession());

        // Releasing a lock that is already gone still succeeds, with status warn and message not
        // locked.
        BaseResult<MutexLockInfo> again = MutexServiceHelper.release(ENTITY, "101", "modify");
        assertTrue(again.isSuccess());
        assertEquals("warn", again.getStatus());
        assertEquals("not locked", again.getMessage());
    }

    @Test
    void forceReleaseAndNonStrictLockIgnoreTheOwner() {
        session(1L, "s1");
        assertTrue(MutexServiceHelper.require(ENTITY, "102", "modify").isSuccess());
        // The same user in another session takes a non-strict lock over, but not a strict one.
        session(1L, "s3");
        // Same user in a new session s3: the strict default require fails.
        assertFalse(MutexServiceHelper.require(ENTITY, "102", "modify").isSuccess());
        // With false as the fourth argument, the lock passes to session s3.
        assertTrue(MutexServiceHelper.require(ENTITY, "102", "modify", false).isSuccess());
        assertEquals("s3", MutexServiceHelper.getMutexLockInfo(ENTITY, "102", "modify").getData().getGlobalSession());

        session(2L, "s2");
        // User 2 force-releases the lock held by user 1's session s3 and gets that lock's info
        // back.
        BaseResult<MutexLockInfo> forced = MutexServiceHelper.releaseForce(ENTITY, "102", "modify");
        assertTrue(forced.isSuccess());
        assertEquals("s3", forced.getData().getGlobalSession());
        // After the forced release, a require succeeds again.
        assertTrue(MutexServiceHelper.require(ENTITY, "102", "modify").isSuccess());
        assertTrue(MutexServiceHelper.release(ENTITY, "102", "modify").isSuccess());
        // releaseForce on an unlocked id also gives the not locked message.
        assertEquals("not locked", MutexServiceHelper.releaseForce(ENTITY, "102", "modify").getMessage());
    }
}
