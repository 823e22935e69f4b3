/*
 * Stand-in for the Cronet kernel's CronetDependManager (org.chromium): holds the adapter the app registers.
 */
package org.chromium;

import com.bytedance.ttnet.cronet.a_2;

public class CronetDependManager {
    private static final CronetDependManager INSTANCE = new CronetDependManager();

    private volatile a_2 adapter;

    public static CronetDependManager inst() {
        return INSTANCE;
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
    }

    public a_2 getAdapter() {
        return adapter;
    }
}
