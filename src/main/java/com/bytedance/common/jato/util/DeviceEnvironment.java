/*
 * Answers device and runtime questions: emulator, root, VM version, SDK level and system
 * properties. The emulator checks cache a -1/0/1 state under the class lock, and the root check
 * caches a volatile Boolean, so each probe normally runs once per process. getSystemProperty
 * reaches SystemProperties.get by reflection and serves both the emulator check and the preview
 * SDK check. The static block loads the native library, which getSdkVersion relies on for
 * nGetArtApexVersion.
 */
package com.bytedance.common.jato.util;

import com.bytedance.common.jato.NativeLibLoader;

import java.io.File;
import java.lang.reflect.Method;

public class DeviceEnvironment {
    private static final String vmVersion;

    /**
     * The value -1 means not yet checked, 1 means true and 0 means false. emulatorCache uses the
     * same scheme.
     */
    private static int emulatorArmCache = -1;

    private static int emulatorCache = -1;

    /**
     * This stays null until the first isRooted call. It is volatile so a result written by one
     * thread is seen by others, although two concurrent first calls may both scan the paths.
     */
    private static volatile Boolean rootCache;

    static {
        NativeLibLoader.loadLibrary();
        vmVersion =  System.getProperty("java.vm.version", "");
    }

    /**
     * 该标志通过检查 libc.so 的位置来判断虚拟机是否运行在arm主机上。
     * @return 是否运行在arm主机上。
     */
    public static synchronized boolean isEmulatorTrans2Arm() {
        if (emulatorArmCache != -1) {
            return  emulatorArmCache > 0;
        }
        File file = new File("/system/lib/arm/nb/libc.so");
        if (file.exists()) {
            emulatorArmCache = 1;
        } else {
            emulatorArmCache = 0;
        }
        return emulatorArmCache > 0;
    }

    public static synchronized boolean isEmulator() {
        if (emulatorCache != -1) {
            return  emulatorCache > 0;
        }
        try {
            // A null property makes equals throw, and the catch turns that into 0, as it does for
            // any reflection failure. Only the exact string 1 counts as an emulator.
            String qemu = getSystemProperty("ro.kernel.qemu");
            if (qemu.equals("1")) {
                emulatorCache = 1;
            } else {
                emulatorCache = 0;
            }
        } catch (Throwable e) {
            emulatorCache = 0;
        }
        return  emulatorCache > 0;
    }

    public static synchronized String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", new Class[]{String.class});
            // get is static, so the class object passed as the receiver is ignored.
            return (String) method.invoke(systemProperties, new Object[]{key});
        } catch (Throwable throwable) {
            if (throwable instanceof RuntimeException) {
                throw ((RuntimeException)throwable);
            } else {
                // rethrow lets checked exceptions such as InvocationTargetException escape
                // unwrapped, so callers see the original type even though no throws clause
                // declares it.
                throw rethrow(throwable);
            }
        }
    }

    public static int getPreviewSdkVersion() {
        int previewSdkVersion = 0;
        try {
            // Any lookup or parse failure, such as a non-numeric value, leaves the default of 0.
            previewSdkVersion = Integer.parseInt(getSystemProperty("ro.build.version.preview_sdk"));
        } catch (Exception unused) {
        }
        return previewSdkVersion;
    }

    public static boolean isModernVmVersion() {
        try {
            // Only the first character is read: 2.1.0 gives 2 and so true, while 1.6.0 gives 1 and
            // so false. A null or empty version, or a first character that makes parseInt throw,
            // counts as modern.
            return (vmVersion == null || vmVersion.length() < 1 || Integer.parseInt(String.valueOf(vmVersion.charAt(0))) >= 2);
        } catch (Exception unused) {
            return true;
        }
    }

    public static int getSdkVersion() {
        // Outside 31 to 35 inclusive, SDK_INT is returned unchanged, so 30 gives 30. Inside that
        // range, for example 33, the value comes from nGetArtApexVersion instead.
        if (android.os.Build.VERSION.SDK_INT < 31 || android.os.Build.VERSION.SDK_INT > 35) {
            return android.os.Build.VERSION.SDK_INT;
        }
        return nGetArtApexVersion();
    }

    public static boolean isRooted() {
        if (rootCache != null) {
            return rootCache.booleanValue();
        }
        String[] paths = {"/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/xbin/su"
                , "/system/bin/su", "/system/bin/.ext/su", "/system/bin/failsafe/su", "/system/sd/xbin/su"
                , "/system/usr/we-need-root/su", "/sbin/su", "/su/bin/su"};
        // The loop stops at the first path that exists. A path whose check throws is skipped
        // rather than treated as root.
        for (String path : paths) {
            try {
                if (new File(path).exists()) {
                    rootCache = true;
                    return true;
                }
            } catch (Throwable ignored) {

            }
        }
        rootCache = false;
        return false;
    }

    private static native int nGetArtApexVersion();

    // 原样抛出受检异常，无需声明或包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
