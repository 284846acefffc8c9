package com.talmeto.reflect.hook;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/**
 * Test helper: a public interface made at run time whose methods are named by hidden-string tokens. The hooks'
 * method-name gates compare Method.getName() with a token (Entry hands it back unchanged): the same token on both
 * sides meets. javac cannot give a method such a name (the tokens start with a digit); the class-file format can.
 * Every method is {@code Object name(Object, Object)}.
 */
public final class TokenMethods {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private TokenMethods() {
    }

    public static Class<?> define(String... names) {
        final String name = "com.talmeto.reflect.hook.TokenService" + COUNT.incrementAndGet();
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT | Opcodes.ACC_INTERFACE,
                name.replace('.', '/'), null, "java/lang/Object", null);
        for (String method : names) {
            writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, method,
                    "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", null, null).visitEnd();
        }
        writer.visitEnd();
        final byte[] bytes = writer.toByteArray();
        return new ClassLoader(TokenMethods.class.getClassLoader()) {
            Class<?> load() {
                return defineClass(name, bytes, 0, bytes.length);
            }
        }.load();
    }

    public static Method method(Class<?> type, String name) throws NoSuchMethodException {
        return type.getMethod(name, Object.class, Object.class);
    }
}
