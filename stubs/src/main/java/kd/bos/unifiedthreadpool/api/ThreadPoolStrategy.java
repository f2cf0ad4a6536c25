// Stand-in for the platform's unified-pool strategy: thread counts, idle time, rejection policy and registered task types.
package kd.bos.unifiedthreadpool.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;

import kd.bos.unifiedthreadpool.policy.AbortPolicy;
import kd.bos.unifiedthreadpool.tasktype.TaskType;

public class ThreadPoolStrategy {

    private int minThreadNum;
    private int maxThreadNum;
    private int overflowThreadNum;
    private long threadIdeMinutes;
    private RejectedExecutionHandler rejectedExecutionHandler = new AbortPolicy();
    private final List<TaskType> taskTypes = new ArrayList<>();

    ThreadPoolStrategy() {
    }

    public ThreadPoolStrategy setMinThreadNum(int minThreadNum) {
        this.minThreadNum = minThreadNum;
        return this;
    }

    public ThreadPoolStrategy setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
        return this;
    }

    public ThreadPoolStrategy setOverflowThreadNum(int overflowThreadNum) {
        this.overflowThreadNum = overflowThreadNum;
        return this;
    }

    public ThreadPoolStrategy setThreadIdeMinutes(long threadIdeMinutes) {
        this.threadIdeMinutes = threadIdeMinutes;
        return this;
    }

    public ThreadPoolStrategy setRejectedExecutionHandler(RejectedExecutionHandler handler) {
        this.rejectedExecutionHandler = handler;
        return this;
    }

    public ThreadPoolStrategy register(List<TaskType> types) {
        this.taskTypes.addAll(types);
        return this;
    }

    int getMinThreadNum() {
        return minThreadNum;
    }

    int getMaxThreadNum() {
        return maxThreadNum;
    }

    int getOverflowThreadNum() {
        return overflowThreadNum;
    }

    long getThreadIdeMinutes() {
        return threadIdeMinutes;
    }

    RejectedExecutionHandler getRejectedExecutionHandler() {
        return rejectedExecutionHandler;
    }

    List<TaskType> getTaskTypes() {
        return Collections.unmodifiableList(taskTypes);
    }
}
