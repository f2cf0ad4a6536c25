// Stand-in for the platform's service locator: hands out the stand-in implementation of a platform service interface.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.coderule.api.CodeRuleServiceImpl;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceImpl;
import kd.bos.mservice.attachment.AttachmentServiceImpl;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.schedule.api.InMemoryScheduleManager;
import kd.bos.schedule.api.ScheduleManager;

public final class ServiceFactory {

    private static final Map<Class<?>, Supplier<?>> FACTORIES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        FACTORIES.put(ScheduleManager.class, InMemoryScheduleManager::get);
        FACTORIES.put(ILogService.class, LogServiceImpl::new);
        FACTORIES.put(IAttachmentService.class, AttachmentServiceImpl::new);
        FACTORIES.put(ICodeRuleService.class, CodeRuleServiceImpl::new);
        FACTORIES.put(PermissionService.class, PermissionServiceImpl::new);
    }

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.computeIfAbsent(serviceClass, c -> {
            Supplier<?> factory = FACTORIES.get(c);
            if (factory == null) {
                throw new IllegalArgumentException("No service registered for " + c.getName());
            }
            return factory.get();
        });
        return (T) service;
    }
}
