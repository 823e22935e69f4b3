/*
 * Stand-in for the zoin library's module model: a named set of compressed .so files.
 */
package com.bytedance.zoin.model;

public abstract class AbstractModule {
    private final String name;
    private volatile boolean decoded;

    protected AbstractModule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDecoded() {
        return decoded;
    }

    public void setDecoded(boolean decoded) {
        this.decoded = decoded;
    }
}
