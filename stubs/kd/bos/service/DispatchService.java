// Stand-in for the platform's remote dispatch: calls a method of a service by name.
package kd.bos.service;

public interface DispatchService {

    Object invoke(String factoryName, String serviceName, String methodName, Object... args);
}
