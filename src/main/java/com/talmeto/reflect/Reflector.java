package com.talmeto.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection over one target object. Fields and methods are looked up in the target's class and
 * its superclasses, private ones included, and made accessible. Failures are thrown as the
 * unchecked {@link Reflection.ReflectionException}.
 */
public class Reflector {

    /** Parameter types and argument values of one method call. */
    public static class MethodArgs {
        final Class<?>[] types;
        final Object[] values;

        MethodArgs(Class<?>[] types, Object[] values) {
            this.types = types;
            this.values = values;
        }
    }

    /** Collects parameter types and values in order. */
    public static class MethodArgsBuilder {
        private final List<Class<?>> types = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        public MethodArgsBuilder() {
        }

        public MethodArgsBuilder add(Class<?> type, Object value) {
            types.add(type);
            values.add(value);
            return this;
        }

        public MethodArgs build() {
            return new MethodArgs(types.toArray(new Class<?>[0]), values.toArray());
        }
    }

    private final Object target;

    public Reflector(Object target) {
        if (target == null) {
            throw new Reflection.ReflectionException("Reflector: target is null");
        }
        this.target = target;
    }

    public boolean hasField(String name) {
        return lookupField(name) != null;
    }

    public Object getFieldValue(String name) {
        Field field = requireField(name);
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new Reflection.ReflectionException("cannot read field " + name, e);
        }
    }

    public void setFieldValue(String name, Object value) {
        Field field = requireField(name);
        try {
            field.set(target, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new Reflection.ReflectionException("cannot set field " + name, e);
        }
    }

    /** Calls the method with the given parameter types; null args means a no-argument method. */
    public Object invokeMethod(String name, MethodArgs args) {
        Class<?>[] types = args == null ? new Class<?>[0] : args.types;
        Object[] values = args == null ? new Object[0] : args.values;
        Method method = null;
        for (Class<?> c = target.getClass(); c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        if (method == null) {
            throw new Reflection.ReflectionException("no method " + name + " in " + target.getClass().getName());
        }
        try {
            method.setAccessible(true);
            return method.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw new Reflection.ReflectionException("method " + name + " threw", e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new Reflection.ReflectionException("cannot call method " + name, e);
        }
    }

    private Field requireField(String name) {
        Field field = lookupField(name);
        if (field == null) {
            throw new Reflection.ReflectionException("no field " + name + " in " + target.getClass().getName());
        }
        return field;
    }

    private Field lookupField(String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
