// Stand-in for the platform's unified thread pool: a Java executor shared by task types, each type capped in running
// threads and waiting tasks; workers run with the submitter's RequestContext.
package kd.bos.unifiedthreadpool.api;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.unifiedthreadpool.tasktype.TaskType;

public class ThreadExecutorService {

    private final ThreadPoolExecutor executor;
    private final Map<String, TypeSlot> slots = new HashMap<>();

    ThreadExecutorService(String name, ThreadPoolStrategy strategy) {
        int max = Math.max(1, strategy.getMaxThreadNum() + strategy.getOverflowThreadNum());
        int core = Math.min(Math.max(0, strategy.getMinThreadNum()), max);
        AtomicInteger seq = new AtomicInteger();
        this.executor = new ThreadPoolExecutor(core, max, Math.max(1L, strategy.getThreadIdeMinutes()),
                TimeUnit.MINUTES,
                new SynchronousQueue<>(), r -> {
                    Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }, strategy.getRejectedExecutionHandler());
        for (TaskType type : strategy.getTaskTypes()) {
            slots.put(type.getKey(),
                    new TypeSlot(Math.max(1, type.getThreadLimitedValue()), type.getTaskQueueMaxSize()));
        }
    }

    /**
     * Runs the task under the given task type, with a copy of requestContext (the caller's context when null).
     * A task over the type's thread limit waits in the type's queue; a full queue or an unknown type is rejected.
     */
    public void execute(Runnable task, String taskTypeKey, RequestContext requestContext,
            OperationContext operationContext) {
        TypeSlot slot = slots.get(taskTypeKey);
        if (slot == null) {
            throw new RejectedExecutionException("Unregistered task type: " + taskTypeKey);
        }
        final RequestContext ctx = RequestContext.copy(requestContext == null ? RequestContext.get() : requestContext);
        Runnable wrapped = () -> {
            RequestContext old = RequestContext.get();
            RequestContext.set(ctx);
            try {
                task.run();
            } finally {
                RequestContext.set(old);
            }
        };
        slot.offer(wrapped);
    }

    private final class TypeSlot {
        private final int limit;
        private final int queueMaxSize;
        private final Deque<Runnable> waiting = new ArrayDeque<>();
        private int running;

        TypeSlot(int limit, int queueMaxSize) {
            this.limit = limit;
            this.queueMaxSize = queueMaxSize;
        }

        void offer(Runnable task) {
            synchronized (this) {
                if (running >= limit) {
                    if (waiting.size() >= queueMaxSize) {
                        throw new RejectedExecutionException("Task queue of the task type is full");
                    }
                    waiting.addLast(task);
                    return;
                }
                running++;
            }
            start(task);
        }

        private void start(Runnable task) {
            try {
                executor.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        next();
                    }
                });
            } catch (RuntimeException e) {
                synchronized (this) {
                    running--;
                }
                throw e;
            }
        }

        private void next() {
            Runnable task;
            synchronized (this) {
                task = waiting.pollFirst();
                if (task == null) {
                    running--;
                    return;
                }
            }
            start(task);
        }
    }
}
