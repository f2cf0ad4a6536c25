/*
 * Reaches the task service of the shared-service ("ssc") app through the platform's remote
 * business-service dispatch, one method for each ITaskService operation: query by bill id,
 * terminate, and delete by task id. Each method passes the caller's parameter map through
 * unchanged as the only argument and casts the returned object to a map.
 */
package kd.swc.hsbp.business.ssc;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class SSCServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(SSCServiceHelper.class);

    /**
     * 任务查询服务 根据单据id 查询（不区分单据类型  提供了一个通用的入口）
     * 调用失败时返回 null
     */
    public static Map<String, Object> taskQueryByBillId(Map<String, Object> paramMap){
        try {
            // The map is wrapped in a one-element Object array because invokeBizService takes the
            // remote method's arguments as an array.
            return (Map) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService", "taskQueryByBillId",
                new Object[]{paramMap});
        } catch (Exception e) {
            // Only the exception message is logged, at info level, so the stack trace is not kept.
            LOGGER.info("SSCServiceHelper  taskQueryByBillId error : {}",e.getMessage());
            return null;
        }
    }

    /**
     * 终止单据
     * 调用失败时返回 null
     */
    public static Map<String, Object> taskApproveByTerminate(Map<String, Object> paramMap){
        try {
            return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService", "taskApproveByTerminate",
                new Object[]{paramMap});
        } catch (Exception e) {
            LOGGER.info("SSCServiceHelper  taskApproveByTerminate error : {}",e.getMessage());
            return null;
        }
    }

    /**
     * 根据taskid来删除任务
     * 调用失败时返回 null
     */
    public static Map<String, Object> taskDeleteByTaskId(Map<String, Object> paramMap){
        try {
            return (Map) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService", "taskDeleteByTaskId",
                new Object[]{paramMap});
        } catch (Exception e) {
            LOGGER.info("SSCServiceHelper  taskDeleteByTaskId error : {}",e.getMessage());
            return null;
        }
    }

}
