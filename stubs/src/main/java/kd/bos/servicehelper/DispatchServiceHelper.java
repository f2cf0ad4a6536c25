// Stand-in for the platform's dispatch service: calls a method of a service of another app. The stand-ins of the
// remote apps' services live in kd.bos.servicehelper.dispatch.<app>.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ClassUtils;

public final class DispatchServiceHelper {

    /** app/service -> the stand-in object serving it, made on first call. */
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    /** Calls methodName of the service registered for appId + serviceName with the params, by reflection. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Object service = SERVICES.computeIfAbsent(appId + "/" + serviceName, key -> standIn(appId, serviceName));
        if (service == null) {
            throw new IllegalStateException("No service " + serviceName + " registered for app " + appId
                    + " (cloud " + cloudId + ")");
        }
        Object[] args = params == null ? new Object[0] : params;
        Method method = findMethod(service.getClass(), methodName, args);
        try {
            return method.invoke(service, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /**
     * The stand-in of a remote app's service, found by name: kd.bos.servicehelper.dispatch.{appId}.{serviceName
     * without its leading "I"}, for example dispatch.haos.HAOSBatchAdminOrgInfoQueryService; null when there is none.
     */
    private static Object standIn(String appId, String serviceName) {
        String simpleName = serviceName.startsWith("I") ? serviceName.substring(1) : serviceName;
        try {
            return Class.forName("kd.bos.servicehelper.dispatch." + appId + "." + simpleName).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method findMethod(Class<?> type, String methodName, Object[] args) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] paramTypes = method.getParameterTypes();
            if (paramTypes.length != args.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < args.length && match; i++) {
                if (args[i] == null) {
                    match = !paramTypes[i].isPrimitive();
                } else {
                    match = ClassUtils.isAssignable(args[i].getClass(), paramTypes[i], true);
                }
            }
            if (match) {
                return method;
            }
        }
        throw new IllegalStateException("Service " + type.getName() + " has no method " + methodName + " for "
                + args.length + " argument(s)");
    }
}
