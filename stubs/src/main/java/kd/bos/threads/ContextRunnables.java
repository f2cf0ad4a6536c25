// Stand-in helper of the platform's thread pools: runs a task under a given RequestContext and restores the worker's own.
package kd.bos.threads;

import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;

final class ContextRunnables {

    private ContextRunnables() {
    }

    static Runnable wrap(Runnable task, RequestContext ctx) {
        final RequestContext captured = RequestContext.copy(ctx == null ? RequestContext.get() : ctx);
        return () -> {
            RequestContext old = RequestContext.get();
            RequestContext.set(captured);
            try {
                task.run();
            } finally {
                RequestContext.set(old);
            }
        };
    }

    static <T> Callable<T> wrap(Callable<T> task, RequestContext ctx) {
        final RequestContext captured = RequestContext.copy(ctx == null ? RequestContext.get() : ctx);
        return () -> {
            RequestContext old = RequestContext.get();
            RequestContext.set(captured);
            try {
                return task.call();
            } finally {
                RequestContext.set(old);
            }
        };
    }
}
