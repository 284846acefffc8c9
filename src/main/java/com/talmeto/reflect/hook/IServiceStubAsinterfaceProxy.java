package com.talmeto.reflect.hook;

import android.content.Context;

import java.lang.reflect.InvocationHandler;

/**
 * Base of the handlers that the shell's service-hook framework puts in front of a system service's
 * interface (the object its Stub.asInterface returns). The framework wraps that interface in a
 * java.lang.reflect.Proxy over the handler and sets base to the real interface, so calls that a
 * subclass does not change are passed on with method.invoke(base, args).
 */
public abstract class IServiceStubAsinterfaceProxy implements InvocationHandler {
    /**
     * The package manager the framework runs this process with; null until the framework sets it.
     * Handed to DialogUtil.checkPackage / isSpecialPackageManager by the subclasses.
     */
    protected static Object sPm;

    /** The real service interface that calls go on to. Set by the framework when it installs the hook. */
    protected Object base;

    protected Context context;

    /** Name of the hooked service, for the logs. Set by the framework. */
    protected String name;

    public IServiceStubAsinterfaceProxy(Context context) {
        this.context = context;
    }
}
