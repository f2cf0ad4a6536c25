// Stand-in for the platform's unified-pool strategy factory.
package kd.bos.unifiedthreadpool.api;

public final class ThreadPoolStrategyFactory {

    private ThreadPoolStrategyFactory() {
    }

    public static ThreadPoolStrategy create() {
        return new ThreadPoolStrategy();
    }
}
