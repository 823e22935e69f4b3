/*
 * Holds both the key and the reflected name, which match unless @GBridgeParam renamed the key.
 * type may be a primitive class, so getTypeName gives for example "int" or "String".
 */
package com.bytedance.ttgame.framework.gumiho.bridge.model;

/**
 * One parameter of a bridge method: its Java type, the JSON key it is read from and its name.
 */
public class BridgeParam {
    private final Class<?> type;
    private final String key;
    private final String paramName;

    public BridgeParam(Class<?> type, String key, String paramName) {
        this.type = type;
        this.key = key;
        this.paramName = paramName;
    }

    public String getTypeName() {
        return type.getSimpleName();
    }

    public Class<?> getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getParamName() {
        return paramName;
    }
}
