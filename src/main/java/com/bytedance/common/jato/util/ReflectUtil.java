/*
 * Looks up classes, fields and methods by name, walking from the given class up through its
 * superclasses so that private members of ancestors are found too. Field values are read with the
 * access check turned off. A missing class, member or value comes back as null.
 */
package com.bytedance.common.jato.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers that look through the whole class chain. Failures come back as null, never
 * as checked exceptions.
 */
public class ReflectUtil {
    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Field findField(Class<?> clazz, String name) {
        // The first class in the chain that declares the name wins, so a subclass field hides a
        // field of the same name higher up; interfaces are not searched.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        // Parameter types must match exactly, with no overload resolution; inherited interface
        // default methods are not found.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    public static Object getFieldValue(Object target, String name) {
        // A null target, a missing field and a refused read all give null, and so does a field
        // that holds null, so a caller cannot tell these cases apart.
        Field field = target == null ? null : findField(target.getClass(), name);
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
