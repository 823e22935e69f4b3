/*
 * collectMethods turns a module's annotated methods into BridgeMethod records in a shared map.
 * invokeMethod later calls one of them with arguments parsed from JSON, fixing the number types
 * that JSON parsing leaves. The two meet through BridgeMethod, whose params give the order in
 * which the arguments must be listed.
 */
package com.bytedance.ttgame.framework.gumiho.bridge.utils;

import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gumiho.bridge.model.BridgeMethod;
import com.bytedance.ttgame.framework.gumiho.bridge.model.BridgeParam;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * Puts each public method of the module that carries {@link GBridgeMethod} into methods, keyed
     * by its call name. A parameter is read from the JSON key its {@link GBridgeParam} names.
     */
    public static void collectMethods(Object module, Map<String, BridgeMethod> methods) {
        // getMethods gives only public methods, inherited ones included, in no fixed order. A
        // repeated callName keeps whichever comes last and replaces any earlier entry in the map,
        // even one from another module.
        for (Method method : module.getClass().getMethods()) {
            GBridgeMethod bridgeMethod = method.getAnnotation(GBridgeMethod.class);
            if (bridgeMethod == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Parameter[] parameters = method.getParameters();
            List<BridgeParam> params = new ArrayList<>(types.length);
            for (int i = 0; i < types.length; i++) {
                // Without @GBridgeParam, the key is the reflected name, which is "arg0", "arg1"
                // and so on unless the class file keeps parameter names.
                String key = parameters[i].getName();
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof GBridgeParam) {
                        key = ((GBridgeParam) annotation).value();
                    }
                }
                params.add(new BridgeParam(types[i], key, parameters[i].getName()));
            }
            methods.put(bridgeMethod.callName(), new BridgeMethod(module, method, bridgeMethod.sync(), params));
        }
    }

    /**
     * Calls the method with the arguments, each number coerced to the parameter's numeric type.
     */
    public static Object invokeMethod(Object target, Method method, List<Object> args) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = args.toArray();
        // Arguments or parameters beyond the shorter length are left alone; Method.invoke then
        // rejects a count mismatch with IllegalArgumentException.
        for (int i = 0; i < values.length && i < types.length; i++) {
            if (values[i] instanceof Number) {
                values[i] = coerce((Number) values[i], types[i]);
            }
        }
        return method.invoke(target, values);
    }

    private static Object coerce(Number number, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            // Truncates: a JSON 2.9 passed to an int parameter arrives as 2, and a 3 for a long
            // parameter becomes Long 3.
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        }
        // Other types, such as byte or Object, get the number unchanged.
        return number;
    }
}
