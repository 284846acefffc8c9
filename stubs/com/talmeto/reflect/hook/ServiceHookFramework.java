package com.talmeto.reflect.hook;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the shell's service-hook framework (outside code: native, part of the shell's hook engine). On a
 * device it takes the interface that a system service's Stub.asInterface returns and hands the app a proxy of that
 * interface over one of the program's {@link IServiceStubAsinterfaceProxy} handlers. Here the caller hands it the
 * interface object itself; the hook is installed the same way: its base and name are set and a
 * java.lang.reflect.Proxy of the interface over the hook is returned, so every call on the proxy runs the hook's
 * invoke, which passes what it does not change on to the object handed in.
 */
public final class ServiceHookFramework {

    private ServiceHookFramework() {
    }

    /**
     * Installs hook in front of original (an object implementing the public interface serviceInterface) for the
     * service serviceName and returns the interface the app then uses.
     */
    public static <T> T install(String serviceName, Class<T> serviceInterface, T original,
                                IServiceStubAsinterfaceProxy hook) {
        hook.base = original;
        hook.name = serviceName;
        ClassLoader loader = serviceInterface.getClassLoader();
        if (loader == null) {
            loader = hook.getClass().getClassLoader();
        }
        return serviceInterface.cast(Proxy.newProxyInstance(loader, new Class<?>[]{serviceInterface}, hook));
    }

    /** The package manager the framework runs the process with (what the hooks hand to DialogUtil); null clears it. */
    public static void setPackageManager(Object packageManager) {
        IServiceStubAsinterfaceProxy.sPm = packageManager;
    }
}
