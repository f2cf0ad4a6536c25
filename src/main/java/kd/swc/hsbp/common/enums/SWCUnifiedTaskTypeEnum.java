/*
 * Each constant fixes the settings of one pool of the shared payroll thread pool: a key, a
 * priority, a thread-limit mode with its value, and a cap on queued tasks. The values are
 * constants read only through getters, so a pool's size can only be changed here.
 */
package kd.swc.hsbp.common.enums;

/**
 * 薪酬统一线程池的任务类型：键、优先级、线程限制方式与数量、任务队列上限
 */
public enum SWCUnifiedTaskTypeEnum {

    SWC_COMMONASYNCTHREADPOOL("swc_commonasyncthreadpool", 5, "fixed", 20, 10000),
    SWC_HSAS_PERSONSYNCTHREADPOOL("swc_hsas_personsyncthreadpool", 5, "fixed", 20, 10000),
    /**
     * Allows 10 threads where the other two allow 20; all three use priority 5, the "fixed" mode
     * and a 10000-task queue.
     */
    SWC_CERTUPDATETHREADPOOL("swc_certupdatethreadpool", 5, "fixed", 10, 10000);

    private final String key;
    private final int priority;
    private final String threadLimitedModel;
    private final int threadLimitedValue;
    private final int taskQueueMaxSize;

    SWCUnifiedTaskTypeEnum(String key, int priority, String threadLimitedModel, int threadLimitedValue,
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
