// Stand-in for the platform's unified thread pool factory: builds a pool for an app from a strategy.
package kd.bos.unifiedthreadpool.api;

public final class ThreadPoolFactory {

    private ThreadPoolFactory() {
    }

    public static ThreadExecutorService create(String appName, String poolName, ThreadPoolStrategy strategy) {
        return new ThreadExecutorService(appName + "-" + poolName, strategy);
    }
}
