/*
 * Always returns false after an info log of the thread id and core, so callers must treat every
 * binding request as not done.
 */
package hades.downloader;

import android.util.Log;

/**
 * Binding a thread to a CPU core needs sched_setaffinity, which is native in the product and has
 * no Java form; here the request is only logged and reported as not done.
 */
public class ThreadAffinity {
    public static boolean bindToCore(int tid, int core) {
        Log.i("Hades-J-Affinity", "bindToCore not available, tid = " + tid + ", core = " + core);
        return false;
    }
}
