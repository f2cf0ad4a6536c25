// Stand-in for the platform's unified-pool abort policy: a task that cannot be taken is rejected with an exception.
package kd.bos.unifiedthreadpool.policy;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class AbortPolicy implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        throw new RejectedExecutionException("Task " + r + " rejected from " + executor);
    }
}
