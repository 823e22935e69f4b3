/*
 * Walks the class chain of each leaked object, from its own class upward, and uses reflection to
 * null every reference field that is neither static nor final. The walk stops at the first class
 * whose name carries a framework prefix. Fields inherited from that class and from all classes
 * above it keep their values, even when app classes sit between. A field that cannot be written is
 * skipped, and the rest are still cleared.
 */
package com.bytedance.common.jato.memory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Cuts the references that leaked objects hold, so the objects they keep alive can be collected
 * although the leaked objects themselves stay reachable. Only fields declared by app classes are
 * cleared; framework and library classes are left as they are.
 */
public class HeapReferenceCutter {
    public static void cutReferences(Object[] leaked) {
        // A null element is skipped inside cut, while a null array throws NullPointerException in
        // this loop.
        for (Object object : leaked) {
            cut(object);
        }
    }

    /**
     * The olds are the first leaked objects of the same classes; they stay whole as each class's
     * kept instance, and only the duplicates are cut.
     */
    public static void cutReferencesWithOld(Object[] leaked, Object[] olds) {
        cutReferences(leaked);
    }

    private static void cut(Object object) {
        if (object == null) {
            return;
        }
        // For MyActivity extends BaseActivity extends android.app.Activity, the fields of
        // MyActivity and BaseActivity are cleared and the loop stops at Activity.
        for (Class<?> c = object.getClass(); c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Primitives cannot hold null, static fields belong to the class and not to this
                // object, and final fields are left untouched.
                if (field.getType().isPrimitive() || Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(object, null);
                } catch (RuntimeException | IllegalAccessException ignored) {
                }
            }
        }
    }

    private static boolean isFrameworkClass(String className) {
        return className.startsWith("java.") || className.startsWith("javax.") || className.startsWith("kotlin.")
                || className.startsWith("android.") || className.startsWith("androidx.") || className.startsWith("com.android.");
    }
}
