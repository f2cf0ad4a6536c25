package kd.swc.hsbp.common.util;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 微服务调用工具类：通过平台分发服务调用其他应用的服务
 */
public class SWCMServiceUtils {

    /** Cloud of the HR applications (hrcs, hbss, haos, brm, ...). */
    public static final String HRMP_CLOUD = "hrmp";

    /**
     * Calls methodName of serviceName in app appId of cloud cloudId and returns its result.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
    }

    /**
     * Same as invokeBizService on the "hrmp" cloud.
     */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        return invokeBizService(HRMP_CLOUD, appId, serviceName, methodName, params);
    }
}
