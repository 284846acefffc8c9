package com.talmeto.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fluent reflection over a class (static members, see {@link #forClass}) or an object
 * ({@link #wrap}). Fields and methods are looked up in the class and its superclasses, private
 * ones included, and made accessible. Failures are thrown as {@link ReflectionException}, which is
 * unchecked.
 */
public class Reflection {

    /** Unchecked wrapper of every reflection failure. */
    public static class ReflectionException extends RuntimeException {
        public ReflectionException(String message) {
            super(message);
        }

        public ReflectionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The wrapped object; for a class wrapper, the class itself. May be null for a result. */
    private final Object object;
    /** True when the static members of {@link #object} (a Class) are meant. */
    private final boolean isClass;

    private Reflection(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static Reflection forClass(Class<?> clazz) {
        if (clazz == null) {
            throw new ReflectionException("forClass: class is null");
        }
        return new Reflection(clazz, true);
    }

    public static Reflection wrap(Object object) {
        if (object == null) {
            throw new ReflectionException("wrap: object is null");
        }
        return new Reflection(object, false);
    }

    @SuppressWarnings("unchecked")
    public <T> T unwrap() {
        return (T) object;
    }

    /** A wrapper over the value of the named field (the value may be null). */
    public Reflection fieldOf(String name) {
        return new Reflection(getFieldValue(name), false);
    }

    public Object getFieldValue(String name) {
        Field field = findField(name);
        try {
            return field.get(target(field));
        } catch (IllegalAccessException e) {
            throw new ReflectionException("cannot read field " + name, e);
        }
    }

    public Reflection setField(String name, Object value) {
        Field field = findField(name);
        try {
            field.set(target(field), value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new ReflectionException("cannot set field " + name, e);
        }
        return this;
    }

    /**
     * Calls the named method with arguments matched by type (boxed primitives match their
     * primitive parameters, null matches any reference parameter). Returns a wrapper of the
     * result, which holds null for a void method.
     */
    public Reflection callMethod(String name, Object... args) {
        Object[] actual = args == null ? new Object[0] : args;
        Method method = findMethod(name, actual);
        try {
            Object result = method.invoke(target(method), actual);
            return new Reflection(result, false);
        } catch (InvocationTargetException e) {
            throw new ReflectionException("method " + name + " threw", e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new ReflectionException("cannot call method " + name, e);
        }
    }

    // ---------------------------------------------------------------------------------------

    private Class<?> type() {
        if (isClass) {
            return (Class<?>) object;
        }
        if (object == null) {
            throw new ReflectionException("wrapped object is null");
        }
        return object.getClass();
    }

    private Object target(java.lang.reflect.Member member) {
        boolean isStatic = Modifier.isStatic(member.getModifiers());
        if (isClass) {
            if (!isStatic) {
                throw new ReflectionException(member.getName() + " is not static");
            }
            return null;
        }
        return isStatic ? null : object;
    }

    private Field findField(String name) {
        for (Class<?> c = type(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new ReflectionException("no field " + name + " in " + type().getName());
    }

    private Method findMethod(String name, Object[] args) {
        Method compatible = null;
        for (Class<?> c = type(); c != null; c = c.getSuperclass()) {
            Method found = pick(c.getDeclaredMethods(), name, args);
            if (found != null) {
                compatible = found;
                break;
            }
        }
        if (compatible == null) {
            // public methods declared on interfaces (default methods)
            compatible = pick(type().getMethods(), name, args);
        }
        if (compatible == null) {
            throw new ReflectionException("no method " + name + " for " + args.length
                    + " argument(s) in " + type().getName());
        }
        compatible.setAccessible(true);
        return compatible;
    }

    /** An exact match by argument types if there is one, else the first compatible one. */
    private static Method pick(Method[] methods, String name, Object[] args) {
        Method compatible = null;
        for (Method m : methods) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (matches(params, args, true)) {
                return m;
            }
            if (compatible == null && matches(params, args, false)) {
                compatible = m;
            }
        }
        return compatible;
    }

    static boolean matches(Class<?>[] params, Object[] args, boolean exact) {
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i];
            Object a = args[i];
            if (a == null) {
                if (p.isPrimitive()) {
                    return false;
                }
                continue;
            }
            Class<?> boxed = box(p);
            if (exact ? boxed != a.getClass() : !boxed.isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        }
        return Void.class;
    }
}
