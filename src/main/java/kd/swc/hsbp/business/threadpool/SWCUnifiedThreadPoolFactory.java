/*
 * Builds a single shared unified executor named "swc-threadpool" in group "swc" when the class is
 * initialized. Its capacity comes from the sum of the per-task-type thread limits declared in
 * SWCUnifiedTaskTypeEnum. Each enum constant is also registered as a TaskType, and callers route a
 * task by passing that constant's key to SERVICE.execute.
 */
package kd.swc.hsbp.business.threadpool;

import java.util.ArrayList;
import java.util.List;

import kd.bos.unifiedthreadpool.api.ThreadExecutorService;
import kd.bos.unifiedthreadpool.api.ThreadPoolFactory;
import kd.bos.unifiedthreadpool.api.ThreadPoolStrategy;
import kd.bos.unifiedthreadpool.api.ThreadPoolStrategyFactory;
import kd.bos.unifiedthreadpool.policy.AbortPolicy;
import kd.bos.unifiedthreadpool.tasktype.TaskType;
import kd.swc.hsbp.common.enums.SWCUnifiedTaskTypeEnum;

/**
* 薪酬类统一线程池配置
*/
public class SWCUnifiedThreadPoolFactory {

    /**
     * 默认最小线程数
     */
    private static final int    NUM_MINTHREAD       = 50;

    /**
     * 默认最大线程数
     */
    private static final int    NUM_MAXTHREAD       = 150;

    /**
     * 默认弹性线程数
     */
    private static final int    NUM_OVERFLOWTHREAD  = 20;

    /**
     * 获得默认统一线程池
     */
    public static final ThreadExecutorService SERVICE      = ThreadPoolFactory.create("swc", "swc-threadpool", getDefaultThreadPoolStrategy());

    /**
    * 根据枚举配置构造默认线程池策略
    */
    private static ThreadPoolStrategy getDefaultThreadPoolStrategy() {

        ThreadPoolStrategy strategy = ThreadPoolStrategyFactory.create();

        // For example, a sum of 40 gives min 40, max 40 and overflow 0. A sum of 160 gives min 50,
        // max 150 and overflow 10. A sum of 200 gives min 50, max 150, and an overflow of 50 that
        // is then capped at 20.
        int sumThreadNum = getSumThreadNum();
        // 最小线程数
        int minThreadNum = sumThreadNum <= NUM_MINTHREAD ? sumThreadNum : NUM_MINTHREAD;
        // 最大线程数
        int maxThreadNum = sumThreadNum <= NUM_MAXTHREAD ? sumThreadNum : NUM_MAXTHREAD;
        // 弹性线程数
        int overflowThreadNum = sumThreadNum - NUM_MAXTHREAD;
        // When the sum is below 150 the subtraction goes negative, and this clamps it to 0.
        overflowThreadNum = overflowThreadNum < 0 ? 0 : overflowThreadNum;
        // 弹性线程数最大不超过20
        overflowThreadNum = overflowThreadNum < NUM_OVERFLOWTHREAD ? overflowThreadNum : NUM_OVERFLOWTHREAD;
        strategy.setMinThreadNum(minThreadNum)
                .setMaxThreadNum(maxThreadNum)
                .setOverflowThreadNum(overflowThreadNum)
                // 线程池中线程的空闲存活时间为1分钟
                .setThreadIdeMinutes(1L);
        // 拒绝策略采用中止策略
        strategy.setRejectedExecutionHandler(new AbortPolicy());
        // 任务类型配置
        strategy.register(getTaskType());
        return strategy;
    }

    /**
    * 获取枚举类配置所有线程池线程总数
    */
    private static int getSumThreadNum() {

        int num = 0;
        // Adds every constant's thread limit regardless of its limit model, so the total counts
        // all task types, whether or not they run at the same time.
        for (SWCUnifiedTaskTypeEnum taskTypeEnum : SWCUnifiedTaskTypeEnum.values()) {
            num += taskTypeEnum.getThreadLimitedValue();
        }
        return num;
    }

    /**
    * 构造线程任务列表
    */
    private static List<TaskType> getTaskType() {

        // Sized to the number of enum constants, because each one produces exactly one TaskType.
        List<TaskType> taskTypeList  = new ArrayList<>(SWCUnifiedTaskTypeEnum.values().length);
        for (SWCUnifiedTaskTypeEnum taskTypeEnum : SWCUnifiedTaskTypeEnum.values()) {
            // Each task type carries the enum's key, priority, limit model, limit value and
            // maximum queue size, in that constructor order.
            TaskType taskType = new TaskType(
                    taskTypeEnum.getKey(),
                    taskTypeEnum.getPriority(),
                    taskTypeEnum.getThreadLimitedModel(),
                    taskTypeEnum.getThreadLimitedValue(),
                    taskTypeEnum.getTaskQueueMaxSize());
            taskTypeList.add(taskType);
        }
        return taskTypeList;

    }


    /**
     * Shows routing: the second argument is an enum key, which selects the registered task type
     * and its limits. The other two arguments are passed as null.
     */
    private static void main(String[] args) {

        // 通用异步线程池
        SERVICE.execute( () -> {
        }, SWCUnifiedTaskTypeEnum.SWC_COMMONASYNCTHREADPOOL.getKey(),null, null);

        // 人员同步线程池
        SERVICE.execute( () -> {
        }, SWCUnifiedTaskTypeEnum.SWC_HSAS_PERSONSYNCTHREADPOOL.getKey(),null, null);
    }

}
