/*
 * Gets the Unsafe singleton once, by reflection on its private theUnsafe field. getFieldOffset and
 * putObject are used as a pair: the offset of a field found by reflection tells putObject where to
 * write in an object of that class, and no access check or final modifier stops the write.
 */
package com.bytedance.common.jato.util;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Writes object fields through Unsafe, which also replaces final fields.
 */
public class FieldSwapUtil {
    private static final Unsafe UNSAFE;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            // If this fails, the class cannot be used: its first use throws
            // ExceptionInInitializerError and every later use throws NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static long getFieldOffset(Field field) {
        return UNSAFE.objectFieldOffset(field);
    }

    public static void putObject(Object target, long offset, Object value) {
        UNSAFE.putObject(target, offset, value);
    }
}
