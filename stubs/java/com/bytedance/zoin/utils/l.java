/*
 * Stand-in for the zoin library's path utility: the folder decompressed .so files go to.
 */
package com.bytedance.zoin.utils;

import com.bytedance.zoin.c;

import java.io.File;

public final class l {
    private l() {
    }

    public static File b() {
        File dir = new File(c.a().getContext().getFilesDir(), "zoin");
        dir.mkdirs();
        return dir;
    }
}
