// Stand-in for the platform's service lookup: every app is served in this process, where the
// dispatch service calls the named service of ServiceFactory by reflection.
package kd.bos.service.lookup;

import java.lang.reflect.Method;

import kd.bos.service.DispatchService;
import kd.bos.service.ServiceFactory;

public class ServiceLookup {

    public static String getServiceAppId(String appId) {
        return appId;
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookup(Class<T> type, String appId) {
        DispatchService service = (factoryName, serviceName, methodName, args) -> {
            Object target = ServiceFactory.getService(serviceName);
            if (target == null) {
                throw new IllegalStateException("service not found: " + serviceName);
            }
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    try {
                        return method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
            throw new IllegalStateException("method not found: " + serviceName + "." + methodName);
        };
        return (T) service;
    }
}
