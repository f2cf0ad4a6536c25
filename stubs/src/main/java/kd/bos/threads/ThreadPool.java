// Stand-in for the platform's named thread pool: a Java executor whose workers run with the submitter's RequestContext.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPool {

    private final String name;
    private final ExecutorService executor;

    ThreadPool(String name, ExecutorService executor) {
        this.name = name;
        this.executor = executor;
    }

    public String getName() {
        return name;
    }

    /** Runs the task with a copy of the caller's RequestContext. */
    public <T> Future<T> submit(Callable<T> task) {
        return submit(task, null);
    }

    /** Runs the task with a copy of ctx, or of the caller's context when ctx is null. */
    public <T> Future<T> submit(Callable<T> task, RequestContext ctx) {
        return executor.submit(ContextRunnables.wrap(task, ctx));
    }

    public void execute(Runnable task) {
        execute(task, null);
    }

    public void execute(Runnable task, RequestContext ctx) {
        executor.execute(ContextRunnables.wrap(task, ctx));
    }
}
