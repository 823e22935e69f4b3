/*
 * Final fields set once by ReflectUtils.collectMethods. target is the module instance that the
 * method is invoked on, and params keeps the method's parameter order, which the arguments given
 * to invokeMethod must follow.
 */
package com.bytedance.ttgame.framework.gumiho.bridge.model;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A registered bridge method: the module that holds it, the method and its parameters.
 */
public class BridgeMethod {
    private final Object target;
    private final Method method;
    private final boolean sync;
    private final List<BridgeParam> params;

    public BridgeMethod(Object target, Method method, boolean sync, List<BridgeParam> params) {
        this.target = target;
        this.method = method;
        this.sync = sync;
        // The list is kept as given, not copied.
        this.params = params;
    }

    public boolean isSync() {
        return sync;
    }

    public Object getTarget() {
        return target;
    }

    public Method getMethod() {
        return method;
    }

    public List<BridgeParam> getParams() {
        return params;
    }
}
