// Stand-in for the platform's background-task monitor: watches a scheduler task and removes it from the client task
// list once it has ended.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class BackgroundTaskSubscriber implements Runnable {

    private static final long POLL_MILLIS = 1000L;

    private final RequestContext requestContext;
    private final JobFormInfo jobFormInfo;
    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext requestContext, JobFormInfo jobFormInfo, String taskId) {
        this.requestContext = requestContext;
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        RequestContext old = RequestContext.get();
        RequestContext.set(requestContext);
        try {
            while (true) {
                TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
                if (task == null || task.isTaskEnd()) {
                    TaskClientProxy.delTask(jobFormInfo, taskId, null);
                    return;
                }
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } finally {
            RequestContext.set(old);
        }
    }
}
