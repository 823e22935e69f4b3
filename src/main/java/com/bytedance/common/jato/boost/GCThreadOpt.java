/*
 * Lazily created singleton that wraps two native calls changing GC-thread priority. Both instance
 * methods are synchronized on the singleton. increaseGcThreadPriority records a success in
 * priorityIncreased and then refuses further calls.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.NativeLibLoader;

public class GCThreadOpt {

    private static final String TAG = "GCThreadOpt";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile GCThreadOpt instance = null;
    private boolean priorityIncreased = false;

    static {
        NativeLibLoader.loadLibrary();
    }

    private GCThreadOpt(){}

    public static GCThreadOpt getInstance(){
        if (instance == null){
            synchronized (GCThreadOpt.class){
                if (instance == null){
                    instance = new GCThreadOpt();
                }
            }
        }
        return instance;
    }

    /**
     * Skips the native call when the library fails to load. Arguments are passed on unchecked.
     */
    public synchronized void setGcThreadPriorityWhenBlockGc(int nicePriority, int threadID){
        if (NativeLibLoader.loadLibrary()){
            nSetGCThreadPriorityWhenBlockGC(nicePriority, threadID);
        }
    }

    public static final int HIGH_PRIORITY_NICE = -20; 

    private static final int HIGH_PRIORITY_NICE_VALUE = -20;

    private static final int LOW_PRIORITY_NICE = 19;

    /**
     * Only lowPriorityNice is range-checked, against -20 to 19; highPriorityNice goes to native
     * code unchecked. The same warning is logged for an out-of-range value as for API or load
     * failure. For example, lowPriorityNice 20 is rejected.
     */
    public synchronized void increaseGcThreadPriority(int highPriorityNice, int lowPriorityNice, boolean useCgroup){

        if (priorityIncreased) {
            Log.d(TAG, "Thread priority has already been increased.");
            return;
        }

        if (!NativeLibLoader.loadLibrary() || Build.VERSION.SDK_INT < 21 ||
                !(lowPriorityNice >= HIGH_PRIORITY_NICE_VALUE && lowPriorityNice <= LOW_PRIORITY_NICE)) {
            Log.w(TAG, "Cannot increase thread priority due to unsupported API level or library loading failure.");
            return;
        }

        try {
            int ret = nIncreaseGCThreadPrio(highPriorityNice, lowPriorityNice, useCgroup);
            // Only a native result of exactly 1 counts as success. Any other value leaves the flag
            // false, so a later call tries again. Errors thrown by the native call are not caught.
            if (ret == 1){
                priorityIncreased = true;
                Log.i(TAG, "increaseGCThreadPrio success.");
            }else{
                Log.e(TAG, "increaseGCThreadPrio failed.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while increasing thread priority: " + e.getMessage());
        }
    }

    public static native void nSetGCThreadPriorityWhenBlockGC(int nicePriority, int threadID);

    public static native int nIncreaseGCThreadPrio(int startNiceValue, int endNiceValue, boolean increaseSubgroupTaskCpuUtil);

}
