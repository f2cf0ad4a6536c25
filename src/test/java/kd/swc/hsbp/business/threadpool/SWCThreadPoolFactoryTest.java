/*
 * Checks that SWC thread pools run submitted work under a request context: the caller's by
 * default, or one passed with the task. The first test submits to the async, import and formula
 * pools. It then counts concurrently running tasks to show the record-query pool runs at most two
 * at once. The second test drives the unified pool by task-type key, waits on a latch for both
 * tasks, and checks that an unknown key is rejected. The current context is reset after each test.
 */
package kd.swc.hsbp.business.threadpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;
import kd.swc.hsbp.common.enums.SWCUnifiedTaskTypeEnum;

class SWCThreadPoolFactoryTest {

    @AfterEach
    void restoreContext() {
        RequestContext.set(null);
    }

    /**
     * Copies the current context and changes only the user id, so a task can carry a user other
     * than the caller's.
     */
    private static RequestContext user(long userId) {
        RequestContext ctx = RequestContext.copy(RequestContext.get());
        ctx.setCurrUserId(userId);
        return ctx;
    }

    @Test
    void poolsRunSubmittedWorkWithTheRequestContext() throws Exception {
        RequestContext.set(user(3001L));
        // The task returns the user id it sees inside the pool; with no context passed, that is
        // the caller's 3001.
        assertEquals(3001L, (long) SWCThreadPoolFactory.getCommonAsyncThreadpool()
                .submit(() -> RequestContext.get().getCurrUserId()).get());
        // A context passed along with the task wins over the caller's, so the task sees 3002.
        assertEquals(3002L, (long) SWCThreadPoolFactory.getCommonImportThreadpool()
                .submit(() -> RequestContext.get().getCurrUserId(), user(3002L)).get());
        assertEquals(3001L, (long) SWCThreadPoolFactory.getFormulaCalThreadpool()
                .submit(() -> RequestContext.get().getCurrUserId()).get());

        // the record-query pool has two threads: four slow tasks never run more than two at a time
        ThreadPool twoThreads = SWCThreadPoolFactory.getBizdataRecordQueryThreadpool();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        List<Future<Object>> futures = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            futures.add(twoThreads.submit(() -> {
                // Each task raises the running count on entry and keeps the highest count seen in
                // most. The 100 ms sleep keeps tasks overlapping, so a pool with more threads
                // would push most above two.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                Thread.sleep(100L);
                running.decrementAndGet();
                return null;
            }));
        }
        // Waiting on every future makes sure all four tasks have finished before most is read.
        for (Future<Object> future : futures) {
            future.get();
        }
        assertEquals(2, most.get());
    }

    @Test
    void unifiedPoolRunsWorkOfItsTaskTypesWithTheGivenContext() throws InterruptedException {
        RequestContext.set(user(3001L));
        // The latch holds the asserts back until both unified tasks have stored their user ids,
        // for five seconds at most.
        CountDownLatch done = new CountDownLatch(2);
        AtomicLong given = new AtomicLong();
        AtomicLong callers = new AtomicLong();
        SWCUnifiedThreadPoolFactory.SERVICE.execute(() -> {
            given.set(RequestContext.get().getCurrUserId());
            done.countDown();
        }, SWCUnifiedTaskTypeEnum.SWC_CERTUPDATETHREADPOOL.getKey(), user(3003L), null);
        SWCUnifiedThreadPoolFactory.SERVICE.execute(() -> {
            callers.set(RequestContext.get().getCurrUserId());
            done.countDown();
        }, SWCUnifiedTaskTypeEnum.SWC_COMMONASYNCTHREADPOOL.getKey(), null, null);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(3003L, given.get());
        assertEquals(3001L, callers.get());
        // A type key with no pool makes execute itself throw RejectedExecutionException.
        assertThrows(RejectedExecutionException.class,
                () -> SWCUnifiedThreadPoolFactory.SERVICE.execute(() -> { }, "swc_nosuchtype", null, null));
    }
}
