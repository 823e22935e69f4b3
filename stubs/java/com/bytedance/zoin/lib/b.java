/*
 * Stand-in for the zoin library's library module (a module of compressed native libraries).
 */
package com.bytedance.zoin.lib;

import com.bytedance.zoin.model.AbstractModule;

public class b extends AbstractModule {
    public final boolean lazy;

    public b(String name, boolean lazy) {
        super(name);
        this.lazy = lazy;
    }
}
