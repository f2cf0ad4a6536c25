// Stand-in for the platform's unified-pool task type: a key with a priority, a concurrent-thread limit and a waiting-queue size.
package kd.bos.unifiedthreadpool.tasktype;

public class TaskType {

    private final String key;
    private final int priority;
    /** How the limit value is read; "fixed": a number of threads. */
    private final String threadLimitedModel;
    private final int threadLimitedValue;
    private final int taskQueueMaxSize;

    public TaskType(String key, int priority, String threadLimitedModel, int threadLimitedValue,
            int taskQueueMaxSize) {
        this.key = key;
        this.priority = priority;
        this.threadLimitedModel = threadLimitedModel;
        this.threadLimitedValue = threadLimitedValue;
        this.taskQueueMaxSize = taskQueueMaxSize;
    }

    public String getKey() {
        return key;
    }

    public int getPriority() {
        return priority;
    }

    public String getThreadLimitedModel() {
        return threadLimitedModel;
    }

    public int getThreadLimitedValue() {
        return threadLimitedValue;
    }

    public int getTaskQueueMaxSize() {
        return taskQueueMaxSize;
    }
}
