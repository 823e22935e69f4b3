/*
 * Stand-in for the Cronet kernel's CronetAppProviderManager (org.chromium): holds the adapter the app registers.
 */
package org.chromium;

import com.bytedance.ttnet.cronet.a_2;

public class CronetAppProviderManager {
    private static final CronetAppProviderManager INSTANCE = new CronetAppProviderManager();

    private volatile a_2 adapter;

    public static CronetAppProviderManager inst() {
        return INSTANCE;
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
    }

    public a_2 getAdapter() {
        return adapter;
    }
}
