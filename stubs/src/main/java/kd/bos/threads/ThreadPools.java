// Stand-in for the platform's thread pool factory: named fixed pools on Java executors, handing the RequestContext to workers.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int nThreads) {
        return new ThreadPool(name, newExecutor(name, nThreads));
    }

    /** A plain fixed executor; tasks submitted to it run with a copy of the submitter's RequestContext. */
    public static ExecutorService newExecutorService(String name, int nThreads) {
        return new ContextExecutorService(newExecutor(name, nThreads));
    }

    /** Runs the task once on a new daemon thread, with a copy of the caller's RequestContext. */
    public static void executeOnce(String name, Runnable task) {
        Thread thread = new Thread(ContextRunnables.wrap(task, null), name);
        thread.setDaemon(true);
        thread.start();
    }

    static ExecutorService newExecutor(String name, int nThreads) {
        AtomicInteger seq = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        return Executors.newFixedThreadPool(nThreads, factory);
    }
}
