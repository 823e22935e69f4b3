/*
 * Stand-in for ByteHook (com.bytedance.android.bytehook), the PLT hook library. Its init loads
 * the native library, here the stand-in libbytehook.so built from stubs/native.
 */
package com.bytedance.android.bytehook;

public class ByteHook {
    private static int initStatus = -1;

    /**
     * 0 once the library is loaded, nonzero otherwise; never throws.
     */
    public static synchronized int init() {
        if (initStatus != 0) {
            try {
                System.loadLibrary("bytehook");
                // Only loads the library, while ByteHook's init also runs its native setup and
                // returns that status.
                initStatus = 0;
            } catch (Throwable e) {
                initStatus = 1;
            }
        }
        return initStatus;
    }
}
