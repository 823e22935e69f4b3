/*
 * Asks native code to expand dex caches with given chunk sizes, passing this class's ClassLoader.
 * The static expanded flag stops expandWithSizes from running twice, and both entry points set it
 * before the native call, so a failed native call is not retried through expandWithSizes. expand
 * never checks the flag.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.jato.NativeLibLoader;

import dalvik.annotation.optimization.FastNative;

public class DexCacheExpandOpt {

    /**
     * Set by either entry point before calling expandInner, whatever that call returns.
     */
    private static volatile boolean expanded = false;
    private static native boolean expandInner(ClassLoader classLoader, int defaultChunkSize, int systemChunkSize, int appImageChunkSize, int bootImageChunkSize);
    @FastNative
    public static native void checkHitExpand();

    static {
        NativeLibLoader.loadLibrary();
    }

    /**
     * Sizes of 1024 or less return false. Any other size is passed as the default chunk size, with
     * the other three sizes set to 0.
     */
    public static boolean expand(int chunkSize) {
        if (chunkSize <= 1024) {
            return false;
        }

        expanded = true;
        return expandInner(DexCacheExpandOpt.class.getClassLoader(), chunkSize, 0, 0, 0);
    }

    /**
     * Builds a device label from brand and model. For example, brand "Foo" and model "Bar 1" give
     * "Foo Bar 1", while model "Foo X" is returned as is. An empty model falls back to the brand,
     * or to "unknown" when that is empty too.
     */
    private static String deviceName() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return TextUtils.isEmpty(brand) ? "unknown" : brand;
        }

        if (brand != null && !model.contains(brand)) {
            return brand + " " + model;
        }

        return model;
    }
    public static boolean expandWithSizes(int defaultChunkSize,
                                          int systemChunkSize,
                                          int appImageChunkSize,
                                          int bootImageChunkSize) {


        String deviceName = deviceName();
        if (deviceName == null) {
            return false;
        }

        // Device names containing "aosp", in any letter case, are skipped.
        if (deviceName.toLowerCase().contains("aosp")) {
            return false;
        }

        if (expanded) {
            return false;
        }

        // Any size of 1024 or less becomes 0. For example, (2048, 512, 0, 4096) becomes (2048, 0,
        // 0, 4096).
        if (defaultChunkSize <= 1024) {
            defaultChunkSize = 0;
        }
        if (systemChunkSize <= 1024) {
            systemChunkSize = 0;
        }
        if (appImageChunkSize <= 1024) {
            appImageChunkSize = 0;
        }
        if (bootImageChunkSize <= 1024) {
            bootImageChunkSize = 0;
        }

        if (defaultChunkSize == 0 && systemChunkSize == 0 && appImageChunkSize == 0 && bootImageChunkSize == 0) {
            return false;
        }

        // Runs after the all-zero check. If the system size was the only positive one, expandInner
        // is still reached with all four sizes 0.
        if (systemChunkSize > 0 && deviceName.toLowerCase().contains("samsung")) {
            systemChunkSize = 0;
        }

        expanded = true;
        return expandInner(
                DexCacheExpandOpt.class.getClassLoader(),
                defaultChunkSize,
                systemChunkSize,
                appImageChunkSize,
                bootImageChunkSize
        );
    }
}
